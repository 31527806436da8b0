package com.obterex.sdk.account.utils;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

/**
 * The account pages' animations: slide in and out at the right edge, fades, and the endless spin
 * of the loading image. Each call returns a new animation.
 */
public class AnimationUtils {
    private static final long DURATION = 300;

    /**
     * Moves from one parent width to the right onto its own place.
     */
    public static Animation inFromRightAnimation() {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(DURATION);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        return animation;
    }

    /**
     * Moves one parent width to the right; fillAfter keeps it there until the view is removed.
     */
    public static Animation outToRightAnimation() {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(DURATION);
        animation.setFillAfter(true);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        return animation;
    }

    /**
     * Fades from one alpha (0 to 1) to another and keeps the last one.
     */
    public static Animation setAlphaAnimation(float from, float to) {
        Animation animation = new AlphaAnimation(from, to);
        animation.setDuration(DURATION);
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * One turn a second about the view's centre, for ever.
     */
    public static Animation setRotateAnimation() {
        Animation animation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }
}
