package me.thisone.app.model.networks;

import java.util.List;

/**
 * The uploaded images, in the order they were sent.
 */
public class UploadImgListResult {
	/**
	 * Reported by the server; the list's index i matches the i-th image sent.
	 */
	private int totalCount;
	private List<UploadReply> list;

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public List<UploadReply> getList() {
		return list;
	}

	public void setList(List<UploadReply> list) {
		this.list = list;
	}
}
