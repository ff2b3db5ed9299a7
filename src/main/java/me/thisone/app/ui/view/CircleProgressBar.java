package me.thisone.app.ui.view;

import android.widget.TextView;

/**
 * Joins a ring and its label: the ring shows the progress, the label "N%".
 */
public class CircleProgressBar {
    private final ColorfulRingProgressView ring;
    private final TextView label;

    public CircleProgressBar(ColorfulRingProgressView ring, TextView label) {
        this.ring = ring;
        this.label = label;
    }

    /**
     * Expects 0 to 100; the same value drives the ring and the label, e.g. 42 gives "42%".
     */
    public void setProgress(int progress) {
        ring.setPercent(progress);
        label.setText(progress + "%");
    }
}
