/*
 * Drives the article publishing screen through camera and gallery picks, a pinch and a drag on the
 * second image, and the completion button, then reads the result back from the stub server's
 * article list. Other cases check the order of the input checks, and that a failed upload leaves
 * the screen open for a second try. Picks answer the screen's own for-result requests, and
 * gestures are hand-built MotionEvents whose times come from the shared time field.
 */
package me.thisone.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import me.thisone.app.stub.StubServer;
import me.thisone.app.ui.activity.MainTabActivity;
import me.thisone.app.ui.activity.PublishArticleActivity;
import me.thisone.app.ui.view.ClipZoomImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PublishTest extends AppTest {
	/**
	 * The signed-in user's article list on the stub server; the tests read its first entry and its
	 * completeCount.
	 */
	private static final String PAGE = "/articles/user/cursor?token=token-u1&user_id=u1";
	/**
	 * Event time for touch, moved on 20 ms per event so that a gesture's events carry rising
	 * times.
	 */
	private long time;

	private static PublishArticleActivity open(Intent intent) {
		mediaScan();
		// visible() attaches the window so views get measured; the zoom test needs the image
		// view's width and height.
		return Robolectric.buildActivity(PublishArticleActivity.class, intent).setup().visible().get();
	}

	/** Picks an image by camera (written to the asked-for file, answered with an intent that holds no picture) or gallery (a file URI handed back). */
	private static ClipZoomImageView pick(Activity a, int add, int source, int view, String format) throws IOException {
		a.findViewById(add).performClick();
		ShadowDialog.getLatestDialog().findViewById(source).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
		// The request's action tells the source. A camera request names the file it wants written
		// through EXTRA_OUTPUT, while a gallery pick gets a file made here in the cache directory
		// with the format as its extension.
		boolean camera = MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction());
		File file = camera ? new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
				: new File(a.getCacheDir(), "pick." + format);
		// ImageIO picks its encoder from the format name, so slot one gets a JPEG and slot two a
		// PNG, both 200 by 300 pixels.
		ImageIO.write(new BufferedImage(200, 300, BufferedImage.TYPE_INT_RGB), format, file);
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, camera ? new Intent() : new Intent().setData(Uri.fromFile(file)));
		ClipZoomImageView v = (ClipZoomImageView) a.findViewById(view);
		waitFor(() -> v.getDrawable() != null);
		return v;
	}

	private static ClipZoomImageView pickBoth(Activity a) throws IOException {
		pick(a, R.id.ivAddOne, R.id.camera, R.id.ivPublishImgOne, "jpg");
		return pick(a, R.id.ivAddTwo, R.id.gallary, R.id.ivPublishImgTwo, "png");
	}

	private static void done(Activity a, String title) {
		((EditText) a.findViewById(R.id.etNewTitle)).setText(title);
		a.findViewById(R.id.btnCompleted).performClick();
	}

	private void touch(View v, int action, float... xy) {
		// xy holds x,y pairs, one per pointer, with ids 0, 1 and so on. Four values give two
		// pointers, and a lone trailing value is ignored.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		v.dispatchTouchEvent(MotionEvent.obtain(0, time += 20, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private static float[] matrix(ClipZoomImageView v) {
		float[] m = new float[9];
		v.getImageMatrix().getValues(m);
		return m;
	}

	@Test
	public void publishButtonPicksZoomsUploadsAndCreatesTheArticle() throws IOException {
		signIn("token-u1", "u1");
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.mainTabPublish).performClick();
		PublishArticleActivity a = open(shadowOf(main).getNextStartedActivity());
		ClipZoomImageView two = pickBoth(a);

		float cx = two.getWidth() / 2f, cy = two.getHeight() / 2f, scale = matrix(two)[Matrix.MSCALE_X];
		touch(two, MotionEvent.ACTION_DOWN, cx - 60, cy - 60);
		// Pointer index 1 goes into the action's index bits, so this is the second finger going
		// down.
		touch(two, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx - 60, cy - 60, cx + 60, cy + 60);
		// The fingers start 120 px apart on each axis, about 170 on the diagonal, then move to 160
		// (about 226) and 240 (about 339), a twofold spread. The check only asks for more than 1.3
		// times the first scale.
		touch(two, MotionEvent.ACTION_MOVE, cx - 80, cy - 80, cx + 80, cy + 80);
		touch(two, MotionEvent.ACTION_MOVE, cx - 120, cy - 120, cx + 120, cy + 120);
		touch(two, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx - 120, cy - 120, cx + 120, cy + 120);
		touch(two, MotionEvent.ACTION_UP, cx - 120, cy - 120);
		assertTrue(matrix(two)[Matrix.MSCALE_X] > scale * 1.3f);
		float x = matrix(two)[Matrix.MTRANS_X];
		// A one-finger drag of 10 px must move the horizontal translation by exactly 10, within
		// 0.01.
		touch(two, MotionEvent.ACTION_DOWN, cx, cy);
		touch(two, MotionEvent.ACTION_MOVE, cx + 10, cy);
		touch(two, MotionEvent.ACTION_UP, cx + 10, cy);
		assertEquals(x + 10, matrix(two)[Matrix.MTRANS_X], 0.01f);

		done(a, "猫还是狗");
		// The counter shows the characters left: 30 minus the four in this title gives 26, and the
		// 31-character title in the next test gives -1.
		assertEquals("26", ((TextView) a.findViewById(R.id.tvTextCount)).getText().toString());
		waitFor(a::isFinishing);
		assertEquals("发布成功", tip());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		JsonNode article = StubServer.call(PAGE).get("result").get("list").get(0);
		assertEquals("猫还是狗", article.get("title").asText());
		// Both image names must start with up, which the test takes as a sign that both pictures
		// were uploaded.
		assertTrue(article.get("selectionOne").get("urlName").asText().startsWith("up"));
		assertTrue(article.get("selectionTwo").get("urlName").asText().startsWith("up"));
	}

	@Test
	public void checksImagesThenBlankTitleThenLength() throws IOException {
		signIn("token-u1", "u1");
		PublishArticleActivity a = open(null);
		String tooLong = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一";
		// No images have been picked yet, so the image check wins over the too-long title.
		done(a, tooLong);
		assertEquals("图片不能为空", tip());
		pickBoth(a);
		// The title is 31 spaces, so the blank check comes before the length check.
		done(a, tooLong.replaceAll(".", " "));
		assertEquals("题目不能为空", tip());
		done(a, tooLong);
		assertEquals("字数过长", tip());
		TextView count = (TextView) a.findViewById(R.id.tvTextCount);
		assertEquals("-1", count.getText().toString());
		// Over the limit the count turns colour c3; one character fewer, exactly 30, brings back
		// c8.
		assertEquals(a.getColor(R.color.thisone_c3), count.getCurrentTextColor());
		((EditText) a.findViewById(R.id.etNewTitle)).setText(tooLong.substring(1));
		assertEquals(a.getColor(R.color.thisone_c8), count.getCurrentTextColor());
		assertFalse(a.isFinishing());
		// The stub server still reports a completeCount of 1, so none of the refused attempts
		// published.
		assertEquals(1, StubServer.call(PAGE).get("result").get("completeCount").asInt());
	}

	@Test
	public void uploadErrorTipsAndTheButtonWorksAgain() throws Exception {
		signIn("token-u1", "u1");
		PublishArticleActivity a = open(null);
		pickBoth(a);
		// offline returns what the block returns; nothing is needed here, so the block gives null
		// after waiting for the error tip.
		offline(() -> {
			done(a, "猫还是狗");
			waitFor(() -> tip() != null);
			return null;
		});
		assertEquals("上传图片失败", tip());
		assertFalse(a.isFinishing());
		// The button must work again after the failure; back online, the same images and title
		// publish.
		a.findViewById(R.id.btnCompleted).performClick();
		waitFor(a::isFinishing);
		assertEquals("猫还是狗", StubServer.call(PAGE).get("result").get("list").get(0).get("title").asText());
	}
}
