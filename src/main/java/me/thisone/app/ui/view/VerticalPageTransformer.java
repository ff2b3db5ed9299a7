package me.thisone.app.ui.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * For a vertical pager drawn last to first: the page leaving upwards slides away, the next page
 * waits below it in place, fading and growing in.
 */
public class VerticalPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        if (position > 0 && position <= 1) {
            // At position 0.5 the scale is 0.875 and the alpha 0.5. The translation cancels the
            // pager's own offset, so the page stays in place.
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setAlpha(1 - position);
            page.setTranslationY(page.getHeight() * -position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        } else {
            // Pages are reused, so every other position restores the defaults.
            page.setAlpha(1);
            page.setTranslationY(0);
            page.setScaleX(1);
            page.setScaleY(1);
        }
    }
}
