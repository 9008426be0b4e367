/*
 * Shows the question-and-answer route of the local web app in the base fragment's web view, and
 * tells that page to refresh when a refresh event names "qa_list". The constructor subscribes to
 * EventBus and onDestroy unsubscribes, so events arrive only between those two points.
 */
package com.tellenia.eln.fragment;

import android.webkit.WebView;

import com.tellenia.eln.event.ElnRefreshPageEvent;
import com.tellenia.eln.utils.ElnUrl;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.WebviewInstrumentation;

import de.greenrobot.event.EventBus;

import org.apache.cordova.CordovaWebView;

/**
 * Cube的fragment
 */
@Instrumented
public class ElnAskFragment extends ElnBaseFragment {

    /**
     * 注册订阅事件
     */
    public ElnAskFragment() {
        // EventBus finds the handler by the method name "sendRefresh", so renaming that method
        // stops delivery.
        EventBus.getDefault().register(this, "sendRefresh",
                ElnRefreshPageEvent.class);
    }


    /**
     * 接收刷新界面数据
     */
    public void sendRefresh(ElnRefreshPageEvent result) {
        // Events for any other page are ignored, and putting the literal first lets a null page
        // name fall through instead of throwing.
        if ("qa_list".equals(result.getUpdatepage())) {
            if (webView != null) {
                webView.sendJavascript("updatePage('qa_list', 'refreshPage')");
            }
        }
    }


    @Override
    protected void lodUrl() {
        // The instrumentation wrapper is used only when the Cordova view is an Android WebView.
        // Otherwise Cordova's own loadUrl gets the same file URL with the "#/qa" route.
        if (webView instanceof WebView) {
            WebviewInstrumentation.loadUrl((WebView) webView,
                    "file:///" + ElnUrl.SDCARD_APP_PATH
                            + "index.html#/qa");
        } else {
            webView.loadUrl("file:///" + ElnUrl.SDCARD_APP_PATH
                    + "index.html#/qa");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
