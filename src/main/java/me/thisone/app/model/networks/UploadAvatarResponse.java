/*
 * Typed server response whose payload is a single UploadReply.
 */
package me.thisone.app.model.networks;

public class UploadAvatarResponse extends BaseResponse<UploadReply> {
}
