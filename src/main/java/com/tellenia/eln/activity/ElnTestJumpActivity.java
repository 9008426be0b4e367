/*
 * Hosts a local HTML page in a Cordova web view and steers its navigation. onCreate starts the
 * proxy, initializes Cordova, enables JavaScript and installs a client that reroutes cube-page
 * links to ElnWebViewActivity and treats pop or pop_dismiss links as a request to close, then
 * loads the file named by the htmlurl extra. Resume and pause are reported to StatService.
 */
package com.tellenia.eln.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.baidu.mobstat.StatService;
import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.utils.ElnUrl;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.WebviewInstrumentation;
import com.mato.sdk.proxy.Proxy;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebViewClient;

@Instrumented
public class ElnTestJumpActivity extends CordovaActivity implements
        CordovaInterface {

    CordovaWebViewClient cordovaWebViewClient;
    private final String TAG = ElnTestJumpActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Proxy.start(this);// 启动代理服务

        // super.init() has to run before the appView settings below are applied.
        super.init();
        Proxy.supportWebview(this);
        appView.getSettings().setJavaScriptEnabled(true);
        appView.setVisibility(View.VISIBLE);
        appView.setWebViewClient(new CordovaWebViewClient(this, appView) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String subUrl;
                boolean isFlag = false;
                LogUtil.i(TAG, "subUrl = " + url);

                // 拦截跳转webview
                if (url.contains("cube-page/#")) {
                    view.stopLoading();
                    subUrl = url.substring(url.indexOf("cube-page/#")
                            + "cube-page/#".length());
                    Intent intent = new Intent();
                    subUrl = ElnUrl.SDCARD_APP_PATH + "index.html#" + subUrl;
                    intent.putExtra("subStringUrl", subUrl);
                    intent.setClass(ElnTestJumpActivity.this,
                            ElnWebViewActivity.class);
                    startActivity(intent);
                    isFlag = true;
                } else {

                    String toUrl = url;
                    LogUtil.i(TAG, "toUrl = " + toUrl);

                    // These markers stand for the page's own back action: loading stops and finish
                    // is posted to a new Handler instead of following the link.
                    if ((toUrl.contains("pop/#") || toUrl
                            .contains("pop_dismiss/#"))) {// 在cordova框架中拦截webview返回事件
                        Log.d(TAG, "截取到h5返回事件");
                        if (view != null) {
                            view.stopLoading();
                            new Handler().postAtTime(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.d(TAG, "start:finish()");
                                    finish();
                                }
                            }, 1000);
                        }
                        isFlag = true;
                    } else {
                        // Any other URL is left to Cordova's default handling, whose answer is
                        // returned unchanged.
                        isFlag = super.shouldOverrideUrlLoading(view, url);
                    }

                }
                // Returning true means the web view does not load the URL itself.
                return isFlag;
            }
        });

        String toUrl = this.getIntent().getStringExtra("htmlurl");
        LogUtil.i(TAG, "toUrl = " + toUrl);
        if ((Object) this instanceof WebView) {
            WebviewInstrumentation.loadUrl((WebView) (Object) this, "file:///"
                    + toUrl);
        } else {
            loadUrl("file:///" + toUrl);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
