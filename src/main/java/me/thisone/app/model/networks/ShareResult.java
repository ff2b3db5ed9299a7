/*
 * Holds the two strings a share needs, a page URL and a thumbnail URL, through plain getters and
 * setters with no checks.
 */
package me.thisone.app.model.networks;

public class ShareResult {
	private String sharePageUrl;
	private String thumbnailUrl;
	public String getSharePageUrl() {
		return sharePageUrl;
	}
	public void setSharePageUrl(String sharePageUrl) {
		this.sharePageUrl = sharePageUrl;
	}
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
}
