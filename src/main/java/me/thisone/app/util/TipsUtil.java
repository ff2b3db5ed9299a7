/*
 * Shows a custom Toast centered vertically and keeps a weak reference to the most recent one so it
 * can be cancelled. When a delayed message arrives, a static Handler cancels whichever toast is
 * current. The timed showTips uses this to end a tip before its normal duration.
 */
package me.thisone.app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import me.thisone.app.R;

public class TipsUtil {
    /**
     * The reference is weak, so holding it does not keep the Toast or its view in memory.
     */
    public static WeakReference<Toast> previousToast = null;
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            cancelTips();
        }
    };

    //let Toast show on the center of screen
    public static void showTips(Context context, String text) {
        // Cancelling the previous toast makes the new one appear at once instead of waiting for
        // the old one to finish.
        cancelTips(); //avoid waiting

        //custom Toast view
        View layout = LayoutInflater.from(context).inflate(R.layout.toast_normal, null);
        TextView toastText = (TextView) layout.findViewById(R.id.tvToastText);
        toastText.setText(text);

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);

        previousToast = new WeakReference<>(toast);
        toast.show();
    }

    //show for appoint duration in milliseconds
    public static void showTips(Context context, String text, long duration) {
        showTips(context, text);
        // When the message fires it cancels whichever toast is current then, which may be a later
        // tip. A duration longer than LENGTH_SHORT does not extend the display.
        handler.sendMessageDelayed(new Message(), duration);
    }

    //cancel Toast event
    public static void cancelTips() {
        // This is a no-op when no toast has been shown or when the last one has already been
        // collected.
        if(previousToast != null) {
            Toast toast = previousToast.get();
            if(toast != null) {

                toast.cancel();
            }
        }
    }
}
