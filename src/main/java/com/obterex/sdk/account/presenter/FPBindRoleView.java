/*
 * Shows a page in the "fp-user-center" group that slides in from the right, with an empty left
 * half and a BindRoleView for the current user on the right half. Confirming reports through
 * CallbackManager: builds from the FPX SDK use the switch-account calls, and other builds use the
 * bind-role and login calls. Either way, every page in the group then closes. Closing the toolbar
 * closes the group and logs a cancel event, and closeCurrentView slides the page out before
 * removing it.
 */
package com.obterex.sdk.account.presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.account.view.login.BindRoleView;

/**
 * 绑定角色页面
 */
public class FPBindRoleView extends FunViewGroup<FPBindRoleView> {
    private static final String PAGE_ID = "fp-bind-role";

    public FPBindRoleView(Context context) {
        super(context);
        super.setAxureSize(Constant.size.WIDTH, Constant.size.HEIGHT);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        setCancelable(true);
        initView();
    }

    /**
     * Runs on the UI thread with the current activity and starts the slide-in animation right
     * after the view is shown.
     */
    public static void showView() {
        ThreadUtil.runOnUI(() -> {
            FPBindRoleView fpBindRoleView = new FPBindRoleView(FunSdk.getActivity());
            FunViewManager.showView(fpBindRoleView);
            fpBindRoleView.startAnimation(AnimationUtils.inFromRightAnimation());
        });
    }

    private void initView() {
        LinearLayout rootLayout = new LinearLayout(getContext());
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Both children have MATCH_PARENT width and weight 1 in a horizontal row. The negative
        // leftover space is split evenly, so each ends up half the width, and this blank view
        // fills the left half.
        View smallView = new View(getContext());
        LinearLayout.LayoutParams smallViewLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        smallViewLp.weight = 1;
        rootLayout.addView(smallView, smallViewLp);
        FPUser fpUser = AccountManager.getInstance().getFpUser();
        BindRoleView bindRoleView = new BindRoleView(getContext(), fpUser);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        rootLayout.addView(bindRoleView, lp);
        addView(rootLayout);
        bindRoleView.setOnViewListener(new BindRoleView.OnViewListener() {
            @Override
            public void onConfirm() {
                if (ConfigManager.getInstance().getBuildInfo().isFromFPXSDK) {
                    // With no user there is nothing to bind, so no success is reported.
                    if (AccountManager.getInstance().getFpUser() != null) {
                        AccountManager.getInstance().getFpUser().formAction = 1;
                        CallbackManager.getInstance().setSwitchAccountSuccess();
                    }
                    // callSwitchAccount runs even when no user is loaded; only the user's
                    // formAction and the success flag depend on that check.
                    CallbackManager.getInstance().callSwitchAccount();
                    FunViewManager.closeAllView("fp-user-center");
                } else {
                    // Outside the FPX SDK, confirming marks both bind-role and login success
                    // before the group closes.
                    CallbackManager.getInstance().setBindRoleSuccess();
                    CallbackManager.getInstance().setLoginAccountSuccess();
                    FunViewManager.closeAllView("fp-user-center");
                }
            }

            @Override
            public void onToolbarClosed() {
                FunViewManager.closeAllView("fp-user-center");
                BIUtils.clickBindCancel();
            }

            @Override
            public void onCallBackNext(String phone, String countryCode, String verifyCode) {

            }
        });
    }

    @Override
    public void closeCurrentView() {
        // Replaces the default close. It plays the slide-out animation, then removes this view
        // from its parent in a posted task rather than immediately.
        startAnimation(AnimationUtils.outToRightAnimation());
        post(() -> {
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(viewImpl());
            }
        });
    }

}
