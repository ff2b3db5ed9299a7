/*
 * Runs the launcher, the login screen and the update flow against the stub server and the stubbed
 * SDKs. Routing is read from the intents each screen starts, the signed-in state from
 * SharedPreferencesUtil and the static fields of Constants, and SDK calls from ShadowLog through
 * logged. The helpers routed, routedLate and next wait for a screen to hand on its intent.
 * download and updateDialog drive the update service and the dialog that starts it.
 */
package me.thisone.app;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

import me.thisone.app.common.Constants;
import me.thisone.app.servcie.UpdateAppService;
import me.thisone.app.stub.StubServer;
import me.thisone.app.ui.activity.LoginActivity;
import me.thisone.app.ui.activity.MainTabActivity;
import me.thisone.app.ui.activity.StartupActivity;
import me.thisone.app.ui.view.CustomProgressDialog;
import me.thisone.app.util.SharedPreferencesUtil;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartupLoginUpdateTest extends AppTest {
	/**
	 * The newer APK the stub server offers; the launcher passes it on as INTENT_KEY_NEW_APP_URL.
	 */
	private static final String APK = StubServer.BASE + "/release/app-2.apk";
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void storedTokenOpensMainTabsOnceTheSplashIsOver() {
		// Written before the launcher is built, so it finds this stored token when it starts.
		SharedPreferencesUtil.write("tokenId", "token-u2");
		ShadowActivity startup = shadowOf(Robolectric.buildActivity(StartupActivity.class).setup().get());
		waitFor(() -> Constants.myUserInfo != null);
		assertTrue(logged("PushAgent", "enable push for me.thisone.app"));
		assertTrue(logged("MobclickAgent", "onProfileSignIn QQ u2"));
		assertEquals("u2", SharedPreferencesUtil.get("userId", ""));
		// The user info arrives before the splash ends, yet nothing routes until 2000 ms of looper
		// time have passed.
		assertNull(startup.peekNextStartedActivity());
		idle(2000);
		Intent next = startup.getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(APK, next.getStringExtra("INTENT_KEY_NEW_APP_URL"));
		assertTrue(Constants.logined);
	}

	@Test
	public void tokenAnswersArrivingAfterTheSplashRouteByThemselves() throws Exception {
		// A valid token still reaches main tabs and an expired one reaches the login screen, even
		// when the answer comes after the splash.
		assertEquals(MainTabActivity.class.getName(), routedLate("token-u3").getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), routedLate("token-expired").getComponent().getClassName());
	}

	@Test
	public void unreachableServerWithAStoredTokenStillOpensMainTabs() throws Exception {
		SharedPreferencesUtil.write("tokenId", "token-u1");
		Intent next = offline(this::routed);
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		// The version check failed as well, so no update URL is passed on, and the stored token
		// stays in use.
		assertNull(next.getStringExtra("INTENT_KEY_NEW_APP_URL"));
		assertEquals("网络不太给力", tip());
		assertEquals("token-u1", Constants.TOKEN_ID);
	}

	@Test
	public void unreadableAnswerToAStoredTokenEndsAtLogin() throws Exception {
		SharedPreferencesUtil.write("tokenId", "token-u1");
		// routed runs under garbled. With an unreadable answer the stored token ends at login,
		// unlike the offline case above.
		assertEquals(LoginActivity.class.getName(), garbled(this::routed).getComponent().getClassName());
	}

	@Test
	public void guidePagerScrollsOnByItselfAndTheDotsFollow() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ViewPager pager = (ViewPager) login.findViewById(R.id.guideViewPager);
		ViewGroup dots = (ViewGroup) login.findViewById(R.id.indicatorContainer);
		int first = pager.getCurrentItem();
		assertEquals(0, focusedDot(dots));
		// Every 3000 ms the pager moves one page on. i % 2 gives 1, 0, 1, 0, so the focused dot
		// swaps between two positions.
		for (int i = 1; i <= 4; i++) {
			idle(3000);
			assertEquals(first + i, pager.getCurrentItem());
			assertEquals(i % 2, focusedDot(dots));
		}
	}

	@Test
	public void weChatLoginStoresTheTokenAndOpensMainTabs() {
		// UMShareAPI.isInstall checks for the client package, so this makes WeChat count as
		// installed.
		install("com.tencent.mm");
		// Built with the launcher's own intent, which carries the update URL.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, routed()).setup().get();
		assertTrue(logged("MobclickAgent", "onPageStart LoginActivity"));
		login.findViewById(R.id.btnWeixinLogin).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof CustomProgressDialog && progress.isShowing());
		Intent main = next(login);
		assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
		assertNull(main.getStringExtra("INTENT_KEY_NEW_APP_URL"));
		assertFalse(progress.isShowing());
		String token = SharedPreferencesUtil.get("tokenId", "");
		assertEquals(token, Constants.TOKEN_ID);
		// the seed maps WeChat (200) with the stand-in's openid to u1
		assertEquals("u1", StubServer.call("/users/show?token=" + token).get("result").get("id").asText());
		assertEquals("u1", Constants.myUserInfo.getId());
		assertEquals("u1", SharedPreferencesUtil.get("userId", ""));
		assertTrue(logged("MobclickAgent", "onProfileSignIn WEIXIN u1"));
	}

	@Test
	public void missingClientsStopTheLoginAndEachPlatformSendsItsType() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btnWeixinLogin).performClick();
		// Without the WeChat client the login stops with a tip. QQ instead falls to Tencent's
		// login, which here only logs, so neither a dialog nor a next screen follows.
		assertEquals(login.getString(R.string.thisone_please_install_wechat), tip());
		login.findViewById(R.id.btnQQLogin).performClick();
		assertTrue(logged("Tencent", "no QQ web login"));
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(login).peekNextStartedActivity());

		login.findViewById(R.id.btnSinaLogin).performClick();
		// Sina goes on without its client installed. A single VolleyUtil log line must hold both
		// the token and platform type 100.
		assertEquals(MainTabActivity.class.getName(), next(login).getComponent().getClassName());
		assertTrue(logged("VolleyUtil", "stub-token-SINA", "type=100"));
		assertTrue(logged("MobclickAgent", "onProfileSignIn SINA"));
		install("com.tencent.mobileqq");
		// Once the QQ client is installed, the same button signs in through UMShareAPI with type
		// 300.
		login.findViewById(R.id.btnQQLogin).performClick();
		assertEquals(MainTabActivity.class.getName(), next(login).getComponent().getClassName());
		assertTrue(logged("VolleyUtil", "stub-token-QQ", "type=300"));
	}

	@Test
	public void unreachableServerAtLoginTipsAndKeepsTheLoginScreen() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Offline, the Sina sign-in fails with the network tip; the progress dialog is closed,
		// nothing routes and no token is stored.
		offline(() -> {
			login.findViewById(R.id.btnSinaLogin).performClick();
			waitFor(() -> "网络不太给力".equals(tip()));
			return null;
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(login).peekNextStartedActivity());
		assertEquals("", SharedPreferencesUtil.get("tokenId", ""));
	}

	@Test
	public void updateOnTheLoginScreenDownloadsTheApkAndOffersTheInstaller() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, routed()).setup().get();
		Dialog dialog = updateDialog();
		// Accepting closes the dialog and starts UpdateAppService for the download.
		dialog.findViewById(R.id.customDialogPositive).performClick();
		assertFalse(dialog.isShowing());
		Notification n = download(shadowOf(login.getApplication()).getNextStartedService());
		View shown = n.contentView.apply(app, null);
		assertEquals("100%", text(shown, R.id.notificationPercent));
		assertEquals(app.getString(R.string.app_name) + "—" + app.getString(R.string.soft_down_complete), text(shown, R.id.notificationTitle));
		// The finished notification opens the installer on the downloaded file. That file must sit
		// in the public Downloads folder and match the stub server's APK byte for byte.
		Intent install = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), apk.getParentFile());
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/app-2.apk").toPath()), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void updateOnTheMainTabsAndAMissingApkEndsInTheErrorNotification() {
		SharedPreferencesUtil.write("tokenId", "token-u1");
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, routed()).setup().get();
		Dialog dialog = updateDialog();
		// Declining starts no service. The service is then started by hand on app-1.apk, which the
		// test expects the server not to have.
		dialog.findViewById(R.id.customDialogNegative).performClick();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(main.getApplication()).getNextStartedService());
		UpdateAppService.startUpdateAppService(main, StubServer.BASE + "/release/app-1.apk");
		Notification n = download(shadowOf(main.getApplication()).getNextStartedService());
		assertEquals(app.getString(R.string.app_name) + "—" + app.getString(R.string.soft_down_error), text(n.contentView.apply(app, null), R.id.notificationTitle));
		assertNull(n.contentIntent);
	}

	@Test
	public void screensAndTabPagesReachTheAnalytics() {
		signIn("token-u1", "u1");
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
		assertTrue(logged("MobclickAgent", "onResume MainTabActivity"));
		assertTrue(logged("MobclickAgent", "onPageStart DailyPageFragment"));
		main.get().findViewById(R.id.btnTabTrend).performClick();
		// Tab fragments switch on the main looper, so it is run before the page logs are read.
		shadowOf(getMainLooper()).idle();
		assertTrue(logged("MobclickAgent", "onPageEnd DailyPageFragment"));
		assertTrue(logged("MobclickAgent", "onPageStart TrendPageFragment"));
		// The log is cleared so that the pause checks see only what pause writes: the current
		// tab's page end, not the earlier tab's.
		ShadowLog.clear();
		main.pause();
		assertTrue(logged("MobclickAgent", "onPause MainTabActivity"));
		assertTrue(logged("MobclickAgent", "onPageEnd TrendPageFragment"));
		assertFalse(logged("MobclickAgent", "onPageEnd DailyPageFragment"));
	}

	/** Runs the launcher until it routes, and gives the intent it hands on. */
	private Intent routed() {
		return next(Robolectric.buildActivity(StartupActivity.class).setup().get());
	}

	/** As routed, but the server answers the stored token only once the 2 s splash is over. */
	private Intent routedLate(String token) throws InterruptedException {
		SharedPreferencesUtil.write("tokenId", token);
		// Cleared so the loop below can tell when the token's answer has been taken up.
		Constants.TOKEN_ID = null;
		StartupActivity startup;
		// The launcher is set up, and each later idle round is run, while holding the StubServer
		// class lock, so these steps never overlap code that locks the same class.
		synchronized (StubServer.class) {
			startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		}
		// the version check is answered between rounds; a round that sends the token ends the splash
		for (int i = 0; !token.equals(Constants.TOKEN_ID); i++) {
			// At 20 ms a round, 500 rounds mean at least 10 seconds of waiting before the test
			// fails.
			assertTrue(i < 500);
			Thread.sleep(20);
			synchronized (StubServer.class) {
				shadowOf(getMainLooper()).idle();
				idle(2000);
			}
		}
		// Taking up the token answer did not route at once. next then waits for the launch, and
		// 3000 ms more show no second launch.
		assertNull(shadowOf(startup).peekNextStartedActivity());
		Intent next = next(startup);
		idle(3000);
		assertNull(shadowOf(startup).peekNextStartedActivity());
		return next;
	}

	private static Intent next(android.app.Activity activity) {
		// Waits, with a bound of 500, for the first started activity, then takes it off the
		// shadow's queue so a later call sees the next one.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 500);
		return shadowOf(activity).getNextStartedActivity();
	}

	private Notification download(Intent intent) {
		// create() runs only onCreate; onStartCommand is called by hand below so that its return
		// value can be checked.
		ServiceController<UpdateAppService> service = Robolectric.buildService(UpdateAppService.class, intent).create();
		// a restart by the system hands the same intent in again
		assertEquals(Service.START_REDELIVER_INTENT, service.get().onStartCommand(intent, 0, 1));
		// The service stops itself when the download ends, in both the success and the error case;
		// notification id 1 then holds the outcome.
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	private Dialog updateDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.thisone_has_update), text(dialog.getWindow().getDecorView(), R.id.customDialogMessage));
		return dialog;
	}

	private static int focusedDot(ViewGroup dots) {
		int focused = -1;
		for (int i = 0; i < dots.getChildCount(); i++) {
			ImageView dot = (ImageView) dots.getChildAt(i).findViewById(R.id.ivIndicator);
			// A dot is focused when its drawable was made from thisone_indicator_focus. A second
			// focused dot fails the test, and -1 means no dot is focused.
			if (shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.thisone_indicator_focus) {
				assertEquals(-1, focused);
				focused = i;
			}
		}
		return focused;
	}

	private static boolean logged(String tag, String... parts) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			boolean all = true;
			for (String part : parts) {
				// Every part must appear in the same message, so parts split over two messages do
				// not count. With no parts, any message under the tag matches.
				all &= item.msg.contains(part);
			}
			if (all) {
				return true;
			}
		}
		return false;
	}
}
