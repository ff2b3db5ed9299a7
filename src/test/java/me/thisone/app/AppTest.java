package me.thisone.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import me.thisone.app.common.Constants;
import me.thisone.app.stub.StubServer;
import me.thisone.app.util.SharedPreferencesUtil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the server stand-in runs, its state and the in-memory session are reset
 * before each test, and waitFor runs the main looper until the app's requests have come back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * The server starts once per class, and its state is reset before each test.
	 */
	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@Before
	public void resetState() {
		StubServer.reset();
		// These are static and outlive a test in the same JVM. Without this reset, one test's
		// sign-in would leak into the next.
		Constants.TOKEN_ID = null;
		Constants.USER_ID = null;
		Constants.myUserInfo = null;
		Constants.logined = false;
	}

	/** Stores a token the way a sign-in does, and the user it belongs to. */
	protected static void signIn(String token, String userId) {
		SharedPreferencesUtil.write("tokenId", token);
		Constants.TOKEN_ID = token;
		SharedPreferencesUtil.saveUserInfo(me.thisone.app.util.Jackson.fromJsonString(
				StubServer.call("/users/show?token=" + token + "&user_id=" + userId).get("result").toString(),
				me.thisone.app.model.UserInfo.class));
	}

	/** Runs the main looper, without moving its clock, until the condition holds (10 s at most). */
	protected static void waitFor(BooleanSupplier condition) {
		// A step of 0 never moves the looper's clock, so delayed tasks stay pending.
		waitFor(condition, 0);
	}

	/** As waitFor, moving the main looper's clock on by stepMillis each round. */
	protected static void waitFor(BooleanSupplier condition, long stepMillis) {
		// The 10 s deadline is wall-clock time, not the looper's clock.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The looper runs before each check, so work the app has posted counts on the first
			// round.
			idle(stepMillis);
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("condition not met within 10 s", System.currentTimeMillis() < end);
			try {
				// The sleep gives request threads time to deliver their results to the looper.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main looper's due tasks, its clock moved on by millis. */
	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The latest toast's text, or null. */
	protected static String tip() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : text(toast.getView(), R.id.tvToastText);
	}

	/** Makes a client app (e.g. com.tencent.mm) count as installed. */
	protected static void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Adds n articles by the token's user; returns the last one's id. */
	protected static String addArticles(String token, int n) {
		String pic = StubServer.BASE + "/images/red.png", id = null;
		for (int i = 0; i < n; i++)
			id = StubServer.call("/articles/create?token=" + token + "&title=t" + i + "&pic_one_url=" + pic + "&pic_two_url=" + pic)
					.get("result").get("id").asText();
		return id;
	}

	/** Calls during (which should wait there for the failures) with requests sent to a proxy that refuses them. */
	protected static <T> T offline(Callable<T> during) throws Exception {
		// Nothing listens on port 1 of the loopback, so every connection is refused.
		return viaProxy(1, during);
	}

	/** As offline, but a proxy answers every request with a page that is no JSON, as a captive portal does. */
	protected static <T> T garbled(Callable<T> during) throws Exception {
		// Port 0 takes any free port, and a backlog of 0 takes the system default.
		HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		portal.createContext("/", ex -> {
			byte[] page = "<html>sign in</html>".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		portal.start();
		try {
			return viaProxy(portal.getAddress().getPort(), during);
		} finally {
			portal.stop(0);
		}
	}

	private static <T> T viaProxy(int port, Callable<T> during) throws Exception {
		// These are JVM-wide properties that affect only plain http requests made while they are
		// set.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		try {
			return during.call();
		} finally {
			// The properties are cleared in finally, so later code connects directly even if
			// during throws.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	/** Registers MediaScan as the media provider. */
	protected static void mediaScan() {
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
	}

	/** The media scan Android runs on a camera intent's file URI (absent here): hands the file URI back. */
	public static class MediaScan extends ContentProvider {
		/**
		 * path carries the call's arg and is taken as a file path.
		 */
		public Bundle call(String method, String path, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return b;
		}
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}
}
