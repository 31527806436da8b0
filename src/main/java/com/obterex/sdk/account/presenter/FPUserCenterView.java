/*
 * Hosts a UserCenterView in a full-size horizontal LinearLayout and answers its callbacks:
 * switching account, opening the email and phone binding pages, binding or unbinding social
 * logins, and fetching game and role lists. Callbacks that need the user read it from
 * AccountManager at the moment they run. Server results flow back into UserCenterView through
 * updateGameList and updateRoleList, or through showErr with a retry that repeats the same
 * request. The page opens via showView on the UI thread and closes by sliding out and removing
 * itself from its parent.
 */
package com.obterex.sdk.account.presenter;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.ObteRexID;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPGame;
import com.obterex.sdk.account.bean.FPGameRole;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.SocialInfo;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.social.ISocialLogin;
import com.obterex.sdk.account.social.SocialFactory;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.utils.FP2ButtonDialog;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.account.view.user_center.UserCenterView;

import java.util.List;

public class FPUserCenterView extends FunViewGroup<FPUserCenterView> {

    /**
     * Used as both group and view id, so onSwitchAccount can close exactly this page with
     * closeView(PAGE_ID, PAGE_ID).
     */
    private static final String PAGE_ID = "fp-user-center";

    /**
     * Handed only to UserCenterView.
     */
    private final long fpid;

    public FPUserCenterView(Context context, long fpid) {
        super(context);
        super.setAxureSize(Constant.size.WIDTH, Constant.size.HEIGHT);
        super.setGroupAndViewId(PAGE_ID, PAGE_ID);
        setCancelable(true);
        this.fpid = fpid;
        initView();
    }

    public static void showView(long fpid) {
        ThreadUtil.runOnUI(() -> {
            FPUserCenterView view = new FPUserCenterView(FunSdk.getActivity(),fpid);
            FunViewManager.showView(view);
            view.startAnimation(AnimationUtils.inFromRightAnimation());
        });
    }

    private void initView() {
        // Sends the numeric uid as text, or "0" when no user is logged in.
        BIUtils.userCenterLoadComplete(AccountManager.getInstance().getFpUser()!=null?String.valueOf(AccountManager.getInstance().getFpUser().fpUid):"0");
        // 主界面
        LinearLayout mainLayout = new LinearLayout(getContext());
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Weight 1 with MATCH_PARENT lets the child fill the whole horizontal row.
        UserCenterView userCenterView = new UserCenterView(getContext(), AccountManager.getInstance().getFpUser(), fpid);
        LinearLayout.LayoutParams centerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        centerLayoutParams.weight = 1f;
        mainLayout.addView(userCenterView, centerLayoutParams);

        addView(mainLayout);
        userCenterView.setViewListener(new UserCenterView.UserCenterListener() {
            @Override
            public void onSwitchAccount() {
                // Only acts when build info says isFromFPXSDK; otherwise the tap does nothing and
                // the page stays open.
                if (ConfigManager.getInstance().getBuildInfo().isFromFPXSDK) {
                    ObteRexID.getInstance().switchAccount();
                    FunViewManager.closeView(PAGE_ID, PAGE_ID);
                }
            }

            @Override
            public void deleteAccount() {
            }

            // Bind state is read at each tap, so a bind made from this page opens the change next:
            // 2 when already bound and 1 otherwise.
            @Override
            public void openEmail() {
                FPBindEmailView.showView(AccountManager.getInstance().getFpUser().getBindInfo(ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL) != null ? 2 : 1);
            }

            @Override
            public void openPhone() {
                FPBindPhoneView.showView(AccountManager.getInstance().getFpUser().getBindInfo(ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE) != null ? 2 : 1);
            }

            @Override
            public void onClickSocialLogin(ConstantInternal.LoginType loginType) {
                // Unbound type: authorize with the provider, then bind. Already bound type: ask
                // for confirmation, then unbind.
                if (AccountManager.getInstance().getFpUser().getBindInfo(loginType) == null) {
                    SocialFactory.auth(loginType, result -> {
                        if (result.code == 1) {
                            // Auth counts code 1 as success, while the bind and unbind calls count
                            // code 0 as success.
                            FPAccountAPI.socialBind(loginType, (SocialInfo) result.data, bindResult -> {
                                if (bindResult.code == 0) {
                                    // A failed bind shows the server's message; a successful one
                                    // updates the account through AccountManager.
                                    AccountManager.getInstance().bindActionSuccess(bindResult.data, false);
                                } else {
                                    FPToast.show(bindResult.msg, false);
                                }
                            });
                        } else if (result.code != 111102) {
                            FPToast.show(SocialFactory.getFailedMsg(loginType), false);
                        }
                    });
                } else {
                    ISocialLogin iSocialLogin = SocialFactory.getSocialLogin(loginType);
                    // If no social login exists for the type, the tap does nothing.
                    if (iSocialLogin != null) {
                        // The type's title fills the format string; the server unbind runs only
                        // when the dialog's confirm callback fires.
                        FP2ButtonDialog.showView(String.format(FunResUtil.getString("fp_account_ui__social_bind_cancel_type"), iSocialLogin.loginType().title), () -> FPAccountAPI.socialUnBind(loginType, result -> {
                            if (result.code == 0) {
                                // On success the account is updated, the returned uid is removed
                                // from the history list, and the provider session is logged out,
                                // in that order.
                                AccountManager.getInstance().unBindActionSuccess(result.data);
                                AccountManager.getInstance().deleteHistoryAccount(result.data.fpUid);
                                SocialFactory.logout(loginType);
                            } else {
                                FPToast.show(result.msg, false);
                            }
                        }));
                    }
                }
            }

            @Override
            public void onBackPress() {
                FPUserCenterView.this.closeCurrentView();
            }

            @Override
            public void openPolicy() {
            }

            @Override
            public void getGameList() {
                // Each failure shows an error with a retry that calls getGameList again, starting
                // a new request each time.
                FPAccountAPI.getGames(AccountManager.getInstance().getFpUser().sessionKey, new FPAccountAPI.ApiCallback<List<FPGame>>() {
                    @Override
                    public void onResult(FPResult<List<FPGame>> result) {
                        if (result.code == 0) {
                            userCenterView.updateGameList(result.data);
                        } else {
                            userCenterView.showErr(() -> getGameList());
                        }
                    }
                });
            }

            @Override
            public void getRoleList(FPGame game) {
                // Roles are fetched for the chosen game's appId; the retry repeats the request for
                // the same game.
                FPAccountAPI.getRoles(game.appId, AccountManager.getInstance().getFpUser().sessionKey, new FPAccountAPI.ApiCallback<List<FPGameRole>>() {
                    @Override
                    public void onResult(FPResult<List<FPGameRole>> result) {
                        if (result.code == 0) {
                            userCenterView.updateRoleList(result.data);
                        } else {
                            userCenterView.showErr(() -> getRoleList(game));
                        }
                    }
                });
            }
        });
    }

    /**
     * Starts the slide-out, then removes viewImpl() from the parent on a posted task; without a
     * ViewGroup parent nothing is removed.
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
