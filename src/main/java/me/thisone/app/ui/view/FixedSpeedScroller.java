package me.thisone.app.ui.view;

import android.content.Context;
import android.widget.Scroller;

/**
 * A Scroller whose every scroll lasts the same duration, whatever the pager asks for.
 */
public class FixedSpeedScroller extends Scroller {
    private final int duration;

    public FixedSpeedScroller(Context context, int duration) {
        super(context);
        this.duration = duration;
    }

    /**
     * Both overloads pin the duration. Without this one, the four-argument call would use
     * Scroller's default duration.
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
        super.startScroll(startX, startY, dx, dy, duration);
    }
}
