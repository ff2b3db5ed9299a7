/*
 * Typed server response whose payload is an ArticleListResult page.
 */
package me.thisone.app.model.networks;

public class ArticleListResponse extends BaseResponse<ArticleListResult> {
}
