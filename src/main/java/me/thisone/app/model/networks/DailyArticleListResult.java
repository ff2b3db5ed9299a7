/*
 * Carries one server page of daily articles: the ArticleInfo list and the total count. It also
 * holds the current and next update timestamps with their type codes, and a share URL and image
 * URL for the final page. Every field goes through plain accessors with no checks, and getList
 * returns the stored list itself.
 */
package me.thisone.app.model.networks;

import java.util.List;

import me.thisone.app.model.ArticleInfo;

public class DailyArticleListResult {

	/**
	 * Two type codes are declared here. The int setters below accept any value and do not check it
	 * against them.
	 */
	public static final int DAILY = 0;
	public static final int NIGHTLY = 1;
	
	private String finalPageShareUrl;
	private List<ArticleInfo> list;
	private int totalCount;
	/**
	 * Timestamps are stored and returned exactly as given, with no unit or time-zone conversion.
	 */
	private long updateTimeStamp;
	private long nextUpdateTimeStamp;
	private int updateTimeType;
	private int nextUpdateType;
	private String finalPageImageUrl;

    public String getFinalPageShareUrl() {
        return finalPageShareUrl;
    }

    public void setFinalPageShareUrl(String finalPageShareUrl) {
        this.finalPageShareUrl = finalPageShareUrl;
    }

    public int getUpdateTimeType() {
		return updateTimeType;
	}

	public void setUpdateTimeType(int updateTimeType) {
		this.updateTimeType = updateTimeType;
	}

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

	public int getNextUpdateType() {
		return nextUpdateType;
	}

	public void setNextUpdateType(int nextUpdateType) {
		this.nextUpdateType = nextUpdateType;
	}

	public String getFinalPageImageUrl() {
		return finalPageImageUrl;
	}

	public void setFinalPageImageUrl(String finalPageImageUrl) {
		this.finalPageImageUrl = finalPageImageUrl;
	}
	
	
}
