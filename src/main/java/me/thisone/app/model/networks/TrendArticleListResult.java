/*
 * Carries one page of trend articles: the ArticleInfo list, a total count, and the current and
 * next update timestamps. All four go through accessors with no checks. These are the same first
 * four fields as DailyArticleListResult, without the type codes or final-page URLs.
 */
package me.thisone.app.model.networks;

import java.util.List;

import me.thisone.app.model.ArticleInfo;

public class TrendArticleListResult {

	private List<ArticleInfo> list;
	private int totalCount;
	private long updateTimeStamp;
	private long nextUpdateTimeStamp;
	public List<ArticleInfo> getList() {
		return list;
	}
	public void setList(List<ArticleInfo> list) {
		this.list = list;
	}
	public int getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	public long getUpdateTimeStamp() {
		return updateTimeStamp;
	}
	public void setUpdateTimeStamp(long updateTimeStamp) {
		this.updateTimeStamp = updateTimeStamp;
	}
	public long getNextUpdateTimeStamp() {
		return nextUpdateTimeStamp;
	}
	public void setNextUpdateTimeStamp(long nextUpdateTimeStamp) {
		this.nextUpdateTimeStamp = nextUpdateTimeStamp;
	}
	
	
}
