/*
 * Gives ViewPager pages a parallax effect by moving a chosen child view, or the whole page when it
 * has none, by a fraction of the swipe offset.
 */
package com.garvonor.app.external;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ParallaxPageTransformer implements ViewPager.PageTransformer {

    private int viewId;

    public ParallaxPageTransformer(int viewId) {
        this.viewId = viewId;
    }

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        if (view.findViewById(viewId) != null) {
            view = view.findViewById(viewId);
        }

        if (position <= 0) { // [-Infinity,0]
            // Only the parallax target view is shifted; other views stay in place
            if (view.getId() == viewId) {
                // Example: width 1400 and position -0.5 move the target 500 px right while the
                // page slides left.
                view.setTranslationX(pageWidth * -position / 1.4f);
            } else {
                view.setTranslationX(0f);
            }
        } else if (position <= 1) { // (0,1]
            // Counteract the default slide transition
            view.setTranslationX(pageWidth * -position / 1.4f);


        }
    }
}
