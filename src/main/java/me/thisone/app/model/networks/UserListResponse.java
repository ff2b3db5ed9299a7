/*
 * Typed server response whose payload is a CursorResult page of users.
 */
package me.thisone.app.model.networks;

import me.thisone.app.model.UserInfo;

public class UserListResponse extends BaseResponse<CursorResult<UserInfo>> {
}
