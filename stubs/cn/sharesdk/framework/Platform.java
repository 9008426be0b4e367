// Stand-in for a ShareSDK platform (cn.sharesdk.framework.Platform). There is no WeChat, QQ or SMS app to hand
// the share to, so share() logs the share and answers the listener as a share that went through (onComplete).
// The answer comes after a short pause on the main thread, as a real share returns only after the user has
// been in the other app.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public class Platform {

	public static final int SHARE_TEXT = 1;
	public static final int ACTION_SHARE = 9;

	private static final long SHARE_TIME_MS = 1000;

	private final String name;
	private PlatformActionListener listener;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(final ShareParams params) {
		Log.d("ShareSDK", "share to " + name + ": " + params.toMap());
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				}
			}
		}, SHARE_TIME_MS);
	}

	/** The share content, kept in a map under the field names ("title", "text", "imagePath", "url"…). */
	public static class ShareParams {
		private final HashMap<String, Object> map;

		public ShareParams(HashMap<String, Object> map) {
			this.map = map;
		}

		public void setText(String text) {
			map.put("text", text);
		}

		public void setShareType(int shareType) {
			map.put("shareType", shareType);
		}

		/** The backing map itself, so changes to it change the share. */
		public HashMap<String, Object> toMap() {
			return map;
		}
	}
}
