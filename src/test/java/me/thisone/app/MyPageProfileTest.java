/*
 * Tests the Me tab of MainTabActivity and the profile editor it opens, against the stub server.
 * openMyPage fills the shared fields page, list, adapter and header, which row, click and the
 * assertions depend on; openProfile then calls it and also sets profile, which rowText, edit, save
 * and pickAvatar need. Editors are built from the intents the app starts, and their results are
 * fed back with receiveResult, since Robolectric does not return them by itself. Server state is
 * read through me() and direct StubServer calls to confirm what each action stored.
 */
package me.thisone.app;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.daimajia.swipe.SwipeLayout;
import com.fasterxml.jackson.databind.JsonNode;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import me.thisone.app.adapter.MeAdapter;
import me.thisone.app.common.Constants;
import me.thisone.app.model.UserInfo;
import me.thisone.app.stub.StubServer;
import me.thisone.app.ui.activity.EditEmailActivity;
import me.thisone.app.ui.activity.EditIntroAcitivty;
import me.thisone.app.ui.activity.EditNickNameActivity;
import me.thisone.app.ui.activity.EditProfileActivity;
import me.thisone.app.ui.activity.FansActivity;
import me.thisone.app.ui.activity.InterestActivity;
import me.thisone.app.ui.activity.LoginActivity;
import me.thisone.app.ui.activity.MainTabActivity;
import me.thisone.app.ui.activity.MyArticleActivity;
import me.thisone.app.ui.fragment.ArticleListBaseFragment;
import me.thisone.app.util.SharedPreferencesUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyPageProfileTest extends AppTest {
	/**
	 * Built once and reused; openMyPage only creates it when it is still null.
	 */
	private MainTabActivity main;
	private View page;
	private View header;
	private UltimateRecyclerView list;
	private MeAdapter adapter;
	/**
	 * Set only by openProfile; rowText and save read it, and pickAvatar opens it when it is still
	 * null.
	 */
	private EditProfileActivity profile;

	/**
	 * executePendingTransactions makes the tab switch take effect at once, so the fragment tagged
	 * "3" already has a view when it is looked up.
	 */
	private void openMyPage() {
		if (main == null)
			main = Robolectric.buildActivity(MainTabActivity.class).setup().visible().get();
		main.findViewById(R.id.btnTabMe).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		page = main.getSupportFragmentManager().findFragmentByTag("3").getView();
		list = (UltimateRecyclerView) page.findViewById(R.id.rvMyThemeList);
		adapter = (MeAdapter) list.getAdapter();
		// The header is the adapter's custom header view, and article rows come after it: the
		// tests use row(1) for the first article.
		header = adapter.getCustomHeaderView();
	}

	private String rowText(int id) {
		return text(profile.findViewById(id), R.id.tvProfileText);
	}

	private static JsonNode me() {
		return StubServer.call("/users/show?token=token-u1").get("result");
	}

	/**
	 * getNextStartedActivity takes the intent off Robolectric's queue, so each call checks the
	 * next start and later calls do not see it again.
	 */
	private static Intent click(Activity from, View v, Class<?> opens) {
		v.performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(opens.getName(), next.getComponent().getClassName());
		return next;
	}

	private View row(int position) {
		// Only holders that are laid out can be found; a position off screen gives null and this
		// line throws.
		return list.mRecyclerView.findViewHolderForAdapterPosition(position).itemView;
	}

	@Test
	public void myPageHeaderComesFromStoredUserThenServerAndOpensListsAndEditor() {
		signIn("token-u1", "u1");
		// Before the page opens, the server nickname changes to 大明 and u4 follows u1, so the
		// header first shows the stored 小明 and then the server's name and counts.
		StubServer.call("/users/edit?token=token-u1&nickname=大明");
		StubServer.call("/relations/create/single?token=token-u4&target=u1");
		openMyPage();
		assertEquals("小明", text(header, R.id.tvUserName));
		waitFor(() -> text(header, R.id.tvUserName).equals("大明"));
		assertEquals("粉丝 3", text(header, R.id.tvFollowedNum));
		assertEquals("关注 2", text(header, R.id.tvFollowingNum));
		click(main, header.findViewById(R.id.tvFollowedNum), FansActivity.class);
		click(main, header.findViewById(R.id.tvFollowingNum), InterestActivity.class);
		Intent edit = click(main, header.findViewById(R.id.ivAvatar), EditProfileActivity.class);
		// The editor receives the user under INTENT_KEY_USER, already holding the nickname from
		// the server.
		assertEquals("大明", ((UserInfo) edit.getSerializableExtra("INTENT_KEY_USER")).getNickname());
		click(main, header.findViewById(R.id.tvUserName), EditProfileActivity.class);
	}

	@Test
	public void myArticlesPageInFiftyAtATimeAndOpenMyArticleScreen() {
		signIn("token-u1", "u1");
		// u1 already has one article, so after this there are 106, and the first page holds 50.
		addArticles("token-u1", 105);
		openMyPage();
		waitFor(() -> adapter.getAdapterItemCount() == 50, 100);
		// With count=1 the cursor gives only the newest article, which is the one shown in row 1.
		String first = StubServer.call("/articles/user/cursor?token=token-u1&count=1").get("result").get("list").get(0).get("title").asText();
		Intent open = click(main, row(1).findViewById(R.id.articleItem), MyArticleActivity.class);
		Activity article = Robolectric.buildActivity(MyArticleActivity.class, open).setup().get();
		assertEquals(first, text(article.findViewById(R.id.myArticleCard), R.id.tvTopic));
		// deleting while pages remain fetches the next page
		row(1).findViewById(R.id.btnDeleteItem).performClick();
		// Worked count: the 50 loaded rows minus the deleted one, plus a next page of 50, gives
		// 99.
		waitFor(() -> adapter.getAdapterItemCount() == 99, 100);
		// 106 articles minus the one deleted leaves 105 on the server.
		assertEquals(105, StubServer.call("/articles/user/cursor?token=token-u1&count=200").get("result").get("list").size());
		assertFalse(adapter.isLoadMoreChanged);
		// Scrolling to the end loads the last 6 (99 + 6 = 105), and only then does
		// isLoadMoreChanged turn true.
		list.mRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
		waitFor(() -> adapter.getAdapterItemCount() == 105, 100);
		assertTrue(adapter.isLoadMoreChanged);
	}

	@Test
	public void swipeShowsDeleteAndShareAndAFailedDeleteKeepsTheRow() throws Exception {
		signIn("token-u1", "u1");
		openMyPage();
		// At this point u1 has one article, so row 1 is the only article row.
		waitFor(() -> adapter.getAdapterItemCount() == 1, 100);
		SwipeLayout swipe = (SwipeLayout) row(1).findViewById(R.id.swipe);
		long t = SystemClock.uptimeMillis();
		// The drag starts 10 px inside the right edge and moves left 40 px per step: down, nine
		// moves, then up, 400 px in all.
		int y = swipe.getHeight() / 2, x = swipe.getWidth() - 10;
		for (int i = 0; i <= 10; i++)
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN : i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x - i * 40, y, 0));
		waitFor(() -> swipe.getOpenStatus() == SwipeLayout.Status.Open, 100);
		row(1).findViewById(R.id.btnShare).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing() && share.findViewById(R.id.weixinFriend) != null);
		share.dismiss();
		// The delete fails while offline, shows 删除失败 and keeps the row.
		offline(() -> {
			row(1).findViewById(R.id.btnDeleteItem).performClick();
			waitFor(() -> "删除失败".equals(tip()), 100);
			return null;
		});
		assertEquals(1, adapter.getAdapterItemCount());
		// The delete now succeeds, leaving the list empty and showing the empty view; the server
		// holds no articles for u1.
		row(1).findViewById(R.id.btnDeleteItem).performClick();
		View empty = page.findViewById(R.id.noArticleContainer);
		waitFor(() -> empty.getVisibility() == View.VISIBLE, 100);
		assertEquals(0, adapter.getAdapterItemCount());
		assertEquals(0, StubServer.call("/articles/user/cursor?token=token-u1").get("result").get("list").size());
	}

	@Test
	public void failedFirstPageShowsNoNetwork() throws Exception {
		signIn("token-u1", "u1");
		main = Robolectric.buildActivity(MainTabActivity.class).setup().visible().get();
		// The daily tab finishes loading before going offline, so only the My page's first request
		// fails.
		waitFor(() -> ((ArticleListBaseFragment) main.getSupportFragmentManager().findFragmentByTag("0")).getArticles().size() == 3);
		offline(() -> {
			// main already exists here, so openMyPage reuses it and only switches to the Me tab.
			openMyPage();
			waitFor(() -> page.findViewById(R.id.noNetContainer).getVisibility() == View.VISIBLE, 100);
			return null;
		});
		assertEquals("网络不太给力", tip());
	}

	private View openProfile() {
		signIn("token-u1", "u1");
		openMyPage();
		Intent edit = click(main, header.findViewById(R.id.ivAvatar), EditProfileActivity.class);
		profile = Robolectric.buildActivity(EditProfileActivity.class, edit).setup().visible().get();
		return profile.findViewById(R.id.proflileList);
	}

	/**
	 * Returns the editor without waiting, so the tests can check the validation tip after a
	 * refused save.
	 */
	private <T extends Activity> T edit(int rowId, Class<T> type, int fieldId, String value) {
		Intent intent = click(profile, profile.findViewById(rowId), type);
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		((EditText) screen.findViewById(fieldId)).setText(value);
		screen.findViewById(R.id.saveContainer).performClick();
		return screen;
	}

	private void save(int rowId, Class<? extends Activity> type, int fieldId, String value) {
		Activity screen = edit(rowId, type, fieldId, value);
		waitFor(screen::isFinishing, 100);
		// The editor's result is handed to the profile screen with the original request intent, as
		// the system would; the row must then show the saved value.
		Intent request = shadowOf(profile).getNextStartedActivityForResult().intent;
		shadowOf(profile).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertEquals(value, rowText(rowId));
	}

	@Test
	public void profileRowsShowTheUserAndTextFieldsSaveBackIntoThem() {
		openProfile();
		assertEquals("小明 男 1992-05-04 xiaoming@mail.example 喜欢拍照", rowText(R.id.idProfileItemNickName) + " " + rowText(R.id.idProfileItemGender)
				+ " " + rowText(R.id.idProfileItemBirthday) + " " + rowText(R.id.idProfileItemEmail) + " " + rowText(R.id.idProfileItemIntro));
		String ten = "一二三四五六七八九十";

		Activity nick = edit(R.id.idProfileItemNickName, EditNickNameActivity.class, R.id.etEditNickName, ten + "一二三");
		assertEquals("-1", text(nick.getWindow().getDecorView(), R.id.tvRestWordCount));
		assertEquals("字数过长", tip());
		((EditText) nick.findViewById(R.id.etEditNickName)).setText(" ");
		nick.findViewById(R.id.saveContainer).performClick();
		assertEquals("昵称不能为空", tip());
		edit(R.id.idProfileItemEmail, EditEmailActivity.class, R.id.etEditEmail, "ming@mail");
		assertEquals("邮箱名不符合规范，请修改", tip());
		edit(R.id.idProfileItemIntro, EditIntroAcitivty.class, R.id.etEditIntro, ten + ten + ten + "一");
		assertEquals("简介不符合格式", tip());

		save(R.id.idProfileItemNickName, EditNickNameActivity.class, R.id.etEditNickName, ten + "一二");
		save(R.id.idProfileItemEmail, EditEmailActivity.class, R.id.etEditEmail, "ming@mail.example");
		save(R.id.idProfileItemIntro, EditIntroAcitivty.class, R.id.etEditIntro, ten + ten + ten);
		JsonNode me = me();
		// All three saved values must now be stored on the server for u1.
		assertEquals(ten + "一二 ming@mail.example " + ten + ten + ten, me.get("nickname").asText() + " " + me.get("email").asText() + " " + me.get("profile").asText());
	}

	@Test
	@Config(qualifiers = "h320dp")
	public void genderAndBirthdayPickersSaveAndShow() {
		openProfile();
		View gender = profile.findViewById(R.id.idProfileItemGender);
		gender.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.female).performClick();
		waitFor(() -> text(gender, R.id.tvProfileText).equals("女"), 100);
		assertEquals("female", me().get("gender").asText());

		View birthday = profile.findViewById(R.id.idProfileItemBirthday);
		birthday.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so 4 is May, matching the stored birthday of 1992-05-04.
		assertEquals(1992, picker.getDatePicker().getYear());
		assertEquals(4, picker.getDatePicker().getMonth());
		// Month 0 is January, so this picks 2000-01-02.
		picker.updateDate(2000, 0, 2);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(birthday, R.id.tvProfileText).equals("2000-01-02"), 100);
		// The server keeps the birthday as a millisecond timestamp, formatted here with the app's
		// birthday format.
		assertEquals("2000-01-02", Constants.birthdaySdf.format(me().get("birthday").asLong()));
		// scrolled down and back, the rows are bound again to reused holders
		RecyclerView rows = (RecyclerView) profile.findViewById(R.id.proflileList);
		// With the h320dp screen height, scrolling to row 6 and back makes the rows bind again,
		// and gender must still show the saved value.
		rows.scrollToPosition(6);
		idle(100);
		rows.scrollToPosition(0);
		idle(100);
		assertEquals("女", rowText(R.id.idProfileItemGender));
	}

	private Intent pickAvatar(int source, String action) {
		if (profile == null)
			openProfile();
		((View) profile.findViewById(R.id.ivAvatar).getParent()).performClick();
		ShadowDialog.getLatestDialog().findViewById(source).performClick();
		waitFor(() -> shadowOf(profile).peekNextStartedActivityForResult() != null);
		Intent intent = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(action, intent.getAction());
		return intent;
	}

	@Test
	public void avatarFromCameraOrGalleryIsCroppedUploadedAndShown() throws Exception {
		mediaScan();
		Intent gallery = pickAvatar(R.id.gallary, Intent.ACTION_PICK);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		// The picked gallery image goes straight into the next request as its data.
		assertEquals(picked, shadowOf(profile).getNextStartedActivityForResult().intent.getData());

		Intent camera = pickAvatar(R.id.camera, MediaStore.ACTION_IMAGE_CAPTURE);
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera is told to write its shot to a file URI, which is what gets cropped later.
		assertEquals("file", shot.getScheme());
		// a camera app that answers with an intent that holds no picture
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
		// Even though the camera's answer has no data, the crop still gets the file the camera was
		// told to write.
		assertEquals("com.android.camera.action.CROP " + shot, crop.getAction() + " " + crop.getData());
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A 300x300 JPEG is written to the crop output so there is a real file to upload.
		ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
		ImageView shown = (ImageView) profile.findViewById(R.id.ivAvatar);
		waitFor(() -> shown.getDrawable() instanceof CircleBitmapDisplayer.CircleDrawable, 100);
		// After the upload, the avatar shows as a circle drawable and the server's urlName starts
		// with "up".
		assertTrue(me().get("urlName").asText().startsWith("up"));
	}

	@Test
	@Config(qualifiers = "h640dp")
	public void logoutClearsTheTokenAndLoginResetsTheSession() {
		RecyclerView rows = (RecyclerView) openProfile();
		// The h640dp height lets the logout row at position 6 be laid out; its first child is the
		// logout control.
		View logout = ((ViewGroup) rows.findViewHolderForAdapterPosition(6).itemView).getChildAt(0);
		Intent login = click(profile, logout, LoginActivity.class);
		// Logout clears the token both in memory and in shared preferences.
		assertNull(Constants.TOKEN_ID);
		assertEquals("", SharedPreferencesUtil.get("tokenId", ""));
		// Creating the login screen clears the stored user info and user id.
		Robolectric.buildActivity(LoginActivity.class, login).create();
		assertNull(Constants.myUserInfo);
		assertNull(Constants.USER_ID);
	}
}
