package me.thisone.app.ui.fragment;

import com.umeng.analytics.MobclickAgent;

/**
 * Fragment with page analytics: a page runs while the fragment is resumed and not hidden.
 */
public abstract class UmengStatisticFragment extends BasicFragment {

	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden()) {
			MobclickAgent.onPageStart(getClass().getSimpleName());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (!isHidden()) {
			MobclickAgent.onPageEnd(getClass().getSimpleName());
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (isResumed()) {
			if (hidden) {
				MobclickAgent.onPageEnd(getClass().getSimpleName());
			} else {
				MobclickAgent.onPageStart(getClass().getSimpleName());
			}
		}
	}
}
