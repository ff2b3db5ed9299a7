package me.thisone.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import me.thisone.app.model.UserInfo;
import me.thisone.app.stub.StubServer;
import me.thisone.app.ui.activity.FansActivity;
import me.thisone.app.ui.activity.OtherUserArticleListActivity;
import me.thisone.app.util.Jackson;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class OtherUserAndListsTest extends AppTest {

	private static UserInfo user(String id) {
		return Jackson.fromJsonString(StubServer.call("/users/show?token=token-u1&user_id=" + id).get("result").toString(), UserInfo.class);
	}

	private static <T extends Activity> T open(Class<T> cls, UserInfo u) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		if (u != null) intent.putExtra("INTENT_KEY_USER", u);
		return Robolectric.buildActivity(cls, intent).setup().visible().get();
	}

	private static RecyclerView list(Activity a, int id) {
		return ((UltimateRecyclerView) a.findViewById(id)).mRecyclerView;
	}

	@Test
	public void explore() {
		signIn("token-u1", "u1");
		OtherUserArticleListActivity a = open(OtherUserArticleListActivity.class, user("u2"));
		RecyclerView rv = list(a, R.id.rvMyThemeList);
		waitFor(() -> rv.getAdapter().getItemCount() > 2, 100);
		System.out.println("COUNT " + rv.getAdapter().getItemCount() + " children " + rv.getChildCount());
		FansActivity f = open(FansActivity.class, user("u2"));
		RecyclerView fr = list(f, R.id.rvMyFansList);
		waitFor(() -> fr.getAdapter().getItemCount() > 2, 100);
		System.out.println("FANS " + fr.getAdapter().getItemCount() + " children " + fr.getChildCount());
	}
}
