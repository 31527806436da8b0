/*
 * Builds the user center's account-management page: a toolbar above an AccoutManagerView for the
 * current user, stacked in a vertical layout. The managed view's callbacks drive the rest. Email
 * and phone clicks open bind pages with a type code. Social clicks start a delegate login and wait
 * on a callback when that type is unbound, or ask for confirmation and call the unbind API when it
 * is bound. showView builds and slides the page in on the UI thread, and closeCurrentView slides
 * it out and detaches it. requestStatus is shared between each social click and its callback.
 */
package com.obterex.sdk.account.presenter;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bean.FPXUserData;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.social.SocialFactory;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.utils.FP2ButtonDialog;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.account.view.user_center.AccoutManagerView;
import com.obterex.sdk.account.view.widget.UserCenterToolbarView;

public class FPAccountManagerView extends FunViewGroup<FPAccountManagerView> {

    /**
     * Registered under the group "fp-user-center"; both the toolbar close and a successful social
     * bind call closeAllView with that same group name.
     */
    private static final String PAGE_ID = "fp-user-center-account-manager";

    /**
     * Stays "0" when no user exists at build time; it is only passed to the analytics calls.
     */
    private String fpUid = "0";
    /**
     * Set true on each social click and false once the callback has handled a result, so a
     * callback acts on at most one result per click.
     */
    private boolean requestStatus = true;

    FunSizeAdapter funSizeAdapter;

    public FPAccountManagerView(Context context) {
        super(context);
        super.setAxureSize(Constant.size.WIDTH, Constant.size.HEIGHT);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        funSizeAdapter = FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT);

        this.setCancelable(true);

        initView(context);
    }

    public static void showView() {
        // Views must be created on the UI thread, so construction and showing are posted there and
        // showView can be called from any thread.
        ThreadUtil.runOnUI(() -> {
            FPAccountManagerView accountManagerView = new FPAccountManagerView(FunSdk.getActivity());
            FunViewManager.showView(accountManagerView);
            accountManagerView.startAnimation(AnimationUtils.inFromRightAnimation());
        });
    }

    private void initView(Context context) {
        // Read once at build time, so fpUid does not follow a user change while the page stays
        // open.
        if (AccountManager.getInstance().getFpUser() != null) {
            fpUid = String.valueOf(AccountManager.getInstance().getFpUser().fpUid);
        }
        UserCenterToolbarView toolbarView = new UserCenterToolbarView(context, funSizeAdapter, FunResUtil.getString("fp_account_uc__account_manage"));
        toolbarView.setOnClosedListener(view -> {
            FunViewManager.closeAllView("fp-user-center");
        });
        toolbarView.setOnBackListener(v -> {
            closeCurrentView();
        });
        LinearLayout mainLayout = new LinearLayout(getContext());
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        mainLayout.setBackgroundColor(Color.parseColor("#FFF8F8F8"));
        addView(mainLayout);
        mainLayout.addView(toolbarView);
        AccoutManagerView managerView = new AccoutManagerView(getContext(), AccountManager.getInstance().getFpUser());
        mainLayout.addView(managerView);

        managerView.setViewListener(new AccoutManagerView.AccountManagerListener() {
            @Override
            public void openEmail() {
                // Type 2 means an email binding already exists and the page changes it; type 1
                // means a new binding. Each type gets its own analytics label.
                int type;
                if (AccountManager.getInstance().getFpUser().getBindInfo(ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL) != null) {
                    type = 2;
                    BIUtils.clickAccountManager(fpUid, "change_bind_mail");
                } else {
                    type = 1;
                    BIUtils.clickAccountManager(fpUid, "bind_mail");
                }
                FPBindEmailView.showView(type);
            }

            @Override
            public void openPhone() {
                // Same 1/2 rule as openEmail, keyed on the phone binding.
                int type;
                if (AccountManager.getInstance().getFpUser().getBindInfo(ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE) != null) {
                    type = 2;
                    BIUtils.clickAccountManager(fpUid, "change_bind_phone");
                } else {
                    type = 1;
                    BIUtils.clickAccountManager(fpUid, "bind_phone");
                }
                FPBindPhoneView.showView(type);
            }

            @Override
            public void onClickSocial(ConstantInternal.LoginType loginType) {
                // Reset before every social action so the callback attached below is allowed to
                // act.
                requestStatus = true;

                // No binding for this type means bind it through a delegate login; an existing
                // binding leads to the unbind confirmation instead.
                if (AccountManager.getInstance().getFpUser().getBindInfo(loginType) == null) {
                    BIUtils.clickAccountManager(fpUid, loginType.title);
                    CallbackManager.getInstance().getFpxDelegate().login(loginType);

                    // The callback is attached after login is started. Code 1 is success here; any
                    // other code is handled as a failure.
                    CallbackManager.getInstance().attachFPXCallback((code, result) -> {
                        if (!requestStatus) return null;

                        if (code == 1) {
                            AccountManager.getInstance().setGuestStatus(false);
                            FPUser fpUser = AccountManager.getInstance().getFpUser();
                            // Without a current user, a fresh FPUser carries the login type so
                            // bindActionSuccess has something to store.
                            if (fpUser == null) {
                                fpUser = new FPUser();
                                fpUser.loginType = loginType;
                            }
                            // An FPUser result replaces the user outright, while FPXUserData only
                            // fills that field; any other result leaves the user unchanged.
                            if (result instanceof FPUser) {
                                fpUser = (FPUser) result;
                            } else if (result instanceof FPXUserData) {
                                fpUser.fpxUserData = (FPXUserData) result;
                            }
                            AccountManager.getInstance().bindActionSuccess(fpUser, false);
                            FPToast.show(FunResUtil.getString("fp_account_ui__bind_success"));
                            FunViewManager.closeAllView("fp-user-center");

                            // Persists the non-guest state in preferences, matching
                            // setGuestStatus(false) above.
                            FunSPref.putBool(context, "isShowGuest", false);
                        } else {
                            // A failure closes the loading view, and shows a toast only when the
                            // result is a message String.
                            FPLoadingView.dismissView();
                            if (result instanceof String) {
                                FPToast.show((String) result, false);
                            }
                        }
                        requestStatus = false;
                        return null;
                    });
                } else {
                    // The type's title is inserted into the confirmation text, and the unbind
                    // request runs only if the user confirms.
                    FP2ButtonDialog.showView(String.format(FunResUtil.getString("fp_account_ui__social_bind_cancel_type"), loginType.title), () -> {
                        FPAccountAPI.socialUnBind(loginType, fpResult -> {

                            // This API reports success as code 0, unlike the delegate callback's
                            // code 1. On success the user record is updated from the response data
                            // and the social SDK is logged out.
                            if (fpResult.code == 0) {
                                AccountManager.getInstance().unBindActionSuccess(fpResult.data);
                                SocialFactory.logout(loginType);
                            } else {
                                FPToast.show(fpResult.msg, false);
                            }
                        });
                    });
                }
            }
        });

    }

    @Override
    public void closeCurrentView() {
        // Removal is posted rather than run now, so it happens on a later pass of the UI loop. It
        // only detaches when the parent is a ViewGroup.
        startAnimation(AnimationUtils.outToRightAnimation());
        post(() -> {
            ViewParent parentView = getParent();
            if (parentView instanceof ViewGroup) {
                ((ViewGroup) parentView).removeView(viewImpl());
            }
        });
    }
}
