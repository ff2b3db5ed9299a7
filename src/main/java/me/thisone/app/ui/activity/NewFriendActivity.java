/*
 * Fills in the hooks of its parent user-list activity: a fixed layout, a fixed toolbar title and a
 * list URL built from startId, since_id and count, with no empty-list tip.
 */
package me.thisone.app.ui.activity;

import me.thisone.app.R;
import me.thisone.app.util.UrlUtil;

public class NewFriendActivity extends UserListBaseActivity {
	@Override
	public int getLayoutResource() {
		return R.layout.activity_interest;
	}

	@Override
	public String getUrl(String startId, long since_id, int count) {
		return UrlUtil.getNewFriendUrl(startId, since_id, count);
	}

	@Override
	public String getToolbarTitle() {
		return "新的朋友";
	}

	@Override
	protected String noUserTips() {
		return null;
	}
}
