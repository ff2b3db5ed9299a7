/*
 * Typed server response whose payload is a ShareResult.
 */
package me.thisone.app.model.networks;

public class ShareResponse extends BaseResponse<ShareResult> {
}
