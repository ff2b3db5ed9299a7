package me.thisone.app.ui.view;

import android.widget.TextView;

/**
 * Joins a ring and its label: the ring shows the progress, the label "N%". The "progress"
 * property can be animated.
 */
public class CircleProgressBar {
    private final ColorfulRingProgressView ring;
    private final TextView label;
    private int progress;

    public CircleProgressBar(ColorfulRingProgressView ring, TextView label) {
        this.ring = ring;
        this.label = label;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        ring.setPercent(progress);
        label.setText(progress + "%");
    }
}
