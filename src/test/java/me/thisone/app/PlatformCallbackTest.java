/*
 * Checks two things in one run. First, the WeChat and Weibo callback screens finish as soon as
 * they are created. Second, after signing in, the logout row on the profile screen revokes five
 * platforms, which the test reads back from the log in the order the messages were written.
 */
package me.thisone.app;

import android.app.Activity;
import android.content.ComponentName;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.thisone.app.ui.activity.EditProfileActivity;
import me.thisone.app.wxapi.WBShareActivity;
import me.thisone.app.wxapi.WXEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PlatformCallbackTest extends AppTest {

	@Test
	public void callbackScreensCloseAtOnceAndLogoutRevokesEveryPlatform() throws Exception {
		for (Class<? extends Activity> screen : Arrays.asList(WXEntryActivity.class, WBShareActivity.class)) {
			Activity a = Robolectric.buildActivity(screen).create().get();
			// The result is unused, but getActivityInfo throws NameNotFoundException for a screen
			// missing from the manifest, so this step fails the test for an undeclared screen.
			a.getPackageManager().getActivityInfo(new ComponentName(a, screen), 0);
			assertTrue(a.isFinishing());
		}
		signIn("token-u1", "u1");
		EditProfileActivity profile = Robolectric.buildActivity(EditProfileActivity.class).setup().visible().get();
		RecyclerView list = (RecyclerView) profile.findViewById(R.id.proflileList);
		// RecyclerView lays out only rows near the visible range, so the list is scrolled to its
		// last row before the logout text is searched for.
		list.scrollToPosition(list.getAdapter().getItemCount() - 1);
		ArrayList<View> logout = new ArrayList<>();
		waitFor(() -> {
			profile.getWindow().getDecorView().findViewsWithText(logout, "退出登录", View.FIND_VIEWS_WITH_TEXT);
			return !logout.isEmpty();
		});
		((View) logout.get(0).getParent()).performClick();
		List<String> revoked = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UmSocailUtil")) {
			revoked.add(item.msg);
		}
		assertEquals(Arrays.asList("SINA平台注销成功", "WEIXIN_CIRCLE平台注销成功", "WEIXIN平台注销成功", "QQ平台注销成功", "QZONE平台注销成功"), revoked);
	}
}
