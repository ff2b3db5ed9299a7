/*
 * Typed server response whose payload is the LoginResult of a login.
 */
package me.thisone.app.model.networks;

public class LoginResponse extends BaseResponse<LoginResult> {
}
