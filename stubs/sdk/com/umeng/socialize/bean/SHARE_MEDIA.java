// Stand-in for the Umeng share SDK's platform list: the platforms the app signs in and shares with.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * Only five platforms here; the SDK's enum lists many more.
	 */
	SINA, QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
