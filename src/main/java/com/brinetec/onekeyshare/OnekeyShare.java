/*
 * Gathers share content through the setters into one key-value map. show() then lists five
 * platforms in a dialog. Tapping one copies the map into ShareParams for that platform, lets the
 * customize callback change the copy, attaches the result listener and hands it to ShareSDK.
 */
package com.brinetec.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

/**
 * 一键分享：列出平台供选择，选中后按平台定制内容并交给ShareSDK分享
 */
public class OnekeyShare {

	/** Platform names in the order the callers number them (shareTargetType 0 to 4). */
	private static final String[] PLATFORMS = {"Wechat", "WechatMoments", "QQ", "QZone", "ShortMessage"};
	/**
	 * Must keep the same length and order as PLATFORMS, because a label's dialog index picks the
	 * name at that index: tapping the third label, index 2, shares to QQ.
	 */
	private static final String[] LABELS = {"微信好友", "微信朋友圈", "QQ好友", "QQ空间", "短信"};

	/**
	 * The setters fill this and every share reads it. A later call to a setter overwrites its key,
	 * and keys never set are absent from each copy.
	 */
	private final HashMap<String, Object> shareParams = new HashMap<String, Object>();
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customizeCallback;
	/** Sharing never signs in through a platform client here, so there is no SSO to turn off. */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		shareParams.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		shareParams.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		shareParams.put("text", text);
	}

	public void setImagePath(String imagePath) {
		shareParams.put("imagePath", imagePath);
	}

	public void setImageUrl(String imageUrl) {
		shareParams.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		shareParams.put("url", url);
	}

	public void setComment(String comment) {
		shareParams.put("comment", comment);
	}

	public void setSite(String site) {
		shareParams.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		shareParams.put("siteUrl", siteUrl);
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	public void show(Context context) {
		new AlertDialog.Builder(context).setTitle("分享到")
				.setItems(LABELS, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped row's index in LABELS, 0 to 4.
						share(PLATFORMS[which]);
					}
				}).setNegativeButton("取消", null).show();
	}

	private void share(String name) {
		Platform platform = ShareSDK.getPlatform(name);
		// Each share gets its own copy, so a platform's customisation does not carry over to the next.
		Platform.ShareParams params = new Platform.ShareParams(new HashMap<String, Object>(shareParams));
		// Runs before the listener is attached and before share, so whatever the callback puts
		// into params is what the platform receives.
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, params);
		}
		// The same listener goes to every platform shared to; it is null if setCallback was never
		// called.
		platform.setPlatformActionListener(callback);
		platform.share(params);
	}
}
