package me.thisone.app.model.networks;

import java.util.List;

/**
 * One page of a cursor list; id and time are the cursor for the next page.
 */
public class CursorResult<T> {
	/**
	 * Only this page's items.
	 */
	private List<T> list;
	private String id;
	private long time;
	/**
	 * When false there is no further page to ask for with this id and time.
	 */
	private boolean hasNext;

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public boolean isHasNext() {
		return hasNext;
	}

	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}
}
