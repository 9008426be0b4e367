package com.brinetec.onekeyshare;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

/** This provides a way to modify the sharing hashmap before it is actually shared. 
 **/
public interface ThemeShareCallback {
	/** perform some kind of post-gui sharing work */
	void doShare(HashMap<Platform, HashMap<String, Object>> shareHashMap);
}
