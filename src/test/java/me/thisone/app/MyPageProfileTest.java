package me.thisone.app;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import me.thisone.app.adapter.MeAdapter;
import me.thisone.app.stub.StubServer;
import me.thisone.app.ui.activity.MainTabActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MyPageProfileTest extends AppTest {

	@Test
	public void explore() {
		signIn("token-u1", "u1");
		for (int i = 0; i < 55; i++)
			StubServer.call("/articles/create?token=token-u1&title=t" + i + "&pic_one_url=" + StubServer.BASE + "/images/red.png&pic_two_url=" + StubServer.BASE + "/images/blue.png");
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().visible().get();
		main.findViewById(R.id.btnTabMe).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Fragment me = main.getSupportFragmentManager().findFragmentByTag("3");
		UltimateRecyclerView urv = (UltimateRecyclerView) me.getView().findViewById(R.id.rvMyThemeList);
		MeAdapter adapter = (MeAdapter) urv.getAdapter();
		waitFor(() -> adapter.getAdapterItemCount() > 0, 100);
		System.out.println("EXPLORE count " + adapter.getAdapterItemCount() + " changed " + adapter.isLoadMoreChanged + " children " + urv.mRecyclerView.getChildCount());
		urv.mRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
		waitFor(() -> adapter.getAdapterItemCount() > 50, 100);
		System.out.println("EXPLORE count " + adapter.getAdapterItemCount() + " changed " + adapter.isLoadMoreChanged);
		System.out.println("EXPLORE name " + ((TextView) me.getView().findViewById(R.id.tvUserName)));
	}
}
