/*
 * Typed server response whose payload is a DailyArticleListResult.
 */
package me.thisone.app.model.networks;

public class DailyArticleListResponse extends BaseResponse<DailyArticleListResult> {
}
