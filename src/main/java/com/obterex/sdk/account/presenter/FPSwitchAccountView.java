/*
 * Asks the user to confirm switching accounts, logging a show event and then one click event per
 * button with the current user's display name and UID. An empty spacer sits beside a
 * SwitchAccountConfirmView; the toolbar close shuts the whole fp-user-center group, cancel closes
 * only this page, and confirm marks the current user and reports the switch through
 * CallbackManager before closing the group.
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
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.account.view.login.SwitchAccountConfirmView;

/**
 * 切换账号确认页
 */

public class FPSwitchAccountView extends FunViewGroup<FPSwitchAccountView> {


    private static final String PAGE_ID = "fp-switch-account-confirm";

    public FPSwitchAccountView(Context context) {
        super(context);
        super.setAxureSize(Constant.size.WIDTH, Constant.size.HEIGHT);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        setCancelable(true);
        initView();
    }

    public static void showView() {

        ThreadUtil.runOnUI(() -> {
            FPSwitchAccountView switchAccountView = new FPSwitchAccountView(FunSdk.getActivity());
            FunViewManager.showView(switchAccountView);
            switchAccountView.startAnimation(AnimationUtils.inFromRightAnimation());
        });

    }

    private void initView() {
        // These defaults go into the events when AccountManager has no user.
        String fpUid = "0";
        String  userDisplayName="";
        if (AccountManager.getInstance().getFpUser() != null) {
             fpUid = String.valueOf(AccountManager.getInstance().getFpUser().fpUid);
             userDisplayName = AccountManager.getInstance().getFpUser().userDisplayName;
        }
        // The show event is logged while the page is being built, before it is displayed.
        BIUtils.showChangeAccountView(userDisplayName, fpUid);
        LinearLayout rootLayout = new LinearLayout(getContext());
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Empty view that takes the left half; with both children at MATCH_PARENT and weight 1 the
        // row splits evenly.
        View view = new View(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        rootLayout.addView(view, layoutParams);


        // Read again here and may be null; it is handed to the confirm view as is.
        FPUser fpUser = AccountManager.getInstance().getFpUser();
        SwitchAccountConfirmView switchAccountConfirmView = new SwitchAccountConfirmView(getContext(),fpUser);
        LinearLayout.LayoutParams contentParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentParam.weight = 1;
        rootLayout.addView(switchAccountConfirmView, contentParam);
        addView(rootLayout);
        // Final copies are needed because the anonymous listener captures them and the originals
        // are reassigned above.
        String finalFpUid = fpUid;
        String finalDisplayAccount = userDisplayName;
        switchAccountConfirmView.setOnViewListener(new SwitchAccountConfirmView.OnViewListener() {
            @Override
            public void onToolbarClosed() {
                BIUtils.showChangeAccountViewClick( finalDisplayAccount, finalFpUid, "close_page");
                FunViewManager.closeAllView("fp-user-center");
            }

            @Override
            public void onCancel() {
                // Cancel only closes this page, leaving the rest of the group open.
                BIUtils.showChangeAccountViewClick( finalDisplayAccount, finalFpUid, "bind_new_fpuid");
                closeCurrentView();
            }

            @Override
            public void onConfirm() {
                BIUtils.showChangeAccountViewClick( finalDisplayAccount, finalFpUid, "switch_account");
                // formAction is set before the switch-success flag, so the user already carries it
                // when the flag is read. With no user there is nothing to switch to.
                if (AccountManager.getInstance().getFpUser() != null) {
                    AccountManager.getInstance().getFpUser().formAction = 2;
                    CallbackManager.getInstance().setSwitchAccountSuccess();
                }
                // callSwitchAccount runs even when there is no user, in which case no success flag
                // was set before it.
                CallbackManager.getInstance().callSwitchAccount();
                FunViewManager.closeAllView("fp-user-center");

            }

            @Override
            public void onCallBackNext(String countryCode, String phoneAreaCode, String phoneNumber) {

            }
        });

    }




    /**
     * Starts the slide-out and posts removal to the next main-thread message, so removal does not
     * wait for the animation's length; a detached page is left as it is.
     */
    @Override
    public void closeCurrentView() {
        startAnimation(AnimationUtils.outToRightAnimation());
        post(() -> {
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(viewImpl());
            }
        });

    }
}
