package com.milavia.sdk.base.utils;

import android.content.Context;

/**
 * dp to pixel conversion.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
