package me.thisone.app;

import android.os.SystemClock;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import me.thisone.app.ui.activity.MainTabActivity;
import me.thisone.app.ui.fragment.FriendPageFragment;

public class FriendShareReportTest extends AppTest {

	@Test
	public void explore() {
		signIn("token-u1", "u1");
		MainTabActivity a = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		a.findViewById(R.id.btnTabFriend).performClick();
		final FriendPageFragment f = (FriendPageFragment) a.getSupportFragmentManager().findFragmentByTag("2");
		System.out.println("TIME " + System.currentTimeMillis() + " " + SystemClock.uptimeMillis());
		waitFor(() -> f.getPagerAdapter() != null && f.getPagerAdapter().getCount() > 0);
		System.out.println("TIME " + System.currentTimeMillis() + " " + SystemClock.uptimeMillis());
		waitFor(() -> true, 60000);
		System.out.println("TIME " + System.currentTimeMillis() + " " + SystemClock.uptimeMillis());
		System.out.println("COUNT " + f.getPagerAdapter().getCount() + " total " + f.getPagerAdapter().getTotalNum()
			+ " vp h=" + f.getViewPager().getHeight() + " ptr h=" + f.getFragmentView().findViewById(R.id.pfContainer).getHeight());
	}
}
