/*
 * Shows a transient login-success banner that slides in from the top of the current activity,
 * shows an icon and text for the login type, and offers a button that switches accounts by logging
 * out. showView builds the view inside a runnable given to ThreadUtil.runOnUI, hands it to
 * FunViewManager and starts the slide-in. The constructor picks a portrait or landscape design
 * size, sets the layout direction and calls initView. initView schedules an automatic close after
 * 3 seconds on mHandler. Both that timer and the button end in closeCurrentView, which slides the
 * banner up and detaches it once the slide is over.
 */
package com.obterex.sdk.fpx.platform.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.DensityUtil;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.fpx.platform.PlatformWrapperExternal;
import com.obterex.sdk.img_loader.ImgLoader;

public class PlatformTipsView extends FunViewGroup<PlatformTipsView> {
    /**
     * Holds only the 3-second auto-close, so the switch button can cancel it with
     * removeCallbacksAndMessages(null) without touching other queued work.
     */
    private final Handler mHandler = new Handler();
    private Configuration configuration;

    public PlatformTipsView(Context context, int type, String name) {
        super(context);

        if(configuration == null) {
            configuration = FunSdk.getActivity().getResources().getConfiguration();
        }

        // The activity's current orientation picks the design size: portrait gives 750 by 1334,
        // and anything else gives the swapped 1334 by 750.
        if(configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            super.setAxureSize(750, 1334);
        } else {
            super.setAxureSize(1334, 750);
        }
        setGroupAndViewId("platform", "tipsView");

        // The layout direction follows FunLanguageUtils.isLTR(), so the icon, text and button
        // order and the start margins below flip for right-to-left languages.
        if (FunLanguageUtils.isLTR()) {
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } else {
            setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        // setCancelable(false) is applied before the content is built; the banner is closed by the
        // timer or the switch button.
        setCancelable(false);
        initView(type, name);
    }

    public static void showView(final int type, final String name) {
        ThreadUtil.runOnUI(() -> {
            PlatformTipsView v = new PlatformTipsView(FunSdk.getActivity(), type, name);
            FunViewManager.showView(v);
            // The slide-in starts right after the view is handed to FunViewManager, so the banner
            // begins one screen height above its resting place.
            v.startAnimation(inFromTopAnimation(FunSdk.getActivity()));
        });
    }

    private void initView(int type, String name) {
        setBackgroundColor(Color.TRANSPARENT);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout linearLayout = new LinearLayout(getContext());
        RelativeLayout.LayoutParams linearLayoutLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The pill is centred horizontally and pushed down by realSize(60) from the top of this
        // group.
        linearLayoutLayoutParams.setMargins(0, getSizeAdapter().realSize(60), 0, 0);
        linearLayout.setLayoutParams(linearLayoutLayoutParams);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setPadding(getSizeAdapter().realSize(30), getSizeAdapter().realSize(20), getSizeAdapter().realSize(30), getSizeAdapter().realSize(20));
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(DensityUtil.dip2px(getContext(), 5));
        gradientDrawable.setColor(Color.parseColor("#F9F9F9"));
        linearLayout.setBackground(gradientDrawable);
        addView(linearLayout);

        ImageView loginTypeIcon = new ImageView(getContext());
        loginTypeIcon.setLayoutParams(new LinearLayout.LayoutParams(getSizeAdapter().realSize(60), getSizeAdapter().realSize(60)));
        linearLayout.addView(loginTypeIcon);

        // The type code picks a bundled asset icon, for example 13 gives the Google icon and 101
        // the phone icon, with the name shown as given. Any code not listed, such as 5, falls to
        // the guest icon.
        String url = "";
        switch (type) {
            case 10:
                url = "android_asset://fp_platform/fp__login_type_facebook.png";
                break;
            case 13:
                url = "android_asset://fp_platform/fp__login_type_google.png";
                break;
            case 16:
                url = "android_asset://fp_platform/fp__login_type_tw.png";
                break;
            case 18:
                url = "android_asset://fp_platform/fp__login_type_line.png";
                break;
            case 101:
                url = "android_asset://fp_platform/fp__login_type_phone.png";
                break;
            case 102:
                url = "android_asset://fp_platform/fp__login_type_email.png";
                break;
            case 114:
                url = "android_asset://fp_platform/fp__login_type_pwd.png";
                break;
            default:
                // The guest label replaces the name only in the default branch. For example, type
                // 5 with an empty name shows the guest string, while type 10 keeps whatever name
                // was passed.
                if (TextUtils.isEmpty(name)) {
                    name = FunResUtil.getString("fpx_fp_login_guest");
                }
                url = "android_asset://fp_platform/fp__login_type_guest.png";
                break;
        }
        ImgLoader.load(url).into(loginTypeIcon);

        TextView loginTypeName = new TextView(getContext());
        loginTypeName.setId(FunResUtil.generateViewId());
        loginTypeName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        loginTypeName.setTypeface(Typeface.DEFAULT_BOLD);
        loginTypeName.setTextColor(Color.parseColor("#14171A"));
        LinearLayout.LayoutParams loginTypeNameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Every "%" in the localized success text is replaced by the name, so a text such as "%
        // logged in" becomes "Guest logged in" for a guest.
        loginTypeName.setText(FunResUtil.getString("fpx_fp_login_tips_success").replace("%", name));
        loginTypeNameParams.setMarginStart(getSizeAdapter().realSize(15));
        linearLayout.addView(loginTypeName, loginTypeNameParams);

        TextView switchButton = new TextView(getContext());
        switchButton.setGravity(Gravity.CENTER);
        switchButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        switchButton.setTextColor(Color.WHITE);
        switchButton.setText(FunResUtil.getString("fpx_fp_login_switch"));
        switchButton.setPadding(getSizeAdapter().realSize(40), getSizeAdapter().realSize(10), getSizeAdapter().realSize(40), getSizeAdapter().realSize(10));
        switchButton.setOnClickListener(v -> {
            // Pending auto-close work is dropped first, so the 3-second timer does not start a
            // second slide-out on a view that is already closing.
            mHandler.removeCallbacksAndMessages(null);
            closeCurrentView();
            // Logging out through PlatformWrapperExternal with a null argument is how the button
            // starts the account switch.
            PlatformWrapperExternal.getInstance().logout(null);
        });

        GradientDrawable switchButtonBackground = new GradientDrawable();
        switchButtonBackground.setShape(GradientDrawable.RECTANGLE);
        switchButtonBackground.setCornerRadius(DensityUtil.dip2px(getContext(), 3));
        switchButtonBackground.setColor(Color.parseColor("#FE6917"));
        switchButton.setBackground(switchButtonBackground);
        LinearLayout.LayoutParams switchButtonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The large start margin separates the button from the label; it sits on the right in LTR
        // and on the left in RTL.
        switchButtonParams.setMarginStart(getSizeAdapter().realSize(100));
        linearLayout.addView(switchButton, switchButtonParams);

        // Auto-close after 3000 ms. It is posted on mHandler, not through View.postDelayed, and
        // that is what lets the switch button cancel it.
        mHandler.postDelayed(this::closeCurrentView, 3000);
    }

    /**
     * Starts the slide-out and removes the view from its parent once the 500 ms slide-out is over.
     * A repeat call after removal finds no parent and removes nothing.
     */
    @Override
    public void closeCurrentView() {
        startAnimation(outToTopAnimation(getContext()));
        // The delay equals the 500 ms slide-out duration. It is posted through the view's own
        // queue, so mHandler.removeCallbacksAndMessages does not cancel it.
        postDelayed(() -> {
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(viewImpl());
            }
        }, 500);
    }

    public static Animation inFromTopAnimation(Context context) {
        // Moves along Y only, from minus the screen height to 0. On a display 1920 px tall, the
        // banner travels from y = -1920 to its laid-out place over 500 ms.
        Animation animation = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, -getScreenHeight(context),
                Animation.ABSOLUTE, 0.0f);
        // fillAfter keeps the end transform after the animation finishes.
        animation.setFillAfter(true);
        animation.setDuration(500);
        animation.setRepeatMode(Animation.INFINITE);
        return animation;
    }

    public static Animation outToTopAnimation(Context context) {
        // The reverse of the slide-in: from 0 to minus the screen height. fillAfter holds the
        // banner off-screen until closeCurrentView removes it.
        Animation animation = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, -getScreenHeight(context));
        animation.setFillAfter(true);
        animation.setDuration(500);
        animation.setRepeatMode(Animation.INFINITE);
        return animation;
    }

    /**
     * Returns the height of the given context's display in pixels. Both slides use it as their
     * travel distance.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
