/*
 * Walks the app's opening path as a user would: the launcher activity; the next screen, where the
 * dialog shown is closed by its negative button; the sign-in button; and then the main screen's
 * daily list. next() hands each started intent to a freshly built activity, and show() prints
 * every screen it reaches. The daily list is then stepped through page by page, printing each
 * article's number, topic and favour count.
 */
package me.thisone.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;
import me.thisone.app.ui.activity.StartupActivity;
import me.thisone.app.ui.fragment.DailyPageFragment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (mvn test -Dtest=Launcher): runs the app from its launcher activity with the server
 * stand-in, follows the screens it opens and prints what each shows. Kept out of the normal test run.
 */
public class Launcher extends AppTest {

	@Test
	public void start() throws Exception {
		// Counts this client app as installed before any screen checks for it.
		install("com.tencent.mm");
		System.out.println("== application " + RuntimeEnvironment.getApplication().getClass().getSimpleName());
		ActivityController<?> startup = Robolectric.buildActivity(StartupActivity.class).setup().visible();
		show(startup.get().getClass().getSimpleName(), startup.get().getWindow().getDecorView());
		// The 500 ms clock steps let work posted with a delay run before the next screen is
		// started.
		ActivityController<?> login = next(startup);
		Dialog update = ShadowDialog.getLatestDialog();
		show("dialog", update.getWindow().getDecorView());
		update.findViewById(R.id.customDialogNegative).performClick();
		login.get().findViewById(R.id.btnWeixinLogin).performClick();
		Activity main = next(login).get();
		DailyPageFragment daily = (DailyPageFragment) ((android.support.v4.app.FragmentActivity) main)
				.getSupportFragmentManager().findFragmentByTag("0");
		waitFor(() -> daily.getArticles() != null && !daily.getArticles().isEmpty());
		System.out.println("== daily list");
		VerticalViewPager pager = daily.getViewPager();
		for (int i = 0; i < daily.getArticles().size(); i++) {
			pager.setCurrentItem(i, false);
			// One looper round lays the pager out at page i. Several pages stay as children, so
			// the one whose number starts with "i+1/" is picked; for example "1/" for i = 0, which
			// "11/" does not match.
			waitFor(() -> true);
			for (int c = 0; c < pager.getChildCount(); c++) {
				View page = pager.getChildAt(c);
				TextView num = (TextView) page.findViewById(R.id.tvTopicNum);
				if (num != null && num.getText().toString().startsWith((i + 1) + "/")) {
					System.out.println("  " + num.getText() + "  " + text(page, R.id.tvTopic) + "  " + text(page, R.id.tvFavorNum));
				}
			}
		}
	}

	/** Waits for the activity that `from` starts, opens it as the host does, and prints it. */
	@SuppressWarnings("unchecked")
	private static ActivityController<?> next(ActivityController<?> from) throws Exception {
		waitFor(() -> shadowOf(from.get()).peekNextStartedActivity() != null, 500);
		Intent intent = shadowOf(from.get()).getNextStartedActivity();
		// Pause, build the new activity, then stop the old one: the order Android itself uses when
		// one activity opens another.
		from.pause();
		ActivityController<?> to = Robolectric.buildActivity(
				(Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().visible();
		from.stop();
		show(to.get().getClass().getSimpleName(), to.get().getWindow().getDecorView());
		return to;
	}

	/** Prints the screen's name, toolbar title and visible texts. */
	private static void show(String screen, View root) {
		View title = root.findViewById(R.id.tvToolbarTitle);
		// The toolbar title is printed only when some of it is on screen.
		System.out.println("== " + screen + (title != null && title.getGlobalVisibleRect(new Rect()) ? " [" + ((TextView) title).getText() + "]" : ""));
		List<String> texts = new ArrayList<>();
		collect(root, texts);
		System.out.println("   " + texts);
	}

	private static void collect(View v, List<String> texts) {
		// Walks depth-first in child order, keeping only texts that are on screen and not empty.
		if (v instanceof TextView && v.getGlobalVisibleRect(new Rect()) && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}
