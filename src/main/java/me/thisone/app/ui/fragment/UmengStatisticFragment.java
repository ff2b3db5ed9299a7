package me.thisone.app.ui.fragment;

import com.umeng.analytics.MobclickAgent;

/**
 * Fragment with page analytics: a page runs while the fragment is resumed.
 */
public abstract class UmengStatisticFragment extends BasicFragment {

	@Override
	public void onResume() {
		super.onResume();
		// Named after the concrete fragment class; session tracking is left to the host activity.
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}
}
