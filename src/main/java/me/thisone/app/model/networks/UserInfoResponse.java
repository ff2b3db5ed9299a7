/*
 * Typed server response whose payload is one UserInfo profile.
 */
package me.thisone.app.model.networks;

import me.thisone.app.model.UserInfo;

public class UserInfoResponse extends BaseResponse<UserInfo> {
}
