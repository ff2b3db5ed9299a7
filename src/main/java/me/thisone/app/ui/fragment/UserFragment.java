/*
 * Concrete profile fragment; setUser must supply the shown user before the view is created.
 */
package me.thisone.app.ui.fragment;

import android.util.Log;

import me.thisone.app.model.UserInfo;

public class UserFragment extends UserBaseFragment {

	public static final String TAG = UserFragment.class.getSimpleName();

	public void setUser(UserInfo user) {
		this.user = user;
		Log.d(TAG, user.toString());
	}
	
}
