/*
 * Typed server response whose payload is a VersionCheckResult.
 */
package me.thisone.app.model.networks;

public class VersionCheckResponse extends BaseResponse<VersionCheckResult> {
}
