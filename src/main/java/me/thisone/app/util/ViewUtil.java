/*
 * Small view helpers: sizing a status-bar placeholder, reading the screen width in pixels, hiding
 * the soft keyboard and converting pixels to dp.
 */
package me.thisone.app.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class ViewUtil {

    /**
     * The stub stands in for the status bar: it takes the bar's height when the window draws under
     * a translucent status bar, and is hidden otherwise.
     */
    public static void hideStatusView(View statusView, Context context) {
        // Only an Activity has a window whose flags can be read, so any other Context is treated
        // as having no translucent status bar.
        if (context instanceof Activity && (((Activity) context).getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
            int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            // The view must already have layout params, which means it has been inflated into a
            // parent.
            statusView.getLayoutParams().height = context.getResources().getDimensionPixelSize(id);
        } else {
            statusView.setVisibility(View.GONE);
        }
    }

    public static int getWindowsWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void hideInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static float convertPxToDp(Context context, int px) {
        // For example, 300 px at density 2.0 gives 150 dp.
        return px / context.getResources().getDisplayMetrics().density;
    }
}
