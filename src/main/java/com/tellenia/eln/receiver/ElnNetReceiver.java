package com.tellenia.eln.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Registered for CONNECTIVITY_ACTION: calls onNetworkFalied when a change leaves no network.
 */
public class ElnNetReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only a loss is reported; a change that leaves a connection, or any other action, does
		// nothing.
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && !isNetworkAvailable(context)) {
			onNetworkFalied();
		}
	}

	/** Called when the network is lost; the default does nothing. */
	public void onNetworkFalied() {
	}

	/**
	 * False when there is no ConnectivityManager or no active network; a network still connecting
	 * counts as unavailable.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
