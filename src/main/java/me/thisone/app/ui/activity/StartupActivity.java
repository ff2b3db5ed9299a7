/*
 * Runs the splash screen: it checks for a newer app version, then races a two-second timer against
 * a user-info request made with the stored token, and opens either the main tabs or the login
 * screen. checkVersion always continues into initProperties, which starts the timer and then
 * either marks the token as missing or sends the request. The four boolean flags are shared
 * between the request callbacks and StartActivityHandler. Whichever of the two finishes second
 * does the navigation, reading the flags the other one left. The activity finishes itself in
 * onPause, so it goes away once the next screen covers it.
 */
package me.thisone.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;

import me.thisone.app.R;
import me.thisone.app.common.Constants;
import me.thisone.app.model.networks.ResponseHandler;
import me.thisone.app.model.networks.UserInfoResponse;
import me.thisone.app.model.networks.VersionCheckResponse;
import me.thisone.app.util.Jackson;
import me.thisone.app.util.SharedPreferencesUtil;
import me.thisone.app.util.StatisticUtil;
import me.thisone.app.util.StringUtil;
import me.thisone.app.util.TipsUtil;
import me.thisone.app.util.UrlUtil;
import me.thisone.app.util.VolleyUtil;

public class StartupActivity extends UmengStatisticActivity {
	private static final String TAG = StartupActivity.class.getSimpleName();

	/**
	 * Extras passed on to the next screen. It is never null after initIntent, and checkVersion may
	 * add the update download URL to it.
	 */
	private Bundle bundle;
	private ViewGroup container;

	/**
	 * Outcome flags read by the handler: isSuccess and isNetError lead to main, and isTokenExpired
	 * leads to login. isTimeOut is set once the timer has fired, so later callbacks navigate by
	 * themselves.
	 */
	private boolean isSuccess = false;
	private boolean isNetError = false;
	private boolean isTokenExpired = false;
	private boolean isTimeOut = false;

	/**
	 * Created in the field initializer, so it binds to the looper of the thread that constructs
	 * the activity.
	 */
	private StartActivityHandler handler = new StartActivityHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_startup);
		initView();
		initIntent();

		// The version check runs first, and both its success and error paths go on to
		// initProperties, so the token check and the timer wait for it.
		checkVersion();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		container = (ViewGroup) findViewById(R.id.container);
	}

	private void initIntent() {
		bundle = this.getIntent().getExtras();
		if (bundle == null) {
			bundle = new Bundle();
		}
	}

	private void initProperties() {

		Constants.TOKEN_ID = SharedPreferencesUtil.get("tokenId", "");
		// Splash timeout: after it the handler decides where to go
		handler.sendMessageDelayed(new Message(), 2000);

		// A blank token skips the request, and when the timer fires the handler sends the user to
		// login.
		if (StringUtil.isBlank(Constants.TOKEN_ID)) {
			Log.d(TAG, "Local token is not existed, need login.");
			isTokenExpired = true;
		} else {
			Log.d(TAG, "Local Token exists.");
			sendUserInfoRequest(Constants.TOKEN_ID);
		}
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "StartupActivity [onPause]");
		super.onPause();
		// Finishing here removes the splash from the back stack once the next activity starts; a
		// pause for any other reason also ends it.
		finish();
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "StartupActivity [onStop]");
		super.onStop();
	}

	protected void sendUserInfoRequest(final String token) {
		VolleyUtil.sendStringUtf8Request(Request.Method.GET, UrlUtil.getUserInfoUrl(token, null), null, new ResponseHandler() {
			@Override
			public void onSuccess(final String response) {
				try {
					UserInfoResponse userInfoResponse = Jackson.fromJsonString(response, UserInfoResponse.class);
					// Only result code 200 counts as a valid token. 20002 and 20003 are logged as
					// expired and anything else as unknown, and every non-200 case leads to login.
					if (200 == userInfoResponse.getResultInfo().getResultCode()) {
						Log.d(TAG, "Token Is Valid, Start Main Activity.");
						isSuccess = true;
						Constants.TOKEN_ID = token;
						SharedPreferencesUtil.saveUserInfo(userInfoResponse.getResult());
						StatisticUtil.statisticUserLogin(userInfoResponse.getResult().getId());
						// If the timer already fired without deciding, navigation happens here;
						// otherwise the handler picks it up later from isSuccess.
						if (isTimeOut) {
							startMain();
							return;
						}
					} else {
						if (20002 == userInfoResponse.getResultInfo().getResultCode() || 20003 == userInfoResponse.getResultInfo().getResultCode()) {
							Log.d(TAG, "Token Is Expired.");
						} else {
							Log.i(TAG, String.format("Unknown Response, ResponseCode : %d, ResponseMsg : %s", userInfoResponse.getResultInfo().getResultCode(), userInfoResponse
									.getResultInfo().getResultMsg()));
						}
					}
					if (isTimeOut) {
						startLogin();
					}
					// Also reached after a 200 result when the timer hasn't fired yet. The handler
					// tests isSuccess before isTokenExpired, so it still opens main.
					isTokenExpired = true;
				} catch (Exception e) {
					Log.e(TAG, "Respone Parse Failed.", e);
					// An answer that can't be read ends at login too, like an unknown result code.
					isSuccess = false;
					if (isTimeOut) {
						startLogin();
					}
					isTokenExpired = true;
				}
			}

			@Override
			public void onError(final VolleyError ve) {
				TipsUtil.showTips(StartupActivity.this, "网络不太给力");
				// A network failure still opens the main screen, with the stored token left in
				// Constants.
				if (isTimeOut) {
					startMain();
				}
				isNetError = true;
			}
		}, false);
	}

	protected void checkVersion() {
		VolleyUtil.sendStringUtf8Request(Request.Method.GET, UrlUtil.getCheckVersionUrl(Constants.appVersionCode), null, new ResponseHandler() {
			@Override
			public void onSuccess(final String response) {
				try {
					VersionCheckResponse versionCheckResponse = Jackson.fromJsonString(response, VersionCheckResponse.class);
					if (200 == versionCheckResponse.getResultInfo().getResultCode()) {
						int versionCode = versionCheckResponse.getResult().getVersionCode();
						// For example, installed code 12 against server code 13 stores the
						// download URL, while a server code of 12 or lower stores nothing.
						if (versionCode > Constants.appVersionCode) {
							Log.d(TAG, String.format("Need Update. My VersionCode %d, UpdateVersionCode %d", Constants.appVersionCode, versionCode));
							bundle.putString("INTENT_KEY_NEW_APP_URL", versionCheckResponse.getResult().getDownloadUrl());
						}
					} else {
						Log.i(TAG, String.format("Unknown Response, ResponseCode : %d, ResponseMsg : %s", versionCheckResponse.getResultInfo().getResultCode(), versionCheckResponse
								.getResultInfo().getResultMsg()));
					}
				} catch (Exception e) {
					Log.e(TAG, "Respone Parse Failed.", e);
				}
				initProperties();
			}

			@Override
			public void onError(final VolleyError ve) {
				initProperties();
			}
		}, false);
	}

	private void startLogin() {
		Intent intent = new Intent(StartupActivity.this, LoginActivity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	private void startMain() {
		// Marks the session as logged in before leaving; startLogin doesn't set this flag.
		Constants.logined = true;
		Intent intent = new Intent(StartupActivity.this, MainTabActivity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	/**
	 * Static, with a weak reference, so the delayed message doesn't keep the activity alive; if
	 * the activity was already collected, the message does nothing.
	 */
	private static class StartActivityHandler extends Handler {
		WeakReference<StartupActivity> activityWeakReference;

		StartActivityHandler(StartupActivity activity) {
			activityWeakReference = new WeakReference<StartupActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			StartupActivity activity = activityWeakReference.get();
			if (activity != null) {
				// If no flag is set yet, the request is still in flight. Nothing navigates here,
				// and the callback does it once it sees isTimeOut set to true.
				if (activity.isSuccess || activity.isNetError) {
					activity.startMain();
				} else if (activity.isTokenExpired) {
					activity.startLogin();
				}
				activity.isTimeOut = true;
			}
		}
	}
}
