/*
 * Tests the screens for another user's page, that user's article list and pager, and the fans,
 * following and new friend lists, all against the stub server. A user's page is reached the way an
 * article card does it, through ArticleViewUtil's avatar listener, and next builds whatever screen
 * the app started last, taken from the application's queue of started intents. The helpers read
 * server data as u1: user maps a record to UserInfo for follow state, and articles lists a user's
 * articles. Image addresses are read back from the Fresco controllers through reflection. Lists
 * show two rows besides their items, position 0 and a footer at the end, which the item counts
 * below include.
 */
package me.thisone.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.fasterxml.jackson.databind.JsonNode;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;
import me.thisone.app.model.UserInfo;
import me.thisone.app.stub.StubServer;
import me.thisone.app.ui.activity.FansActivity;
import me.thisone.app.ui.activity.InterestActivity;
import me.thisone.app.ui.activity.NewFriendActivity;
import me.thisone.app.ui.activity.OtherUserArticleListActivity;
import me.thisone.app.ui.activity.OtherUserArticleListPageActivity;
import me.thisone.app.ui.fragment.OtherUserArticlePageFragment;
import me.thisone.app.util.ArticleViewUtil;
import me.thisone.app.util.Jackson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OtherUserAndListsTest extends AppTest {

	private static UserInfo user(String id) {
		// The record is fetched with u1's token, so isFollowed on the result tells whether u1
		// follows that user.
		return Jackson.fromJsonString(StubServer.call("/users/show?token=token-u1&user_id=" + id).get("result").toString(), UserInfo.class);
	}

	private static Intent started() {
		// Starts are read from the application's shadow, so they are found whichever activity or
		// context made them.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts, with a window, the screen the app last asked for. */
	@SuppressWarnings("unchecked")
	private static Activity next() throws Exception {
		Intent i = started();
		// The class named by the intent's component is loaded by name and built with a visible
		// window.
		return Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup().visible().get();
	}

	/** A card's avatar tapped: that user's page. */
	private static Activity page(String id) throws Exception {
		// The listener is built on a throwaway activity and clicked with a null view; the screen
		// it starts is then built by next.
		ArticleViewUtil.getAvatarListener(Robolectric.buildActivity(Activity.class).setup().get(), user(id)).onClick(null);
		return next();
	}

	private static RecyclerView list(Activity a, int id) {
		// Unwraps the RecyclerView inside an UltimateRecyclerView.
		return ((UltimateRecyclerView) a.findViewById(id)).mRecyclerView;
	}

	private static View row(RecyclerView rv, int pos) {
		rv.scrollToPosition(pos);
		// The holder exists only once the scroll has laid out that position.
		waitFor(() -> rv.findViewHolderForAdapterPosition(pos) != null, 20);
		return rv.findViewHolderForAdapterPosition(pos).itemView;
	}

	private static String uri(View v, int id) throws Exception {
		Field f = PipelineDraweeController.class.getDeclaredField("mDataSourceSupplier");
		f.setAccessible(true);
		// The image request is reached through private fields of the controller's data source
		// supplier, and its source URI is returned as a string.
		Object supplier = f.get(((SimpleDraweeView) v.findViewById(id)).getController());
		Field r = supplier.getClass().getDeclaredField("val$imageRequest");
		r.setAccessible(true);
		return ((ImageRequest) r.get(supplier)).getSourceUri().toString();
	}

	private static boolean followed(String id) {
		return user(id).isFollowed();
	}

	/** The user's articles as the server holds them for u1, newest first. */
	private static JsonNode articles(String id) {
		// count=99 takes all of a user's articles in one answer.
		return StubServer.call("/articles/user/cursor?token=token-u1&count=99&user_id=" + id).get("result").get("list");
	}

	private static void assertOpens(Class<?> cls, String userId) {
		// Takes the next started intent off the queue and checks both the target class and the
		// user id it carries.
		Intent i = started();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		assertEquals(userId, ((UserInfo) i.getSerializableExtra("INTENT_KEY_USER")).getId());
	}

	@Test
	public void avatarOpensTheUsersPageWhereFollowChangesTheRelationAndCountsOpenTheLists() throws Exception {
		signIn("token-u1", "u1");
		Activity a = page("u2");
		View h = row(list(a, R.id.rvMyThemeList), 0);
		assertEquals("小红", text(h, R.id.tvUserName));
		// In u2's header, followers show as 3 and following as 1.
		assertEquals("3", text(h, R.id.tvFollowedNum));
		assertEquals("1", text(h, R.id.tvFollowingNum));
		assertEquals(user("u2").getAvatarUrl(), uri(h, R.id.ivAvatar));
		// The header background uses the avatar through a blur transform.
		assertTrue(uri(h, R.id.avatarBg).endsWith("e_blur:100/avatar2.png"));
		Button follow = (Button) h.findViewById(R.id.btnFollow);
		// u1 already follows u2, so the first click unfollows and the second follows again; the
		// server must agree each time.
		assertEquals("已关注", follow.getText().toString());
		follow.performClick();
		waitFor(() -> "关注".equals(follow.getText().toString()));
		assertFalse(followed("u2"));
		follow.performClick();
		waitFor(() -> "已关注".equals(follow.getText().toString()));
		assertTrue(followed("u2"));
		h.findViewById(R.id.followedContainer).performClick();
		assertOpens(FansActivity.class, "u2");
		h.findViewById(R.id.followingContainer).performClick();
		assertOpens(InterestActivity.class, "u2");
	}

	@Test
	public void articlesPageInShareAndOpenThePagerAtTheTappedOneWhereVotingAndPagingWork() throws Exception {
		addArticles("token-u2", 50);
		signIn("token-u1", "u1");
		Activity a = page("u2");
		RecyclerView rv = list(a, R.id.rvMyThemeList);
		// u2 has 52 articles, so the first page of 50 plus the two extra rows gives 52.
		waitFor(() -> rv.getAdapter().getItemCount() == 52, 20);
		String id = articles("u2").get(1).get("id").asText();
		// Row 2 is the second article, index 1 in the server's list, because row 0 is not an
		// article.
		View r = row(rv, 2);
		assertEquals(articles("u2").get(1).get("title").asText(), text(r, R.id.tvArticleTitle));

		install("com.tencent.mm");
		r.findViewById(R.id.btnShare).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.weixinFriend).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
		// The share text names the article shown in that row.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("article_id=" + id));

		r.findViewById(R.id.articleItem).performClick();
		OtherUserArticleListPageActivity p = (OtherUserArticleListPageActivity) next();
		OtherUserArticlePageFragment f = (OtherUserArticlePageFragment) p.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
		VerticalViewPager vp = f.getViewPager();
		// The pager opens on item 1, the tapped article.
		assertEquals(1, vp.getCurrentItem());
		View card = null;
		for (int i = 0; i < vp.getChildCount(); i++) {
			// card stays null unless the pager has laid out a page whose topic matches the tapped
			// title.
			if (text(vp.getChildAt(i), R.id.tvTopic).equals(text(r, R.id.tvArticleTitle))) card = vp.getChildAt(i);
		}
		card.findViewById(R.id.ivOptionTwo).performClick();
		// Option two is stored on the server as choice 1.
		waitFor(() -> articles("u2").get(1).get("choice").asInt() == 1);
		card.findViewById(R.id.tvUser).performClick();
		assertOpens(OtherUserArticleListActivity.class, "u2");
		card.findViewById(R.id.ivPotrait).performClick();
		assertOpens(OtherUserArticleListActivity.class, "u2");
		vp.setCurrentItem(48);
		// Moving to item 48, near the end of the first 50, loads the rest: 52 pages, the last of
		// them a4.
		waitFor(() -> vp.getAdapter().getCount() == 52, 20);
		assertEquals("a4", f.getPagerAdapter().getCurrentArticle(51).getId());

		rv.scrollToPosition(51);
		// Scrolling the list to 51 loads the remaining 2: 52 articles plus the two extra rows
		// gives 54.
		waitFor(() -> rv.getAdapter().getItemCount() == 54, 20);
		View footer = row(rv, 53);
		// After the last page, the footer is either hidden or has no height.
		assertFalse(footer.isShown() && footer.getHeight() > 0);
	}

	@Test
	public void ownPageHidesFollowNoArticlesShowTheTipAndFailuresKeepTheState() throws Exception {
		signIn("token-u1", "u1");
		// On u1's own page the follow button is hidden.
		assertEquals(View.GONE, row(list(page("u1"), R.id.rvMyThemeList), 0).findViewById(R.id.btnFollow).getVisibility());
		StubServer.call("/articles/delete?token=token-u4&article_id=a5");
		// With a5 deleted, u4 has no articles, so the empty tip shows, while the follow button
		// stays visible.
		Activity empty = page("u4");
		waitFor(() -> empty.findViewById(R.id.noArticleContainer).getVisibility() == View.VISIBLE, 20);
		assertEquals(View.VISIBLE, row(list(empty, R.id.rvMyThemeList), 0).findViewById(R.id.btnFollow).getVisibility());
		offline(() -> {
			Activity a = page("u3");
			waitFor(() -> a.findViewById(R.id.noNetContainer).getVisibility() == View.VISIBLE, 20);
			assertEquals("网络错误", tip());
			Button follow = (Button) row(list(a, R.id.rvMyThemeList), 0).findViewById(R.id.btnFollow);
			follow.performClick();
			waitFor(() -> "网络不太给力".equals(tip()));
			assertEquals("已关注", follow.getText().toString());
			return null;
		});
		assertTrue(followed("u3"));
	}

	@Test
	public void listsShowUserRowsThatOpenTheirPagesAndOwnFollowingHasNewFriends() throws Exception {
		signIn("token-u1", "u1");
		row(list(page("u2"), R.id.rvMyThemeList), 0).findViewById(R.id.followedContainer).performClick();
		Activity fans = next();
		RecyclerView rv = list(fans, R.id.rvMyFansList);
		// u2 has 3 fans, so with the two extra rows the list holds 5.
		waitFor(() -> rv.getAdapter().getItemCount() == 5, 20);
		// Each row gives a nickname, intro and user id; u4's intro is shown empty.
		String[][] want = {{"安妮", "", "u4"}, {"阿杰", "周末去爬山", "u3"}, {"小明", "喜欢拍照", "u1"}};
		for (int i = 0; i < 3; i++) {
			View r = row(rv, i + 1);
			assertEquals(want[i][0], text(r, R.id.tvUserListNickname));
			assertEquals(want[i][1], text(r, R.id.tvUserListIntro));
			assertEquals(user(want[i][2]).getAvatarUrl(), uri(r, R.id.ivUserListAvatar));
		}
		row(rv, 2).performClick();
		assertOpens(OtherUserArticleListActivity.class, "u3");

		// Built without a user extra, this is u1's own following: 2 users plus the extra rows
		// gives 4.
		Activity mine = Robolectric.buildActivity(InterestActivity.class).setup().visible().get();
		RecyclerView following = list(mine, R.id.rvMyFansList);
		waitFor(() -> following.getAdapter().getItemCount() == 4, 20);
		assertEquals("阿杰", text(row(following, 1), R.id.tvUserListNickname));
		((ViewGroup) row(following, 0)).getChildAt(0).performClick();
		Activity friends = next();
		assertTrue(friends instanceof NewFriendActivity);
		RecyclerView rf = list(friends, R.id.rvMyFansList);
		// One new friend plus the two extra rows gives 3.
		waitFor(() -> rf.getAdapter().getItemCount() == 3, 20);
		assertEquals("安妮", text(row(rf, 1), R.id.tvUserListNickname));
	}

	@Test
	public void listsPageInFiftyAtATimeUntilTheLastAndTipWhenEmptyOrFailed() throws Exception {
		signIn("token-u1", "u1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FansActivity.class).putExtra("INTENT_KEY_USER", user("u4"));
		Activity empty = Robolectric.buildActivity(FansActivity.class, intent).setup().visible().get();
		// u4 has no fans yet, so the empty tip shows.
		waitFor(() -> empty.findViewById(R.id.noFansContainer).getVisibility() == View.VISIBLE, 20);
		assertEquals("还没有粉丝", text(empty.getWindow().getDecorView(), R.id.noFansText));

		for (int i = 0; i < 52; i++) {
			// 52 new third-party accounts sign in, and each one follows u4.
			String token = StubServer.call("/login/thirdParty?type=100&accessToken=f" + i + "&openid=f" + i).get("result").get("token").asText();
			StubServer.call("/relations/create/single?token=" + token + "&target=u4");
		}
		Activity a = Robolectric.buildActivity(FansActivity.class, intent).setup().visible().get();
		RecyclerView rv = list(a, R.id.rvMyFansList);
		// The first page holds 50 fans, plus the two extra rows, giving 52.
		waitFor(() -> rv.getAdapter().getItemCount() == 52, 20);
		rv.scrollToPosition(51);
		// The rest of the fans load: 52 fans plus the two extra rows gives 54, and row 52 is one
		// of the new accounts.
		waitFor(() -> rv.getAdapter().getItemCount() == 54, 20);
		assertTrue(text(row(rv, 52), R.id.tvUserListNickname).startsWith("新用户"));
		View footer = row(rv, 53);
		assertFalse(footer.isShown() && footer.getHeight() > 0);
		assertEquals(View.GONE, a.findViewById(R.id.noFansContainer).getVisibility());

		offline(() -> {
			Robolectric.buildActivity(FansActivity.class, intent).setup().visible();
			// When the list cannot load while offline, the screen shows the 网络出现问题 tip.
			waitFor(() -> "网络出现问题".equals(tip()), 20);
			return null;
		});
	}
}
