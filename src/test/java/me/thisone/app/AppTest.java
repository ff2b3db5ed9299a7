package me.thisone.app;

import android.os.Looper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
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

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@Before
	public void resetState() {
		StubServer.reset();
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
		waitFor(condition, 0);
	}

	/** As waitFor, moving the main looper's clock on by stepMillis each round. */
	protected static void waitFor(BooleanSupplier condition, long stepMillis) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("condition not met within 10 s", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
