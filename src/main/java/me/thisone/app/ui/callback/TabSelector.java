package me.thisone.app.ui.callback;

/** 
* This interface defines the callback for changing the selected tab.
*/
public interface TabSelector {

	/**
	 * Selects tab i and tells the implementer whether its red dot should show.
	 */
	void setSelect(int i, boolean isRedDotShow);
}
