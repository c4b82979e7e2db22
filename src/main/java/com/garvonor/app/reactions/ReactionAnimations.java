/*
 * Builds and plays the 200 ms entry and exit animations shared by reaction pop-ups. animateIn
 * first tells the listener the pop-up is visible, then runs a scale together with a fade-in.
 * animateOut runs the matching shrink and fade-out, then removes the fragment when the animation
 * ends, or removes it at once when there is no view to animate. The withScale flag chooses the
 * pivot: x 0.1 and y 1.0 of the view (near its bottom-left corner), or x 0.8 and y 0 (near its
 * top-right).
 */
package com.garvonor.app.reactions;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

public class ReactionAnimations {


    public static void animateIn(View layoutToBeAnimated,
                                 BaseReactionFragment.ReactionListener listener, boolean withScale) {
        listener.onVisibilityChanged(true);
        // Passing false lets each child keep its own interpolator instead of sharing the set's.
        AnimationSet animationSetIn = new AnimationSet(false);

        if (withScale) {
            animationSetIn.addAnimation(zoomInFromCenter());
        } else {
            animationSetIn.addAnimation(zoomInFromRight());
        }

        animationSetIn.addAnimation(fadeInAnimation());

        layoutToBeAnimated.startAnimation(animationSetIn);
    }

    private static ScaleAnimation zoomInFromCenter() {
        // Scales from 15% to full size on both axes; the overshoot tension of 1.1 carries it
        // slightly past full size before it settles.
        ScaleAnimation zoomIn = new ScaleAnimation(0.15f, 1f, 0.15f, 1f, Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 1f);
        zoomIn.setInterpolator(new OvershootInterpolator(1.1f));
        zoomIn.setDuration(200);
        return zoomIn;
    }

    private static AlphaAnimation fadeInAnimation() {
        AlphaAnimation fade = new AlphaAnimation(0.15f, 1.0f);
        fade.setDuration(200);
        return fade;
    }

    private static ScaleAnimation zoomInFromRight() {

        // Width starts at 20% and height at 15%, growing out from the top-right pivot.
        ScaleAnimation zoomIn = new ScaleAnimation(0.2f, 1f, 0.15f, 1f, Animation.RELATIVE_TO_SELF, 0.8f, Animation.RELATIVE_TO_SELF, 0f);
        zoomIn.setInterpolator(new OvershootInterpolator(1.1f));
        zoomIn.setDuration(200);
        return zoomIn;
    }

    public static void animateOut(final Fragment fragment, View layoutToBeAnimated,
                                  boolean withScale) {

        AnimationSet animationSetOut = new AnimationSet(false);
        if (withScale) {
            animationSetOut.addAnimation(zoomOutToCenter());
        } else {
            animationSetOut.addAnimation(zoomOutToRight());
        }
        animationSetOut.addAnimation(fadeOutAnimation());
        // With no view to animate there is no end callback, so the fragment must be removed
        // directly in the else branch.
        if (layoutToBeAnimated != null) {
            layoutToBeAnimated.startAnimation(animationSetOut);
            animationSetOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // A fragment already gone (removed, or its screen closed) needs no removal.
                    if (fragment.isAdded()) fragment.getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state, as can happen when this is reached from onPause.
            fragment.getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    private static ScaleAnimation zoomOutToRight() {
        // Mirrors zoomInFromRight's sizes and pivot, but accelerates into the shrink instead of
        // overshooting.
        ScaleAnimation zoomt = new ScaleAnimation(1, 0.2f, 1, 0.15f, Animation.RELATIVE_TO_SELF, 0.8f, Animation.RELATIVE_TO_SELF, 0);
        zoomt.setInterpolator(new AccelerateInterpolator());
        zoomt.setDuration(200);
        return zoomt;
    }

    private static AlphaAnimation fadeOutAnimation() {
        // Fades to 15% rather than 0; the fragment is removed once the animation ends.
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.15f);
        fadeOut.setDuration(200);
        return fadeOut;
    }


    private static ScaleAnimation zoomOutToCenter() {
        // Unlike the entry, which starts at 15%, this shrinks all the way to zero at the
        // bottom-left pivot.
        ScaleAnimation zoomt = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 1f);
        zoomt.setInterpolator(new AccelerateInterpolator());
        zoomt.setDuration(200);
        return zoomt;
    }


}
