/*
 * Each call builds a fresh custom view with createView and sets it on a short toast centred on
 * screen. The empty check runs on the calling thread; the toast itself is built and shown in a
 * task posted to the UI thread. Sizes are design pixels scaled through a FunSizeAdapter for the
 * Constant.size page.
 */
package com.obterex.sdk.account.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.img_loader.ImgLoader;

/**
 * The account pages' short messages: a white rounded box in the middle of the screen with an icon
 * (tick for success, cross otherwise) and the text. Safe from any thread; an empty message shows
 * nothing.
 */
public class FPToast {

    /**
     * With no flag the message counts as a success and gets the tick.
     */
    public static void show(String msg) {
        show(msg, true);
    }

    public static void show(String msg, boolean isSuccess) {
        // Checked before posting, so an empty message never reaches the UI thread; it is only
        // logged.
        if (TextUtils.isEmpty(msg)) {
            FunLog.w("[FPToast|show] empty message");
            return;
        }
        ThreadUtil.runOnUI(() -> {
            // Read on the UI thread; falls back to the application context when no activity is
            // current.
            Context context = FunSdk.getActivity() != null ? FunSdk.getActivity() : FunSdk.getAppContext();
            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.setView(createView(context, msg, isSuccess));
            // Centred with zero x and y offset.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        });
    }

    private static LinearLayout createView(Context context, String msg, boolean isSuccess) {
        // Scales the design sizes below, such as 30 and 20 of padding, to this screen.
        FunSizeAdapter sizeAdapter = FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(sizeAdapter.realSize(30), sizeAdapter.realSize(20), sizeAdapter.realSize(30), sizeAdapter.realSize(20));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(sizeAdapter.realSize(15));
        background.setColor(Color.parseColor(Constant.color.COLOR_WHITE));
        // A raw 1-pixel border, not scaled like the other sizes.
        background.setStroke(1, Color.parseColor(Constant.color.COLOR_LINE));
        layout.setBackground(background);

        ImageView icon = new ImageView(context);
        ImgLoader.load(isSuccess ? Constant.image.IMG_TOAST_ICON : Constant.image.IMG_TOAST_ERROR_ICON).into(icon);
        // A 36 by 36 design-pixel icon, with 16 before the text on its end side, which follows the
        // layout direction.
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(sizeAdapter.realSize(36), sizeAdapter.realSize(36));
        iconParams.setMarginEnd(sizeAdapter.realSize(16));
        layout.addView(icon, iconParams);

        TextView text = new TextView(context);
        text.setText(msg);
        text.setTextColor(Color.parseColor(Constant.color.COLOR_TEXT_TOAST));
        // 26 design pixels in the pixel unit, so the system font scale does not change it.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeAdapter.realSizeF(26));
        layout.addView(text);
        return layout;
    }
}
