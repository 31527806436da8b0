/*
 * Shows a settings page with a toolbar and two tappable rows that open the privacy agreement and
 * the user agreement. showView builds the page on the UI thread, hands it to FunViewManager and
 * slides it in from the right. The toolbar's close button closes every view in the
 * "fp-user-center" group, while back closes only this page, sliding it out and removing it from
 * its parent once the animation has had time to run.
 */
package com.obterex.sdk.account.presenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.utils.FPHelper;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.account.view.widget.UserCenterToolbarView;
import com.obterex.sdk.img_loader.ImgLoader;

public class FPPrivacyView extends FunViewGroup<FPPrivacyView> {

    /**
     * Vertical column that holds the toolbar and the rows; addRlView appends to it, so it has to
     * exist before any row is added.
     */
    private LinearLayout linearLayout;
    /**
     * Scales design units into pixels, built from the same Constant.size width and height passed
     * to setAxureSize; initView and addRlView read it, so the constructor must assign it before
     * calling initView.
     */
    FunSizeAdapter funSizeAdapter  ;


    private static final String PAGE_ID = "fp-user-center-privacy-view";

    public FPPrivacyView(Context context) {
        super(context);
        super.setAxureSize(Constant.size.WIDTH, Constant.size.HEIGHT);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        funSizeAdapter = FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT);
        setCancelable(true);
        initView(context);
    }

    /**
     * The activity from FunSdk is the context, and construction, showing and the slide-in
     * animation all happen inside the UI-thread task.
     */
    public static void showView() {

        ThreadUtil.runOnUI(() -> {
            FPPrivacyView self = new FPPrivacyView(FunSdk.getActivity());
            FunViewManager.showView(self);
            self.startAnimation(AnimationUtils.inFromRightAnimation());
        });

    }

    private void initView(Context context) {
        UserCenterToolbarView userCenterToolbarView = new UserCenterToolbarView(context, funSizeAdapter, FunResUtil.getString("fp_privacy_policy__privacy_policy"));
        // Close shuts the whole fp-user-center group, while back removes only this page through
        // closeCurrentView.
        userCenterToolbarView.setOnClosedListener(v -> FunViewManager.closeAllView("fp-user-center"));
        userCenterToolbarView.setOnBackListener(v -> closeCurrentView());
        linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Color.parseColor("#FFF8F8F8"));


        // The toolbar goes in first, so in the vertical column it sits above both rows, which
        // follow in the order of the two addRlView calls.
        linearLayout.addView(userCenterToolbarView);


        addView(linearLayout);
        addRlView(context, "android_asset://fp_res/fp__account_privacy_policy.png", FunResUtil.getString("fp_account_ui__setting_privacy"), v -> FPHelper.openPrivacyAgreement(getContext()));
        addRlView(context, "android_asset://fp_res/fp__account_agreement.png", FunResUtil.getString("fp_account_ui__setting_user_agree"), v -> FPHelper.openUserAgreement(getContext()));
    }


    /**
     * Builds one white row 100 design units tall, appends it to linearLayout and returns it; the
     * row holds a 54-unit icon at the start, the title to the right of the icon, a 25-unit arrow
     * at the right edge and a 1-unit divider along the bottom, and a tap anywhere on the row runs
     * onClickListener.
     */
    private RelativeLayout addRlView(Context context, String imgPath, String msg, View.OnClickListener onClickListener) {
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(100));
        relativeLayout.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        linearLayout.addView(relativeLayout, params);

        ImageView iconImageView = new ImageView(getContext());
        // Each view gets a generated id so that the title's RIGHT_OF rule can point at the icon.
        iconImageView.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams iconImageViewParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(54), funSizeAdapter.realSize(54));
        iconImageViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconImageViewParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        iconImageViewParams.leftMargin = funSizeAdapter.realSize(36);
        ImgLoader.load(imgPath).into(iconImageView);
        relativeLayout.addView(iconImageView, iconImageViewParams);

        TextView titleView = new TextView(context);
        titleView.setId(FunResUtil.generateViewId());
        titleView.setText(msg);
        titleView.setTextColor(Color.parseColor("#FF14171A"));
        // Size is given in raw pixels because realSizeF has already scaled the design value.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(30));
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, funSizeAdapter.realSize(42));
        titleViewParams.setMarginStart(realSize(7));
        titleViewParams.leftMargin = funSizeAdapter.realSize(18);
        titleViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleViewParams.addRule(RelativeLayout.RIGHT_OF, iconImageView.getId());
        relativeLayout.addView(titleView, titleViewParams);
        ImageView arrowImageView = new ImageView(getContext());
        arrowImageView.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams arrowImageViewParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(25), funSizeAdapter.realSize(25));
        arrowImageViewParams.rightMargin = realSize(36);
        arrowImageViewParams.bottomMargin = realSize(21);
        arrowImageViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowImageViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ImgLoader.load("android_asset://fp_res/fp__arrow.png").into(arrowImageView);
        // The divider is 1 design unit tall, spans the full width and is pinned to the row's
        // bottom edge.
        View view = new View(context);
        view.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
        viewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeLayout.addView(view, viewParams);
        // The arrow is added last, so it is the topmost child of the row.
        relativeLayout.addView(arrowImageView, arrowImageViewParams);
        relativeLayout.setOnClickListener(onClickListener);
        return relativeLayout;
    }

    /**
     * The slide-out starts here and the view is removed once it has run its length. If the view is
     * already detached, nothing is removed.
     */
    @Override
    public void closeCurrentView() {
        Animation animation = AnimationUtils.outToRightAnimation();
        startAnimation(animation);
        // Removal waits for the animation's own duration, so the slide-out is seen in full before
        // the page leaves its parent.
        postDelayed(() -> {
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(viewImpl());
            }
        }, animation.getDuration());
    }
}
