// Stand-in for the ShareSDK entry point (cn.sharesdk.framework.ShareSDK). No social platform SDK is present;
// platforms are plain stand-ins (see Platform).
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {

	public static void initSDK(Context context) {
		Log.d("ShareSDK", "initSDK");
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}
