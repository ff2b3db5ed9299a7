package me.thisone.app.model.networks;

import me.thisone.app.model.ArticleInfo;

/**
 * A page of articles with the total count of the whole list.
 */
public class ArticleListResult extends CursorResult<ArticleInfo> {
	/**
	 * Counts the whole list, so it can exceed getList().size(), which holds only this page.
	 */
	private int completeCount;

	public int getCompleteCount() {
		return completeCount;
	}

	public void setCompleteCount(int completeCount) {
		this.completeCount = completeCount;
	}
}
