// Stand-in for org.apache.cordova.CordovaWebView of Apache Cordova Android 3.x (not served in the 3.x form; in
// later releases it is no longer a WebView). Written from the app's callers: a WebView that holds the plugin
// registry (res/xml/config.xml) and the JavaScript bridge. The page calls _cordovaNative.exec (see
// src/main/h5/cordova.js); every result goes back into the page as cordova.callbackFromNative(...).
package org.apache.cordova;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class CordovaWebView extends WebView {
	private static final String TAG = "CordovaWebView";
	/** Name under which the page sees the bridge. */
	public static final String BRIDGE_NAME = "_cordovaNative";

	private final CordovaInterface cordova;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** Feature name -> plugin class, read from res/xml/config.xml on the first call. */
	private Map<String, String> pluginClasses;
	private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();
	/** Pages finished so far; CordovaActivity uses it for the load timeout. */
	int pagesFinished;

	public CordovaWebView(Context context) {
		this(context, null);
	}

	/** The context (or a context it wraps) must be the CordovaInterface that hosts the plugins. */
	public CordovaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		cordova = findCordova(context);
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(this, BRIDGE_NAME);
	}

	private static CordovaInterface findCordova(Context context) {
		while (context != null) {
			if (context instanceof CordovaInterface) {
				return (CordovaInterface) context;
			}
			context = context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : null;
		}
		throw new IllegalArgumentException("CordovaWebView needs a context that is a CordovaInterface");
	}

	/**
	 * The bridge, called by the page as _cordovaNative.exec(service, action, callbackId, argsJson). Runs the
	 * plugin's execute on the UI thread (at once when called on it); the answer reaches the page through
	 * sendJavascript. An unknown service, an unknown action or bad arguments answer an error.
	 */
	@JavascriptInterface
	public void exec(final String service, final String action, final String callbackId, final String argsJson) {
		// Runs the plugin on the UI thread, unlike Cordova, which runs execute on the WebCore
		// thread.
		runOnMain(new Runnable() {
			@Override
			public void run() {
				CallbackContext callbackContext = new CallbackContext(callbackId, CordovaWebView.this);
				CordovaPlugin plugin = getPlugin(service);
				if (plugin == null) {
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION,
							"Class not found: " + service));
					return;
				}
				try {
					JSONArray args = new JSONArray(argsJson == null ? "[]" : argsJson);
					if (!plugin.execute(action, args, callbackContext)) {
						callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION,
								"Invalid action: " + service + "." + action));
					}
				} catch (JSONException e) {
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION, e.getMessage()));
				}
			}
		});
	}

	/** Runs a script in the page, on the UI thread. */
	public void sendJavascript(String statement) {
		final String url = "javascript:" + statement;
		runOnMain(new Runnable() {
			@Override
			public void run() {
				loadUrl(url);
			}
		});
	}

	void sendPluginResult(PluginResult result, String callbackId) {
		PluginResult.Status status = result.getStatus();
		sendJavascript("cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ","
				+ (status == PluginResult.Status.OK) + "," + status.ordinal() + ","
				+ result.getMessageJson() + "," + result.getKeepCallback() + ")");
	}

	/** Tells every plugin created so far that the host is being destroyed. */
	public void handleDestroy() {
		// Only notifies plugins; Cordova also fires the page's destroy event and loads
		// about:blank.
		for (CordovaPlugin plugin : plugins.values()) {
			plugin.onDestroy();
		}
	}

	/**
	 * Plugins are made on first call only; Cordova also makes those marked onload at startup.
	 */
	private CordovaPlugin getPlugin(String service) {
		CordovaPlugin plugin = plugins.get(service);
		if (plugin != null) {
			return plugin;
		}
		if (pluginClasses == null) {
			pluginClasses = readConfig();
		}
		String className = pluginClasses.get(service);
		if (className == null) {
			return null;
		}
		try {
			plugin = Class.forName(className).asSubclass(CordovaPlugin.class).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			Log.e(TAG, "Cannot create plugin " + className, e);
			return null;
		}
		plugin.cordova = cordova;
		plugin.webView = this;
		plugins.put(service, plugin);
		return plugin;
	}

	/** Reads each feature of res/xml/config.xml: its name and its android-package param. */
	private Map<String, String> readConfig() {
		Map<String, String> map = new HashMap<String, String>();
		XmlResourceParser xml = getContext().getResources().getXml(com.jalvidor.wxj.R.xml.config);
		try {
			String feature = null;
			for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if ("feature".equals(xml.getName())) {
					feature = xml.getAttributeValue(null, "name");
				} else if ("param".equals(xml.getName()) && feature != null
						&& "android-package".equals(xml.getAttributeValue(null, "name"))) {
					map.put(feature, xml.getAttributeValue(null, "value"));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Cannot read config.xml", e);
		} finally {
			xml.close();
		}
		return map;
	}

	private void runOnMain(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mainHandler.post(runnable);
		}
	}
}
