/*
 * Callback that hides the red dot identified by an integer key.
 */
package me.thisone.app.ui.callback;

public interface DismissRedDotListener {

	void dismissRedDot(int key);

}
