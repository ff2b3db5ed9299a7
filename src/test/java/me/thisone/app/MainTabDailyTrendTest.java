/*
 * Exercises the main tab screen under Robolectric, with a stub server answering requests. The
 * tests cover tab switching, red dots, publishing, daily voting, the daily footer countdown,
 * sharing, refresh banners, load failures and the trend list's end tip. Each test begins with
 * start, which signs in as u1, builds MainTabActivity, opens one tab and waits until that tab's
 * article list reaches an expected size; the main field it sets is then read by tab and by the
 * assertions. Pages are found among the pager's current children by their "n/total" label, and
 * server state is checked by calling StubServer directly rather than through the app.
 */
package me.thisone.app;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;
import in.srain.cube.views.ptr.PtrFrameLayout;
import me.thisone.app.common.Constants;
import me.thisone.app.stub.StubServer;
import me.thisone.app.ui.activity.MainTabActivity;
import me.thisone.app.ui.activity.PublishArticleActivity;
import me.thisone.app.ui.fragment.ArticleListBaseFragment;
import me.thisone.app.ui.fragment.DailyPageFragment;
import me.thisone.app.ui.fragment.FriendPageFragment;
import me.thisone.app.ui.fragment.MyPageFragment;
import me.thisone.app.ui.fragment.TrendPageFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTabDailyTrendTest extends AppTest {
	/**
	 * Set by start and read by tab and the assertions; it stays null until start has run.
	 */
	private MainTabActivity main;

	/**
	 * Returns the fragment for the given tab index, cast to ArticleListBaseFragment, so only the
	 * article tabs (0 daily, 1 trend) can be passed. A count of 0 waits for an empty list, which
	 * the failure tests rely on.
	 */
	private ArticleListBaseFragment start(int tab, int tabId, int count) {
		signIn("token-u1", "u1");
		main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// Pending work runs before the tab click and again after it, so the fragment that the
		// click adds can be found by its tag.
		idle(0);
		main.findViewById(tabId).performClick();
		idle(0);
		ArticleListBaseFragment f = (ArticleListBaseFragment) tab(tab);
		waitFor(() -> f.getArticles().size() == count);
		return f;
	}

	/**
	 * Fragments are tagged with their tab index as a string (tab 3 is tag "3"). A tab that has
	 * never been opened gives null.
	 */
	private Fragment tab(int i) {
		return main.getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
	}

	/** The pager's child showing item pos ("pos+1/total"), or the footer page when pos is past the articles. */
	private static View page(ArticleListBaseFragment f, int pos) {
		VerticalViewPager vp = f.getViewPager();
		// Only the children the pager currently holds are searched, so a page far from the current
		// item is not found and the method throws.
		for (int i = 0; i < vp.getChildCount(); i++) {
			TextView num = (TextView) vp.getChildAt(i).findViewById(R.id.tvTopicNum);
			// A child with no tvTopicNum counts as the footer and matches only when pos equals the
			// article count. Other children match on the "pos+1/" prefix, so pos 1 matches "2/3",
			// and the slash keeps "1/" from matching a label such as "12/20".
			if (num == null ? pos == f.getArticles().size() : num.getText().toString().startsWith((pos + 1) + "/")) {
				return vp.getChildAt(i);
			}
		}
		throw new AssertionError("no page " + pos);
	}

	/**
	 * Gives a View visibility constant; an id missing from v fails with a NullPointerException.
	 */
	private static int shown(View v, int id) {
		return v.findViewById(id).getVisibility();
	}

	/**
	 * Reads the daily list as u1 straight from the stub server, so assertions see what the server
	 * recorded rather than what the app shows.
	 */
	private static JsonNode daily() {
		return StubServer.call("/articles/daily?token=token-u1").get("result");
	}

	@Test
	public void tabsKeepTheirFragmentsRedDotsAndPublish() {
		ArticleListBaseFragment daily = start(0, R.id.btnTabDaily, 3);
		int[] ids = {R.id.btnTabDaily, R.id.btnTabTrend, R.id.btnTabFriend, R.id.btnTabMe};
		Class<?>[] types = {DailyPageFragment.class, TrendPageFragment.class, FriendPageFragment.class, MyPageFragment.class};
		// After tab t is clicked, only its button is selected, and each tab opened so far (u <= t)
		// is detached exactly when it is not the current one. Tabs not yet opened (u > t) are
		// skipped because tab(u) is still null for them.
		for (int t = 0; t < 4; t++) {
			main.findViewById(ids[t]).performClick();
			idle(0);
			assertTrue(types[t].isInstance(tab(t)));
			for (int u = 0; u < 4; u++) {
				assertEquals(u == t, main.findViewById(ids[u]).isSelected());
				assertTrue(u > t || tab(u).isDetached() == (u != t));
			}
		}
		main.findViewById(R.id.btnTabDaily).performClick();
		idle(0);
		// Coming back to Daily must reuse the same fragment instance, and its pager must still be
		// on the first page.
		assertSame(daily, tab(0));
		assertEquals("1/3", text(page(daily, 0), R.id.tvTopicNum));
		// a red dot shows on selection; the Trend tab reloads and then dismisses it
		main.setSelect(R.id.btnTabTrend, true);
		assertEquals(View.VISIBLE, main.findViewById(R.id.mainTabTrendDot).getVisibility());
		waitFor(() -> main.findViewById(R.id.mainTabTrendDot).getVisibility() == View.GONE);
		// Unlike Trend's dot, the Me dot stays visible until dismissRedDot is called.
		main.setSelect(R.id.btnTabMe, true);
		assertEquals(View.VISIBLE, main.findViewById(R.id.mainTabMeDot).getVisibility());
		main.dismissRedDot(R.id.btnTabMe);
		assertEquals(View.GONE, main.findViewById(R.id.mainTabMeDot).getVisibility());
		main.findViewById(R.id.mainTabPublish).performClick();
		// Publish is started for a result, so it appears among the activities started for a result
		// rather than as a plain start.
		assertEquals(PublishArticleActivity.class.getName(),
				shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void dailyVoteShowsTickRingsCountSendsItAndMovesOn() {
		ArticleListBaseFragment daily = start(0, R.id.btnTabDaily, 3);
		assertEquals("今日精选", text(daily.getView(), R.id.tvToolbarTitle));
		assertEquals("1/3", text(page(daily, 0), R.id.tvTopicNum));
		daily.getViewPager().setCurrentItem(1);
		idle(0);
		View q = page(daily, 1);
		assertEquals("2/3", text(q, R.id.tvTopicNum));
		assertEquals(View.INVISIBLE, shown(q, R.id.optionAlphaMask));
		// The second click comes after a vote has been cast, so it must change nothing: option one
		// keeps its tick and option two gets none.
		q.findViewById(R.id.ivOptionOne).performClick();
		q.findViewById(R.id.ivOptionTwo).performClick();
		assertEquals(View.VISIBLE, shown(q, R.id.ivOneSelected));
		assertEquals(View.INVISIBLE, shown(q, R.id.ivTwoSelected));
		// The count updates at once, but the percentage stays at 0% until the animation has run.
		assertEquals("2人投票", text(q, R.id.tvFavorNum));
		assertEquals("0%", text(q, R.id.tvOptionOnePercent));
		assertEquals(1, daily.getViewPager().getCurrentItem());
		// After 1100 ms the pager has moved to item 2 and the ratio shows 1 vote of 2, which is
		// 50%.
		idle(1100);
		assertEquals(2, daily.getViewPager().getCurrentItem());
		assertEquals("50%", text(q, R.id.tvOptionOnePercent));
		// The vote reaches the server asynchronously, hence the wait before choice 0 and the 1/1
		// counts are checked.
		waitFor(() -> daily().at("/list/1/choice").asInt() == 0);
		assertEquals(1, daily().at("/list/1/selectionOne/voteCount").asInt());
		assertEquals(1, daily().at("/list/1/selectionTwo/voteCount").asInt());
		// a1, voted 0 by u1 (votes 0, 1, 0), bound anew: its result at once, without animation
		daily.getViewPager().setCurrentItem(0);
		View p = page(daily, 0);
		assertEquals(View.VISIBLE, shown(p, R.id.optionAlphaMask));
		assertEquals(View.VISIBLE, shown(p, R.id.ivOneSelected));
		// Worked rounding: 2 votes of 3 is 66.7%, shown as 67%, and 1 of 3 is 33.3%, shown as 33%.
		assertEquals("67%", text(p, R.id.tvOptionOnePercent));
		assertEquals("33%", text(p, R.id.tvOptionTwoPercent));
		assertEquals("3人投票", text(p, R.id.tvFavorNum));
	}

	@Test
	public void dailyFooterCountsDownThenOffersRefreshAndGoesToTrend() {
		ArticleListBaseFragment daily = start(0, R.id.btnTabDaily, 3);
		// Index 3 is the footer page, which sits past the three articles.
		daily.getViewPager().setCurrentItem(3);
		idle(0);
		View f = page(daily, 3);
		long left = daily().get("nextUpdateTimeStamp").asLong() - System.currentTimeMillis();
		String[] hms = text(f, R.id.tvCountDownTimer).split(" : ");
		// The timer text has the form "HH : MM : SS" and is turned into seconds to compare with
		// the server's next update time.
		long shown = Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Long.parseLong(hms[2]);
		// There must be more than a minute left, and the shown time must be within 10 s of the
		// server's value.
		assertTrue(shown + " s shown, " + left + " ms left", left > 60000 && Math.abs(shown - left / 1000) < 10);
		assertEquals(View.VISIBLE, shown(f, R.id.btnToTrend));
		assertEquals(View.GONE, shown(f, R.id.btnRefreshDaily));
		// Running the clock a minute past the update time leaves the timer at zero and puts the
		// refresh button in place of the button that goes to Trend.
		idle(left + 60000);
		assertEquals("00 : 00 : 00", text(f, R.id.tvCountDownTimer));
		assertEquals(View.GONE, shown(f, R.id.btnToTrend));
		assertEquals(View.VISIBLE, shown(f, R.id.btnRefreshDaily));
		f.findViewById(R.id.btnRefreshDaily).performClick();
		// After the refresh has reloaded, the footer shows the Trend button again and the pager is
		// back at item 0.
		waitFor(() -> f.findViewById(R.id.btnToTrend).getVisibility() == View.VISIBLE);
		assertEquals(0, daily.getViewPager().getCurrentItem());
		f.findViewById(R.id.btnToTrend).performClick();
		idle(0);
		assertTrue(main.findViewById(R.id.btnTabTrend).isSelected());
		// Going to Trend from the footer detaches Daily and attaches the Trend fragment (tag "1").
		assertTrue(daily.isDetached());
		assertFalse(tab(1).isDetached());
	}

	@Test
	public void shareOpensForTheArticleAndForTheLastPage() {
		ArticleListBaseFragment daily = start(0, R.id.btnTabDaily, 3);
		install("com.tencent.mobileqq");
		String[] expected = {"article_id=a1", "final.png"};
		// Round 0 shares item 0, article a1, whose text holds "article_id=a1"; round 1 shares item
		// 3, the footer page, whose text holds "final.png".
		for (int i = 0; i < 2; i++) {
			daily.getViewPager().setCurrentItem(3 * i);
			idle(0);
			daily.getView().findViewById(R.id.shareContainer).performClick();
			android.app.Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			dialog.findViewById(R.id.qqzone).performClick();
			waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
			// The started intent wraps the send intent under EXTRA_INTENT, so the shared text is
			// read from that inner intent.
			Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(expected[i]));
		}
	}

	@Test
	public void silentRefreshShowsTheBannerOnlyForANewHeadArticle() throws Exception {
		ArticleListBaseFragment daily = start(0, R.id.btnTabDaily, 3);
		View v = daily.getView();
		// A refresh that brings no new head article must leave the banner hidden.
		pull(v);
		assertEquals(View.GONE, shown(v, R.id.tvBanner));
		// a1 leaves the daily list and the night list begins
		StubServer.call("/articles/delete?token=token-u2&article_id=a1");
		// Reflection reaches the stub server's static state and its seed node; setting dailyType
		// to 1 makes the next daily answer the night list, with its own title.
		Field state = StubServer.class.getDeclaredField("state"), seed = StubServer.class.getDeclaredField("seed");
		state.setAccessible(true);
		seed.setAccessible(true);
		((ObjectNode) seed.get(state.get(null))).put("dailyType", 1);
		pull(v);
		// With a1 deleted, two of the three articles remain.
		assertEquals(2, daily.getArticles().size());
		assertEquals(View.VISIBLE, shown(v, R.id.tvBanner));
		assertEquals("今夜精选有更新", text(v, R.id.tvBanner));
		assertEquals("今夜精选", text(v, R.id.tvToolbarTitle));
		// The banner hides again 3000 ms after it appeared.
		idle(3000);
		assertEquals(View.GONE, shown(v, R.id.tvBanner));
	}

	@Test
	public void failedLoadShowsTheNoNetworkViewOnlyWhenNothingIsShown() throws Exception {
		// The first load fails while offline, so the empty list shows the no-network view and a
		// toast tip.
		ArticleListBaseFragment daily = offline(() -> {
			ArticleListBaseFragment d = start(0, R.id.btnTabDaily, 0);
			waitFor(() -> d.getView().findViewById(R.id.noNetContainer).getVisibility() == View.VISIBLE);
			return d;
		});
		View v = daily.getView();
		assertEquals("网络不太给力", tip());
		assertEquals(View.GONE, shown(v, R.id.openContainer));
		// A successful pull fills the list with 3 articles and hides the no-network view.
		pull(v);
		assertEquals(3, daily.getArticles().size());
		assertEquals(View.GONE, shown(v, R.id.noNetContainer));
		assertEquals(View.GONE, shown(v, R.id.tvBanner));
		// A failed pull while articles are shown keeps them and does not bring back the no-network
		// view; its toast is the second one counted.
		offline(() -> {
			pull(v);
			return null;
		});
		assertEquals(3, daily.getArticles().size());
		assertEquals(View.GONE, shown(v, R.id.noNetContainer));
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void unreadableOrRefusedListAnswersEndTheLoadingAsAnErrorDoes() throws Exception {
		View d = garbled(() -> {
			// The garbled answer leaves the list empty, so start waits for 0 articles and then for
			// the error tip.
			View v = start(0, R.id.btnTabDaily, 0).getView();
			waitFor(() -> tip() != null);
			return v;
		});
		assertEquals(View.GONE, shown(d, R.id.openContainer));
		assertEquals(View.VISIBLE, shown(d, R.id.noNetContainer));
		// answered 20003 from here on
		Constants.TOKEN_ID = "token-expired";
		// pull asserts that refreshing ends within 10 s, so a refused answer must still end the
		// refresh.
		pull(d);
		int[] tabs = {R.id.btnTabTrend, R.id.btnTabFriend};
		// Trend (tag "1") and Friend (tag "2") must each hide their loading view even though every
		// request is refused.
		for (int t = 1; t <= 2; t++) {
			main.findViewById(tabs[t - 1]).performClick();
			idle(0);
			View v = tab(t).getView();
			waitFor(() -> shown(v, R.id.openContainer) == View.GONE);
		}
	}

	/** Pulls the list down, then runs the main looper frame by frame until the list is back in place. */
	private static void pull(View v) throws InterruptedException {
		PtrFrameLayout ptr = (PtrFrameLayout) v.findViewById(R.id.pfContainer);
		long t = SystemClock.uptimeMillis();
		// Eight touch events at x 100 move from y 50 to y 400 in steps of 50: action 0 (down) at
		// 50, action 1 (up) at 400 and action 2 (move) in between, a 350 px drag.
		for (int y = 50; y <= 400; y += 50) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + y, y == 50 ? 0 : y == 400 ? 1 : 2, 100, y, 0));
		}
		assertTrue(ptr.isRefreshing());
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// The loop goes on until refreshing has ended, the content is back at top 0 and the looper
		// is idle, and it fails after 10 s of real time.
		for (long end = System.currentTimeMillis() + 10000; ptr.isRefreshing() || ptr.getContentView().getTop() != 0 || !looper.isIdle(); ) {
			assertTrue(System.currentTimeMillis() < end);
			// Each round moves the clock on by one 16 ms frame and runs up to 20 due tasks, so the
			// scroll-back animation advances; the short sleep gives work off the main thread time
			// to answer.
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			for (int i = 0; i < 20 && !looper.isIdle(); i++) {
				looper.runOneTask();
			}
			Thread.sleep(5);
		}
	}

	@Test
	public void trendShowsTheLastPageTipOnAnUpwardSwipeAtTheEnd() {
		ArticleListBaseFragment trend = start(1, R.id.btnTabTrend, 5);
		assertEquals("热门", text(trend.getView(), R.id.tvToolbarTitle));
		assertEquals("1/5", text(page(trend, 0), R.id.tvTopicNum));
		VerticalViewPager vp = trend.getViewPager();
		// A swipe on the first of the five pages shows no tip.
		swipeUp(vp);
		assertNull(ShadowToast.getLatestToast());
		// Item 4 is the last of 5, so a swipe up there gives the end-of-list tip.
		vp.setCurrentItem(4);
		idle(0);
		swipeUp(vp);
		assertEquals("已经是最后一条热门了", tip());
	}

	/**
	 * Down at y 300 and up at y 200 after 50 ms: a quick 100 px upward swipe with no moves in
	 * between.
	 */
	private static void swipeUp(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 200, 0));
	}
}
