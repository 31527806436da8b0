/*
 * Shows a non-cancelable, semi-transparent overlay with a spinning loading image in a dark rounded
 * box, so input is blocked while a request runs. showView and dismissView are static and post to
 * the UI thread. dismissView closes whichever page holds this id in the "fp-user-center" group, so
 * callers need no reference to the instance shown.
 */
package com.obterex.sdk.account.presenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.img_loader.ImgLoader;

/**
 * 防误操作等待框
 */
public class FPLoadingView  extends FunViewGroup<FPLoadingView> {

    private static final String PAGE_ID = "fp_usercenter_loading";

    public FPLoadingView(Context context) {
        super(context);
        super.setAxureSize(Constant.size.WIDTH, Constant.size.HEIGHT);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        // Layout direction follows the current language, so the view mirrors in right-to-left
        // locales.
        if (FunLanguageUtils.isLTR()) {
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } else {
            setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        // The overlay cannot be cancelled, so it stays until dismissView runs or its group is
        // closed.
        setCancelable(false);
        initView();
    }

    public static void showView() {
        ThreadUtil.runOnUI(() -> {
            FPLoadingView fpLoadingView = new FPLoadingView(FunSdk.getActivity());
            FunViewManager.showView(fpLoadingView);
            // Fades in from fully transparent to fully opaque.
            fpLoadingView.startAnimation(AnimationUtils.setAlphaAnimation(0.0f, 1.0f));
        });
    }

    public static void dismissView() {
        ThreadUtil.runOnUI(() -> FunViewManager.closeView("fp-user-center", PAGE_ID));
    }

    private void initView() {
        setBackgroundColor(Color.parseColor("#30000000"));
        RelativeLayout contentLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.setLayoutParams(layoutParams);
        GradientDrawable backgroundColor = new GradientDrawable();
        backgroundColor.setShape(GradientDrawable.RECTANGLE);
        backgroundColor.setCornerRadius(getSizeAdapter().realSize(20));
        backgroundColor.setColor(Color.parseColor("#C8000000"));
        contentLayout.setBackground(backgroundColor);
        // 50 design units of padding on every side surround the 80×80 image.
        contentLayout.setPadding(getSizeAdapter().realSize(50), getSizeAdapter().realSize(50), getSizeAdapter().realSize(50), getSizeAdapter().realSize(50));
        addView(contentLayout);
        ImageView ivLoading = new ImageView(getContext());
        // The image is loaded from the app assets and spins with a rotate animation that starts
        // before the view is attached.
        ImgLoader.load("android_asset://fp_res/fp__loading_grey.png").asDrawable().into(ivLoading);
        ivLoading.startAnimation(AnimationUtils.setRotateAnimation());
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(80), getSizeAdapter().realSize(80));
        loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.addView(ivLoading, loadingParams);
    }
}
