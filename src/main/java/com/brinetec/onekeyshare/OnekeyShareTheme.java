/*
 * Lists the two share UI themes that can be chosen: CLASSIC and SKYBLUE.
 */
package com.brinetec.onekeyshare;

/** 
 * 代表开启的ShareSDK类型，两种类型可供选择
 *
 */
public enum OnekeyShareTheme {
	CLASSIC, SKYBLUE
}
