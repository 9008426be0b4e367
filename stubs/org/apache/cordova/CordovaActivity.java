// Stand-in for org.apache.cordova.CordovaActivity of Apache Cordova Android 3.x (not served in the 3.x form).
// Written from the app's callers: init() builds appView inside root, loadUrl loads a page (reporting a timeout as
// a load error to the web view client when the page has not finished within loadUrlTimeoutValue ms), plugins'
// activity results are routed back to them and they are told when the screen is destroyed.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CordovaActivity extends Activity implements CordovaInterface {
	/** The page's web view, created by init(). */
	public CordovaWebView appView;
	/** The content view; holds appView. */
	protected LinearLayout root;
	protected CordovaPreferences preferences = new CordovaPreferences();

	private final ExecutorService threadPool = Executors.newCachedThreadPool();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private CordovaPlugin activityResultCallback;

	public void init() {
		appView = new CordovaWebView(this);
		appView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		appView.setWebViewClient(new CordovaWebViewClient(this, appView));
		root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(appView);
		setContentView(root);
	}

	public void loadUrl(final String url) {
		if (appView == null) {
			init();
		}
		final CordovaWebView view = appView;
		final int finished = view.pagesFinished;
		view.loadUrl(url);
		int timeout = preferences.getInteger("loadUrlTimeoutValue", 20000);
		if (timeout > 0) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					WebViewClient client = view.getWebViewClient();
					if (appView == view && view.pagesFinished == finished && client != null) {
						// The page keeps loading after the timeout in this stub; Cordova also
						// calls stopLoading before reporting the error.
						client.onReceivedError(view, WebViewClient.ERROR_TIMEOUT, "Timed out loading the page", url);
					}
				}
			}, timeout);
		}
	}

	public void setIntegerProperty(String name, int value) {
		preferences.set(name, value);
	}

	/** Closes the screen (Activity.finish, whatever a subclass made of finish()). */
	public void endActivity() {
		super.finish();
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
		activityResultCallback = plugin;
	}

	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		setActivityResultCallback(command);
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		CordovaPlugin callback = activityResultCallback;
		activityResultCallback = null;
		if (callback != null) {
			callback.onActivityResult(requestCode, resultCode, intent);
		}
	}

	/** Back goes back in the page's history while there is one. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && appView != null && appView.canGoBack()) {
			appView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (appView != null) {
			appView.handleDestroy();
		}
		threadPool.shutdown();
	}
}
