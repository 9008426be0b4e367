// Stand-in for the mato network acceleration SDK (com.mato.sdk.proxy.Proxy): no proxy is started; traffic goes
// direct.
package com.mato.sdk.proxy;

import android.content.Context;
import android.util.Log;

public class Proxy {

	public static void start(Context context) {
		Log.d("Proxy", "start (no acceleration proxy, direct connection)");
	}

	public static void supportWebview(Context context) {
	}
}
