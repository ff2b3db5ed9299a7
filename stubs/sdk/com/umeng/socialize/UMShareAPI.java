// Stand-in for the Umeng share SDK's entry point: client-app checks and a plain local sign-in.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
	private static final UMShareAPI INSTANCE = new UMShareAPI();

	public static UMShareAPI get(Context context) {
		return INSTANCE;
	}

	public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
		String pkg = platform == SHARE_MEDIA.SINA ? "com.sina.weibo"
				: platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE ? "com.tencent.mobileqq" : "com.tencent.mm";
		try {
			activity.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		Map<String, String> data = new HashMap<>();
		// Sign-in here always succeeds at once, with a token and openid built from the platform
		// name; the Umeng SDK goes through the platform's app or page and may report an error or
		// cancel.
		data.put("access_token", "stub-token-" + platform.name());
		data.put("openid", "stub-openid-" + platform.name());
		listener.onComplete(platform, 0, data);
	}

	public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		listener.onComplete(platform, 1, new HashMap<String, String>());
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
