package me.thisone.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;
import me.thisone.app.ui.activity.MainTabActivity;
import me.thisone.app.ui.fragment.DailyPageFragment;

import static org.junit.Assert.assertEquals;

public class MainTabDailyTrendTest extends AppTest {

	@Test
	public void explore() {
		signIn("token-u1", "u1");
		MainTabActivity a = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		DailyPageFragment d = (DailyPageFragment) a.getSupportFragmentManager().findFragmentByTag("0");
		waitFor(() -> d.getArticles().size() == 3);
		VerticalViewPager vp = d.getViewPager();
		System.out.println("CHILDREN " + vp.getChildCount() + " h=" + vp.getHeight() + " cur=" + vp.getCurrentItem() + " count=" + vp.getAdapter().getCount());
		for (int i = 0; i < vp.getChildCount(); i++) {
			View c = vp.getChildAt(i);
			TextView t = (TextView) c.findViewById(R.id.tvTopicNum);
			System.out.println("CHILD " + i + " " + (t == null ? "footer" : t.getText()));
		}
	}
}
