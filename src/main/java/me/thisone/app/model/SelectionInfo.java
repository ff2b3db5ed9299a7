/*
 * One voting option: an id, an image located by urlPath and urlName, and vote and comment counts.
 * The image getters pass both path parts to UrlUtil and return whatever it builds. addVote raises
 * the count in place, which is how ArticleInfo.addChoice records a vote.
 */
package me.thisone.app.model;

import java.io.Serializable;

import me.thisone.app.util.UrlUtil;

public class SelectionInfo implements Serializable {
	private String urlPath;
	private String urlName;
	private int voteCount;
	private String id;
	private int commentCount;

    public SelectionInfo() {}

    public SelectionInfo(String id, String urlPath, String urlName, int voteCount, int commentCount) {
        this.id = id;
        this.urlPath = urlPath;
        this.urlName = urlName;
        this.voteCount = voteCount;
        this.commentCount = commentCount;
    }

    /**
     * Leaves id null and commentCount at 0.
     */
    public SelectionInfo(String urlPath, String urlName, int voteCount) {
        this.urlPath = urlPath;
        this.urlName = urlName;
        this.voteCount = voteCount;
    }

	public String getUrlPath() {
		return urlPath;
	}
	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}
	public String getUrlName() {
		return urlName;
	}

    public String getImageUrl() {
        return UrlUtil.getImageFullUrl(urlPath, urlName);
    }

    public String getSmallImageUrl() {
        return UrlUtil.getImageSmallUrl(urlPath, urlName);
    }

    public void setUrlName(String urlName) {
		this.urlName = urlName;
	}
	public int getVoteCount() {
		return voteCount;
	}
	public void setVoteCount(int voteCount) {
		this.voteCount = voteCount;
	}
	public int getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

    /**
     * Changes this instance, so every holder of the same object sees the new count.
     */
    public void addVote() {
        voteCount++;
    }
}
