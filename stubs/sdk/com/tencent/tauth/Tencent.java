// Stand-in for Tencent's QQ SDK: there is no QQ web sign-in here, so login only logs.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class Tencent {
	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void login(Activity activity, String scope, Object listener) {
		Log.d("Tencent", "no QQ web login here (app " + appId + ", scope " + scope + ")");
	}
}
