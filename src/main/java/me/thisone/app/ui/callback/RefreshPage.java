/*
 * Callback that asks the implementer to refresh its page.
 */
package me.thisone.app.ui.callback;

public interface RefreshPage {
	void refresh();
}
