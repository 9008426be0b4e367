/*
 * Drives the course list page of the local web app by loading it, optionally on a given tab, and
 * by turning app events into updatePage(...) JavaScript calls on it. SendHtml, SendResult and
 * SendRefresh are registered by method name on the EventBus in the constructor and unregistered in
 * onDestroy. The page calls back through the "control" interface, and its onSumResult posts the
 * selected category id as an ElnGetCourseIdEvent. Download state changes also raise a system
 * notification from a builder prepared in onCreate, so initNotify must have run before showNotify
 * is used.
 */
package com.tellenia.eln.fragment;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.tellenia.eln.bean.ElnCourseBean;
import com.tellenia.eln.event.ElnGetCourseIdEvent;
import com.tellenia.eln.event.ElnSendHtmlEvent;
import com.tellenia.eln.event.ElnSendRefreshHtmlEvent;
import com.tellenia.eln.event.ElnSendResultHtmlEvent;
import com.tellenia.eln.utils.ElnUrl;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.WebviewInstrumentation;

import de.greenrobot.event.EventBus;

@Instrumented
public class ElnLearnFragment extends ElnBaseFragment
{
	/**
	 * Tab of the course list. Its key is the number sent to the page as the tab query value or as
	 * the jumping argument.
	 */
	public enum LearnStatus {
		ALL(0), NOLEARN(1), LEARNED(2),collection(3);
		int key;
		LearnStatus(int key) {
			this.key = key;
		}

		/**
		 * Linear search over the values, so an unknown key such as 7 returns ALL instead of null.
		 */
		public static LearnStatus match(int k) {
			for (LearnStatus s : LearnStatus.values()) {
				if (s.key == k)
					return s;
			}
			return ALL;
		}
	}
	
	public ElnLearnFragment ()
	{
        //注册EventBus
        EventBus.getDefault().register(this, "SendHtml",
                ElnSendHtmlEvent.class);
        EventBus.getDefault().register(this, "SendResult",
                ElnSendResultHtmlEvent.class);
        EventBus.getDefault().register(this, "SendRefresh", ElnSendRefreshHtmlEvent.class);
	}

	/**
	 * Calls the default constructor first so the event registrations still happen. The status is
	 * consumed by the next lodUrl.
	 */
	public ElnLearnFragment(LearnStatus status) {
		this();
		this.status = status;
	}
	
	
	/**
	 * Last category id from an updateCategory event, read later by the delayed runnable in
	 * SendResult.
	 */
	String index = null;
	/**
	 * Set by the delayed updateCategory push. closeStudyClassify reads it and clears it to skip
	 * one refreshPage.
	 */
	boolean isSelect = false;
	private LearnStatus status;

	public NotificationManager mNotificationManager;
	NotificationCompat.Builder mBuilder;
	/**
	 * Message 0 carries an ElnSendRefreshHtmlEvent. With course id c1 and image a.png the page
	 * receives updatePage('course_list',
	 * 'refreshImage',{"courseId":"c1","imageFileName":"a.png"}), and a null event sends nothing.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ElnSendRefreshHtmlEvent event = (ElnSendRefreshHtmlEvent) msg.obj;
				
				if (event != null) {
					JsonObject jsonObject = new JsonObject();
					jsonObject.addProperty("courseId", event.getCourseId());
					jsonObject.addProperty("imageFileName", event.getImageFileName());
					String script = String.format("updatePage('course_list', 'refreshImage',%s)", jsonObject.toString());
					webView.sendJavascript(script);
				}

				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initNotify();
	}
	
	@Override
	protected void webViewSetting (){
	    super.webViewSetting();
	    webView.getSettings().setAllowFileAccess(true);
	    webView.getSettings().setDomStorageEnabled(true);
	    webView.addJavascriptInterface(new JsInteration(), "control");
    }
	public class JsInteration {
		@JavascriptInterface
		public void onSumResult(String result) {
			LogUtil.i(TAG, "onSumResult result=" + result);
			//把courseId丢给EventBus, RightFragment接收处理.
			EventBus.getDefault().post(new ElnGetCourseIdEvent(result));
		}
	}
	
	@Override
	protected void lodUrl (){
		// Without a status the default course route loads. With one, its key is appended, so
		// LEARNED gives index.html#/course?tab=2, and the status is then cleared so later loads
		// use the default route.
		if (status == null) {
			String url = "file:///" + ElnUrl.SDCARD_APP_PATH + "index.html#/course";
			if (!(webView instanceof WebView)) {
				webView.loadUrl(url);
			} else {
				WebviewInstrumentation.loadUrl((WebView) webView, url);
			}
		}else {
			String url = "file:///" + ElnUrl.SDCARD_APP_PATH + "index.html#/course?tab="+status.key;
			if (!(webView instanceof WebView)) {
				webView.loadUrl(url);
			} else {
				WebviewInstrumentation.loadUrl((WebView) webView, url);
			}
			status = null;
		}
	}

	/**
	 * 发送请求更新课程的图片信息
	 * 
	 * @param event
	 */
	public void SendRefresh(ElnSendRefreshHtmlEvent event) {
		// Hands the event to ImagAsync, whose doInBackground wraps it in a what-0 message and
		// calls handler.handleMessage directly with it.
		ImagAsync async = new ImagAsync();
		async.execute(event);
	}

	class ImagAsync extends AsyncTask<ElnSendRefreshHtmlEvent, Void, Boolean> {
		@Override
		protected Boolean doInBackground(ElnSendRefreshHtmlEvent... event) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = event[0];
			handler.handleMessage(msg);
			return null;
		}
	}

	/**
	 * 关闭课程分类的列表对网页传值
	 */
	
	public void closeStudyClassify(){
		// After 800 ms this asks the page to refresh the list unless isSelect is set. In that case
		// it only clears the flag. Both this and the updateCategory runnable use 800 ms, so an
		// updateCategory posted earlier on the same thread sets the flag before this check runs.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isSelect) {
					webView.sendJavascript("updatePage('course_list','refreshPage')");
				}else {
					isSelect = false;
				}
			}
		}, 800);
	}
	
	
	/**
	 * 打开对应的课程列表
	 * @param status
	 */
	public void openLearList(LearnStatus status){
		// The key is sent as a quoted string, so NOLEARN gives 'jumping','1'.
		webView.sendJavascript("updatePage('course_list','jumping','"+status.key+"')");
	}
	

	public void SendResult(ElnSendResultHtmlEvent event)
	{
	    LogUtil.v(TAG, "sendRusult:"+event.getType());
		// Each matching type sends one updatePage call. Ids and scores pass through jsString and
		// arrive as JSON strings, while state, favorite, file size and progress are inserted as
		// they are.
		if (event.getType().equals("updateCategory"))
		{
		    LogUtil.i(TAG, "resultid = " + event.getIndex());
			// Kept in a field that the runnable reads 800 ms later, so a second updateCategory
			// within that window decides which id both runnables send.
			index = event.getIndex();
			Handler handler = new Handler();
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
				    isSelect = true;
					webView.sendJavascript("updatePage('course_list','updateCategory'," + jsString(index) + ")");
				}
			}, 800);
		}
		if (event.getType().equals("refreshStudied")){
			webView.sendJavascript("updatePage('course_list','refreshStudied'," + jsString(event.getIndex())+")");
		}
		if (event.getType().equals("updateDownload") && webView!= null)
		{
			
			webView.sendJavascript("updatePage('course_list', 'updateDownload', {'courseId':" + jsString(event.getIndex()) + ",'status':"+event.getState()+"})");
			// All four states share notification id 0, so each message replaces the previous one,
			// and clearNotify cancels it right after it is shown.
			if (event.getState() == ElnCourseBean.Status.Downloading.status) {
				showNotify(0, "课程开始下载");
				clearNotify(0);
				LogUtil.v(TAG, "课程开始下载");
			}else if (event.getState() == ElnCourseBean.Status.Pause.status) {
			    LogUtil.v(TAG, "课程暂停下载");
			    showNotify(0, "课程暂停下载");
			    clearNotify(0);
			}else if (event.getState() == ElnCourseBean.Status.Success.status) {
			    LogUtil.v(TAG, "课程成功下载");
			    showNotify(0, "课程成功下载");
			    clearNotify(0);
			}else if (event.getState() == ElnCourseBean.Status.Failed.status) {
			    LogUtil.v(TAG, "课程下载失败");
			    showNotify(0, "课程下载失败");
			    clearNotify(0);
			}
		}
		if(event.getType().equals("updateFavorite")){
		    webView.sendJavascript("updatePage('course_list', 'updateFavorite', {'courseId':" + jsString(event.getIndex()) + ",'isFavorite':"+ event.getFavorite()+"})");
		}
		if (event.getType().equals("download")&& webView != null) {
		    LogUtil.d(TAG, "sendDown:download");
		    webView.sendJavascript("updatePage('download','ing',{'courseId':"+jsString(event.getIndex())+",'fileSize':"+event.getFileSize()+",'process':"+event.getProcess()+",'status':"+jsString(event.getState())+"})");
		}
		//这个是通知前台刷新页面
		if (event.getType().equals("refreshPage")) {
		    webView.sendJavascript("updatePage('course_list', 'refreshPage')");
		}
		if (event.getType().equals("refreshCourseListScore")) {
            webView.sendJavascript("updatePage('', 'updateScore ', {'courseId':" + jsString(event.getIndex()) + ",'status':"+ jsString(event.getScore())+"})");
        }
	}

	/**
	 * Turns any value into a quoted and escaped JSON string literal. 12 becomes "12", and null
	 * becomes the quoted text "null".
	 */
	private static String jsString(Object value) {
		return new JsonPrimitive(String.valueOf(value)).toString();
	}
	
	/**
	 * Runs getCategoryId() inside the page through a javascript: URL, with the same
	 * instrumentation split as lodUrl.
	 */
	public void SendHtml(ElnSendHtmlEvent event){
		String urlJavascript = "javascript:getCategoryId()";
        if (!(webView instanceof WebView)) {
        	webView.loadUrl(urlJavascript);
		} else {
		    WebviewInstrumentation.loadUrl((WebView)webView, urlJavascript);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters in onDestroy to match the registration in the constructor, so a
		// fragment whose view is recreated stays subscribed.
		EventBus.getDefault().unregister(this);
	}
	
	
	/**
	 * Needs an attached activity. The defaults set here (pending intent, vibration, icon) stay on
	 * the builder, and showNotify overwrites the title, text and ticker.
	 */
	private void initNotify() {
        mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(getActivity());
        mBuilder.setContentTitle("测试标题").setContentText("测试内容")  
        .setContentIntent(getDefalutIntent(Notification.FLAG_AUTO_CANCEL)).setTicker("测试通知来啦")
        .setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT).setOngoing(false)  
        .setDefaults(Notification.DEFAULT_VIBRATE)  
        .setSmallIcon(R.drawable.notify_icon); 
    }
	
	public PendingIntent getDefalutIntent(int flags){  
        PendingIntent pendingIntent= PendingIntent.getActivity(getActivity(), 1, new Intent(), flags);  
        return pendingIntent;  
    } 
	 //显示一个普通的通知
	public  void showNotify(int notifyId, String context) {
	    // Reuses the shared builder, so the last call's text stays on it. Notifying with the same
	    // id replaces the earlier notification.
	    mBuilder.setContentTitle(context).setContentText(context)  
        .setTicker(context);  
	    
        Notification n = mBuilder.build();
        mNotificationManager.notify(notifyId, n);
	}
	
	public void clearAllNotify(){
	  //清除所有notifyid所发出的通知
      mNotificationManager.cancelAll();
	}
	
	public void clearNotify(int notifyId){
	  mNotificationManager.cancel(notifyId);
	}
}
