/*
 * Typed server response whose payload lists several UploadReply entries.
 */
package me.thisone.app.model.networks;

public class UploadImgListResponse extends BaseResponse<UploadImgListResult> {
}
