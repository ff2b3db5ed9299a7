/*
 * Checks that the test runner starts the app's own application class. With no stored token, the
 * launcher must show its layout and route to the login screen with the offered update URL.
 */
package me.thisone.app;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import me.thisone.app.ui.activity.LoginActivity;
import me.thisone.app.ui.activity.MissCaoApplication;
import me.thisone.app.ui.activity.StartupActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartupTest extends AppTest {

	@Test
	public void launcherStartsUnderTheApplicationAndRoutesToLogin() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MissCaoApplication);
		StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
		assertNotNull(activity.findViewById(R.id.container));
		// Routing comes only after the splash, so the test waits, with a bound of 500, for the
		// first started activity.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 500);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// the stand-in offers version 2, the manifest is version 1
		assertEquals("http://api.example/app/release/app-2.apk", next.getStringExtra("INTENT_KEY_NEW_APP_URL"));
	}
}
