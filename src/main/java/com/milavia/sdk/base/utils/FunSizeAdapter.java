package com.milavia.sdk.base.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Converts design units to pixels. The scale fits the whole design canvas on the screen: the
 * smaller of screen width / design width and screen height / design height.
 */
public class FunSizeAdapter {
    private final float mScale;

    private FunSizeAdapter(float scale) {
        mScale = scale;
    }

    public static FunSizeAdapter obtain(int designWidth, int designHeight) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return new FunSizeAdapter(Math.min(metrics.widthPixels / (float) designWidth,
                metrics.heightPixels / (float) designHeight));
    }

    /**
     * Rounded to the nearest pixel.
     */
    public int realSize(float designSize) {
        return Math.round(designSize * mScale);
    }

    public float realSizeF(float designSize) {
        return designSize * mScale;
    }
}
