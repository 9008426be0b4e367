/*
 * Gives each subclass a Cordova host inside a support fragment: the fragment acts as
 * CordovaInterface, lends plugins a thread pool, and routes one pending activity result back to
 * the plugin that asked for it. The web view is created in onCreateView and torn down, along with
 * the pool, in onDestroy.
 */
package com.tellenia.eln.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvidor.wxj.R;
import com.tellenia.eln.activity.ElnCordovaInterfaceForSupportFragment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;

/**
 * Host of a tab's Cordova web view: inflates layout eln_cordova_layout, whose CordovaWebView finds this
 * fragment as its CordovaInterface through the inflater's context, then calls webViewSetting() and lodUrl().
 * Activity results of plugins come back through onActivityResult; plugins are told when the fragment is destroyed.
 */
public abstract class ElnBaseFragment extends Fragment implements ElnCordovaInterfaceForSupportFragment {
	protected final String TAG = getClass().getSimpleName();

	protected CordovaWebView webView;

	/**
	 * Pool handed to plugins through getThreadPool; it is shut down in onDestroy, after which new
	 * tasks are rejected.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();
	/**
	 * Only one plugin waits for a result at a time; a later request replaces the earlier one.
	 */
	private CordovaPlugin activityResultCallback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		inflater = inflater.cloneInContext(new CordovaContext(getActivity(), this));
		View view = inflater.inflate(R.layout.eln_cordova_layout, container, false);
		webView = (CordovaWebView) view.findViewById(R.id.cordovaWebView);
		// webViewSetting runs before lodUrl so JavaScript and the client are in place before the
		// first page starts loading; overrides should call super or set both themselves.
		webViewSetting();
		lodUrl();
		return view;
	}

	protected void webViewSetting() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new ElnTelleniaWebViewClient(this, webView));
	}

	/** Loads the tab's page into webView. */
	protected abstract void lodUrl();

	@Override
	public Fragment getFragment() {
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
		// The callback is stored before the activity starts, so the result, delivered to this
		// fragment's onActivityResult, finds it there.
		setActivityResultCallback(command);
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		CordovaPlugin callback = activityResultCallback;
		// Cleared before the call, so a plugin that starts another activity from its callback
		// keeps that new registration instead of having it wiped.
		activityResultCallback = null;
		if (callback != null) {
			callback.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// webView stays null if onCreateView never ran, for example when the fragment is destroyed
		// without a view.
		if (webView != null) {
			webView.handleDestroy();
		}
		threadPool.shutdown();
	}

	/** The context the web view is inflated with: the activity, answering as this fragment's CordovaInterface. */
	private static class CordovaContext extends ContextWrapper implements CordovaInterface {
		private final CordovaInterface cordova;

		CordovaContext(Context base, CordovaInterface cordova) {
			super(base);
			this.cordova = cordova;
		}

		@Override
		public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
			cordova.startActivityForResult(command, intent, requestCode);
		}

		@Override
		public void setActivityResultCallback(CordovaPlugin plugin) {
			cordova.setActivityResultCallback(plugin);
		}

		@Override
		public Activity getActivity() {
			return cordova.getActivity();
		}

		@Override
		public ExecutorService getThreadPool() {
			return cordova.getThreadPool();
		}
	}
}
