package me.thisone.app;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;
import me.thisone.app.model.ArticleInfo;
import me.thisone.app.stub.StubServer;
import me.thisone.app.ui.activity.MainTabActivity;
import me.thisone.app.ui.activity.NewFriendActivity;
import me.thisone.app.ui.fragment.FriendPageFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FriendShareReportTest extends AppTest {
	private MainTabActivity main;

	@Test
	public void swipeAtTheLastLoadedArticleLoadsTheNextPageByCursorThenTipsTheLastPage() {
		// Fifty new articles fill the first page; with the three that u1 already sees, the adapter
		// counts 53.
		addArticles("token-u2", 50);
		FriendPageFragment f = friend("token-u1", "u1");
		assertEquals(50, f.getArticles().size());
		assertEquals(53, f.getPagerAdapter().getTotalNum());
		f.getViewPager().setCurrentItem(49, false);
		// Item 49 is the last loaded article, so a swipe up past it asks for the next page by
		// cursor, which holds the remaining three.
		drag(f.getViewPager(), -100);
		assertEquals(string(R.string.thisone_is_loading), tip());
		waitFor(() -> f.getArticles().size() > 50);
		assertEquals(Arrays.asList("a1", "a2", "a4"), ids(f.getArticles().subList(50, f.getArticles().size())));
		// Item 52 is the last of all 53, so a further swipe only tips that this is the last page.
		f.getViewPager().setCurrentItem(52, false);
		drag(f.getViewPager(), -100);
		assertEquals(string(R.string.thisone_is_last_page), tip());
	}

	@Test
	public void theSecondToLastArticlePreloadsTheNextPage() {
		addArticles("token-u2", 50);
		FriendPageFragment f = friend("token-u1", "u1");
		// Showing item 48, one before the last loaded, starts the next page's load with no swipe.
		f.getViewPager().setCurrentItem(48, false);
		waitFor(() -> f.getArticles().size() == 53);
	}

	@Test
	public void pullOnTheFirstArticleOnlyRefreshesAndBannersTheNewOne() {
		FriendPageFragment f = friend("token-u1", "u1");
		String id = addArticles("token-u2", 1);
		f.getViewPager().setCurrentItem(1, false);
		drag(ptr(f), 300);
		assertFalse(ptr(f).isRefreshing());
		f.getViewPager().setCurrentItem(0, false);
		drag(ptr(f), 300);
		assertTrue(ptr(f).isRefreshing());
		// The 50 ms steps move the clock so the refresh can finish. The new article then comes
		// first and the banner appears.
		waitFor(() -> f.getArticles().size() == 4, 50);
		assertEquals(id, f.getArticles().get(0).getId());
		TextView banner = (TextView) f.getFragmentView().findViewById(R.id.tvBanner);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals("你有新的朋友更新", banner.getText().toString());
	}

	@Test
	public void backOnTheTabAfterThirtyMinutesRefreshes() throws Exception {
		FriendPageFragment f = friend("token-u1", "u1");
		addArticles("token-u2", 1);
		reopenTab(f);
		assertFalse(ptr(f).isRefreshing());
		assertEquals(3, f.getArticles().size());
		Field last = FriendPageFragment.class.getDeclaredField("previousRefreshTime");
		last.setAccessible(true);
		// 1800001 ms is thirty minutes (1,800,000 ms) plus one, so the last refresh now counts as
		// too old and the next return refreshes.
		last.setLong(f, System.currentTimeMillis() - 1800001L);
		reopenTab(f);
		waitFor(() -> f.getArticles().size() == 4, 50);
	}

	@Test
	public void anErrorShowsTheNoNetViewOnlyWithNothingShown() throws Exception {
		// Opened with every request refused, the tab has nothing to show, so the no-net view and
		// the network tip appear.
		FriendPageFragment f = offline(() -> friend("token-u1", "u1"));
		View noNet = f.getFragmentView().findViewById(R.id.noNetContainer);
		assertEquals(View.VISIBLE, noNet.getVisibility());
		assertEquals("网络不太给力", tip());
		drag(ptr(f), 300);
		waitFor(() -> f.getArticles().size() == 3, 50);
		assertEquals(View.GONE, noNet.getVisibility());
		// A failure while articles are shown ends the refresh but keeps the list and leaves the
		// no-net view hidden.
		offline(() -> {
			reopenTab(f);
			drag(ptr(f), 300);
			assertTrue(ptr(f).isRefreshing());
			waitFor(() -> !ptr(f).isRefreshing(), 100);
			return null;
		});
		assertEquals(3, f.getArticles().size());
		assertEquals(View.GONE, f.getFragmentView().findViewById(R.id.noNetContainer).getVisibility());
	}

	@Test
	public void aUserFollowingNobodyGetsTheNoArticleViewOpeningNewFriendsAndNothingToShare() {
		// A fresh third-party login makes a user who follows nobody, so the tab shows the
		// no-article view.
		JsonNode login = StubServer.call("/login/thirdParty?accessToken=t&type=100").get("result");
		FriendPageFragment f = friend(login.get("token").asText(), login.get("userInfo").get("id").asText());
		assertEquals(View.VISIBLE, f.getFragmentView().findViewById(R.id.noArticleContainer).getVisibility());
		// With no article there is nothing to share: the dialog stays open and no activity starts.
		assertTrue(share(f, R.id.weibo).isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
		f.getFragmentView().findViewById(R.id.tvNoArticleBtn).performClick();
		assertEquals(NewFriendActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eachSharePlatformFetchesTheShareInfoAndSharesIt() {
		install("com.tencent.mm");
		install("com.tencent.mobileqq");
		FriendPageFragment f = friend("token-u1", "u1");
		JsonNode info = StubServer.call("/shares/info?token=token-u1&article_id=a1").get("result");
		String title = f.getArticles().get(0).getTitle();
		// Each row closes the share dialog, fetches the share info and starts a chooser around a
		// send intent.
		for (int row : new int[] {R.id.weibo, R.id.qqzone, R.id.qqFriend, R.id.weixinCircle, R.id.weixinFriend}) {
			assertFalse(share(f, row).isShowing());
			waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
			Intent chooser = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			String text = send.getStringExtra(Intent.EXTRA_TEXT);
			boolean weibo = row == R.id.weibo;
			// The first row sends no subject and joins the title and page URL with its own text.
			// The others send the title as subject and a line break before the URL. All of them
			// end with the thumbnail URL on its own line.
			assertEquals(weibo ? null : title, send.getStringExtra(Intent.EXTRA_SUBJECT));
			assertTrue(text, text.startsWith(title + (weibo ? "。 戳" : "\n") + info.get("sharePageUrl").asText()));
			assertTrue(text, text.endsWith("\n" + info.get("thumbnailUrl").asText()));
			assertEquals("分享成功", tip());
		}
	}

	@Test
	public void theReportRowOpensTheReportDialogWhoseRowsSendTheirType() {
		FriendPageFragment f = friend("token-u1", "u1");
		int[] rows = {R.id.reportTypeOne, R.id.reportTypeTwo, R.id.reportTypeThree};
		// Each pass opens a new report dialog, and row i+1 sends report type i+1, so the third row
		// sends 3.
		for (int i = 0; i < rows.length; i++) {
			share(f, R.id.report);
			Dialog report = ShadowDialog.getLatestDialog();
			report.findViewById(rows[i]).performClick();
			assertFalse(report.isShowing());
			int n = i + 1;
			// n counts the toasts so far, one per report, so the wait ends only after this
			// report's answer.
			waitFor(() -> ShadowToast.shownToastCount() == n);
			assertEquals("举报成功", tip());
			assertEquals(Arrays.asList("u1", "a1", String.valueOf(n), null), Arrays.asList(StubServer.reports().get(i)));
		}
	}

	@Test
	public void shareNeedsTheClientAppAndTheShareInfoAndErrorsSendNothing() throws Exception {
		FriendPageFragment f = friend("token-u1", "u1");
		share(f, R.id.weixinFriend);
		assertEquals(string(R.string.thisone_please_install_wechat), tip());
		install("com.tencent.mm");
		// With a1 deleted, the share's progress dialog is expected to close, and the checks at the
		// end confirm that no chooser was started.
		StubServer.call("/articles/delete?token=token-u2&article_id=a1");
		share(f, R.id.weixinFriend);
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		offline(() -> {
			share(f, R.id.report);
			ShadowDialog.getLatestDialog().findViewById(R.id.reportTypeOne).performClick();
			share(f, R.id.weibo);
			// The report and the share both fail at the refusing proxy. The extra 100 ms round
			// lets a late failure show one more toast, which the count check below would catch.
			waitFor(() -> ShadowToast.shownToastCount() == 2);
			waitFor(() -> true, 100);
			return null;
		});
		assertEquals("网络不太给力", tip());
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(StubServer.reports().isEmpty());
	}

	/**
	 * Signs in, builds the main activity and switches to the friend tab.
	 * executePendingTransactions makes the fragment tagged "2" findable at once. The method
	 * returns once the first load ends in articles, the no-article view or the no-net view.
	 */
	private FriendPageFragment friend(String token, String userId) {
		signIn(token, userId);
		main = Robolectric.buildActivity(MainTabActivity.class).setup().visible().get();
		main.findViewById(R.id.btnTabFriend).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		FriendPageFragment f = (FriendPageFragment) main.getSupportFragmentManager().findFragmentByTag("2");
		waitFor(() -> !f.getArticles().isEmpty() || shown(f, R.id.noArticleContainer) || shown(f, R.id.noNetContainer));
		return f;
	}

	private void reopenTab(FriendPageFragment f) {
		main.findViewById(R.id.btnTabDaily).performClick();
		main.findViewById(R.id.btnTabFriend).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		ptr(f);
		// One 200 ms round lets the tab's return run, including any refresh it starts.
		waitFor(() -> true, 200);
	}

	/**
	 * Returns the dialog so callers can check whether the clicked row closed it.
	 */
	private static Dialog share(FriendPageFragment f, int row) {
		f.getFragmentView().findViewById(R.id.shareContainer).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(row).performClick();
		return dialog;
	}

	private static boolean shown(FriendPageFragment f, int id) {
		// The fragment's view is null until it is created, so the wait in friend() can poll this
		// early.
		return f.getFragmentView() != null && f.getFragmentView().findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The pull frame, its scrolls made instant: the paused looper's clock would never end them. */
	private static PtrFrameLayout ptr(FriendPageFragment f) {
		PtrFrameLayout ptr = (PtrFrameLayout) f.getFragmentView().findViewById(R.id.pfContainer);
		ptr.setDurationToClose(0);
		ptr.setDurationToCloseHeader(0);
		return ptr;
	}

	private static void drag(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		// A positive dy pulls down from y 10, and a negative dy swipes up from y 300. For dy -100
		// the finger moves from 300 to 200 in ten moves of 10 px, 10 ms apart.
		int y = dy > 0 ? 10 : 300;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, y + dy * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 10, y + dy, 0));
	}

	private static List<String> ids(List<ArticleInfo> articles) {
		String[] ids = new String[articles.size()];
		for (int i = 0; i < ids.length; i++) ids[i] = articles.get(i).getId();
		return Arrays.asList(ids);
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
