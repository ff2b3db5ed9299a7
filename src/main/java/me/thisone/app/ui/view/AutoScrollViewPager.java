/*
 * A main-looper Handler runs scrollTask each interval, and each run advances one page with
 * animation and reposts itself. startAutoScroll removes any pending run first, so repeated starts
 * never stack.
 */
package me.thisone.app.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that moves to the next page every interval while auto scroll is on.
 */
public class AutoScrollViewPager extends ViewPager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Defaults to 0, which reposts without delay, so setInterval should be called before
     * startAutoScroll.
     */
    private long interval;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            setCurrentItem(getCurrentItem() + 1, true);
            // Self-rescheduling keeps the pager scrolling until stopAutoScroll removes the pending
            // run.
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void startAutoScroll() {
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, interval);
    }

    public void stopAutoScroll() {
        handler.removeCallbacks(scrollTask);
    }
}
