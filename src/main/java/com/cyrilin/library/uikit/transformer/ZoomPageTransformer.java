/*
 * Sets scale, horizontal offset and alpha for each ViewPager page from its position relative to
 * the current page.
 */
package com.cyrilin.library.uikit.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Shrinks and fades pages as they scroll away from the centre, so the page coming in grows to
 * full size.
 */
public class ZoomPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        // For pages more than one page away only alpha is reset; their scale and translation keep
        // their last values.
        if (position < -1 || position > 1) {
            // Off screen
            page.setAlpha(0f);
            return;
        }

        // Never below 0.85: position 0.1 gives 0.9, and position 0.5 already hits the floor of
        // 0.85.
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
        float verticalMargin = page.getHeight() * (1 - scale) / 2;
        float horizontalMargin = page.getWidth() * (1 - scale) / 2;
        // Keep the shrunk page next to its neighbour instead of leaving a gap
        if (position < 0) {
            page.setTranslationX(horizontalMargin - verticalMargin / 2);
        } else {
            page.setTranslationX(-horizontalMargin + verticalMargin / 2);
        }

        page.setScaleX(scale);
        page.setScaleY(scale);
        // Maps scale 0.85..1 linearly onto alpha 0.5..1; for example, scale 0.9 gives 0.5 + (0.05
        // / 0.15) x 0.5, about 0.67.
        page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
