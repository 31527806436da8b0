/*
 * Builds the platform's confirmation pages as FunViewGroups and shows them through FunViewManager
 * on the UI thread. confirmView lays out a dimmed full-screen group with a centred white box that
 * holds the message and a row of equal-width buttons. showExitView and other classes in this
 * package supply the strings and the confirm action. Every page shares one view group, and its
 * viewId tells it apart.
 */
package com.obterex.sdk.fpx.platform.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.DensityUtil;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;

/**
 * The platform's small confirmation pages: a message over a dimmed screen with a cancel and a
 * confirm button.
 */
public class PlatformViewHelper {

    /**
     * Group id shared by every page built here; the viewId passed to confirmView names the page
     * within it.
     */
    static final String VIEW_GROUP = "platform";

    /**
     * Holder idiom: the JVM creates mInstance once, on the first getInstance call.
     */
    private static class InstanceImpl {
        private static final PlatformViewHelper mInstance = new PlatformViewHelper();
    }

    public static PlatformViewHelper getInstance() {
        return InstanceImpl.mInstance;
    }

    private PlatformViewHelper() {
    }

    /**
     * Asks whether to leave the game; confirming closes the page and calls onConfirm, cancelling
     * (or Back) only closes it. A null activity means the SDK's current one.
     */
    public void showExitView(Activity activity, View.OnClickListener onConfirm) {
        // The null check runs inside the lambda, so FunSdk.getActivity() is read when the UI
        // thread runs it, not at call time.
        ThreadUtil.runOnUI(() -> FunViewManager.showView(confirmView(activity != null ? activity : FunSdk.getActivity(), "exitView",
                FunResUtil.getString("fpx_fp_exit_tips"), FunResUtil.getString("fpx_fp_exit_cancel"),
                FunResUtil.getString("fpx_fp_exit_confirm"), true, onConfirm)));
    }

    /**
     * A page with the message and two buttons; without a cancel text only the confirm button shows.
     */
    static FunViewGroup<?> confirmView(Context context, String viewId, String message, String cancelText,
                                       String confirmText, boolean cancelable, View.OnClickListener onConfirm) {
        FunViewGroup<?> view = new FunViewGroup<>(context);
        view.setGroupAndViewId(VIEW_GROUP, viewId);
        // With false (as on the guest login error page), Back does not close the page, so only a
        // button ends it.
        view.setCancelable(cancelable);
        // ARGB colour: alpha 0x99 is 153/255, about 60% opaque black over the screen.
        view.setBackgroundColor(Color.parseColor("#99000000"));
        // A clickable root consumes taps on the dimmed area so they do not reach views beneath the
        // page.
        view.setClickable(true);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        int padding = DensityUtil.dip2px(context, 20);
        box.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(DensityUtil.dip2px(context, 8));
        background.setColor(Color.WHITE);
        box.setBackground(background);
        // The box is 300 dp wide, as tall as its content, and centred in the page.
        RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(context, 300),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        boxParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        view.addView(box, boxParams);

        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.parseColor("#14171A"));
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        text.setGravity(Gravity.CENTER);
        box.addView(text);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Reuses the 20 dp box padding as the gap between message and buttons.
        buttonsParams.topMargin = padding;
        box.addView(buttons, buttonsParams);
        // With a null cancelText only the confirm button is added, and its weight lets it fill the
        // whole row.
        if (cancelText != null) {
            buttons.addView(button(context, cancelText, "#E1E1E1", "#14171A", v -> view.closeCurrentView()));
        }
        // The page closes before onConfirm runs; onConfirm is required, since every confirm click
        // calls it.
        buttons.addView(button(context, confirmText, "#FE6917", "#FFFFFF", v -> {
            view.closeCurrentView();
            onConfirm.onClick(v);
        }));
        return view;
    }

    private static TextView button(Context context, String label, String color, String textColor, View.OnClickListener listener) {
        TextView button = new TextView(context);
        button.setText(label);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.parseColor(textColor));
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        int padding = DensityUtil.dip2px(context, 10);
        button.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(DensityUtil.dip2px(context, 4));
        background.setColor(Color.parseColor(color));
        button.setBackground(background);
        button.setOnClickListener(listener);
        // Zero width with weight 1 splits the row evenly: two buttons each get half, one gets all
        // of it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        // Half the 10 dp padding on each side, so two adjacent buttons sit 10 dp apart.
        params.setMargins(padding / 2, 0, padding / 2, 0);
        button.setLayoutParams(params);
        return button;
    }
}
