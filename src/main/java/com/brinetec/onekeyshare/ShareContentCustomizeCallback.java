/*
 * Lets a caller edit one platform's own copy of the share parameters before OnekeyShare sends it.
 */
package com.brinetec.onekeyshare;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;

/**
 * 按平台定制分享内容：在分享交给平台之前调用
 */
public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, ShareParams paramsToShare);
}
