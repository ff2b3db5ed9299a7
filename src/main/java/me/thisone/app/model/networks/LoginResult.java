/*
 * Bean holding the token and the UserInfo from a login answer, each read and written through a
 * plain accessor pair.
 */
package me.thisone.app.model.networks;

import me.thisone.app.model.UserInfo;

/**
 * The app's own token and the signed-in user.
 */
public class LoginResult {
	private String token;
	private UserInfo userInfo;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
