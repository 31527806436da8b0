/*
 * Shows the account login page as a full-screen view group in the "fp-user-center" group. The page
 * hosts one login sub-view at a time: password, email code, phone code or quick session history.
 * Each sub-view reports back through a listener field of this class. Email and phone go through
 * sendCode and then sendLogin; password and session logins call the account API directly; any
 * other type is authorized by SocialFactory and then finished in socialLogin. Each success path
 * branches on pageType to choose which CallbackManager success call fires and whether the whole
 * group closes or a bind or switch-account view opens. The listener callbacks change loginType,
 * historySize and loginHistories, and later requests read them.
 */
package com.obterex.sdk.account.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.FPRole;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bean.FPXUserData;
import com.obterex.sdk.account.bean.LoginHistory;
import com.obterex.sdk.account.bean.SocialInfo;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.impl.SMCaptchaManager;
import com.obterex.sdk.account.social.SocialFactory;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.account.view.login.EmailLoginView;
import com.obterex.sdk.account.view.login.PhoneLoginView;
import com.obterex.sdk.account.view.login.PwdLoginView;
import com.obterex.sdk.account.view.login.QuickLoginView;
import com.obterex.sdk.account.view.widget.OnToolbarListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-size login page; the single child added in initView is a centered container, and its inner
 * FrameLayout holds the active login sub-view.
 */
public class FPLoginView extends FunViewGroup<FPLoginView> {
    /**
     * Registered as the view id of this page at construction. closeView with this id removes only
     * this page, while closeAllView("fp-user-center") removes every page of the group.
     */
    private static final String PAGE_ID = "fp-login";
    /**
     * Fixed per instance by the caller. The shown flows branch on the values 1, 2, 3, 4 and 6, and
     * the value 6 also keeps guest login out of the offered types.
     */
    private final int pageType;
    private FrameLayout contentLayout;
    private PhoneLoginView phoneLoginView;
    private EmailLoginView emailLoginView;
    private PwdLoginView pwdLoginView;
    private QuickLoginView quickLoginView;
    /**
     * Not final because the email and phone listeners overwrite it just before sendLogin. The API
     * call and the "phone" or "mail" label in the BI events then match the sub-view that made the
     * request.
     */
    private ConstantInternal.LoginType loginType;

    private List<LoginHistory> loginHistories;

    private final FPRole role;
    /**
     * Number of quick-login history entries still listed. It is set when the history is loaded and
     * decremented by deleteAccount; reaching 0 switches to the default login type.
     */
    private int historySize = 0;

    /**
     * The fields are assigned before initView because initView reads pageType and loginType to
     * choose the first sub-view.
     */
    public FPLoginView(Context context, int pageType, FPRole role, ConstantInternal.LoginType loginType, boolean showBack) {
        super(context);
        // Sizes given later in design units, such as 640 by 649, are scaled against this design
        // size by getSizeAdapter().
        super.setAxureSize(Constant.size.WIDTH, Constant.size.HEIGHT);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        if (FunLanguageUtils.isLTR()) {
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } else {
            setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        setCancelable(true);
        this.pageType = pageType;
        this.loginType = loginType;
        this.role = role;
        initView(showBack);
    }

    /**
     * Construction and display are posted to the UI thread, so callers on any thread can open the
     * page. The view uses the SDK's current activity as its context and slides in from the right.
     */
    public static void showLoginView(int pageType, FPRole role, ConstantInternal.LoginType loginType, boolean showBack) {
        ThreadUtil.runOnUI(() -> {
            FPLoginView loginView = new FPLoginView(FunSdk.getActivity(), pageType, role, loginType, showBack);
            FunViewManager.showView(loginView);
            loginView.startAnimation(AnimationUtils.inFromRightAnimation());
        });
    }

    /**
     * Logs the page load, builds the centered container, settles whether guest appears in the
     * offered login types, and then adds the sub-view that matches the initial loginType.
     */
    private void initView(boolean showBack) {
        // The BI user id is the current user's fpUid, or "0" when no user is logged in; the same
        // rule is used in the listener callbacks.
        BIUtils.loginPageLoading(AccountManager.getInstance().getFpUser() != null ?
                String.valueOf(AccountManager.getInstance().getFpUser().fpUid) : "0",pageType);

        // The guest popup flag is cleared each time a login page is built.
        ConfigManager.getInstance().isShowGuestPop = false;

        LinearLayout contentBackground = new LinearLayout(getContext());
        // The 640 by 649 design box is converted to pixels by the size adapter and centered in
        // this page.
        RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(
                getSizeAdapter().realSize(640),
                getSizeAdapter().realSize(649)
        );
        backgroundParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentBackground.setLayoutParams(backgroundParams);
        contentLayout = new FrameLayout(getContext());
        // A hardware layer on the container backs the fade and slide animations that switchToLogin
        // runs when it swaps the child view.
        contentLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With weight 1 the content frame takes the free space of the background LinearLayout.
        contentParams.weight = 1;
        contentBackground.addView(contentLayout, contentParams);

        List<ConstantInternal.LoginType> loginTypeList = ConfigManager.getInstance().getConfig().loginSupportTypeList;
        // A null config list becomes an empty list. A non-null list is the config's own list
        // object, so the guest add or remove below changes that list in place. The contains checks
        // make repeating the same edit in switchToLogin a no-op.
        loginTypeList = loginTypeList != null ? loginTypeList : new ArrayList<>();

        // Guest login is only offered for FPX builds with guest enabled, and never on page type 6
        if (ConfigManager.getInstance().getBuildInfo().isOpenGuest && ConfigManager.getInstance().getBuildInfo().isFromFPXSDK
                && pageType != 6) {
            if (!loginTypeList.contains(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST)) {
                // Guest is put first. For example, [EMAIL, PHONE] becomes [GUEST, EMAIL, PHONE]
                // when guest is open on an FPX build and pageType is 4.
                loginTypeList.add(0, ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST);
            }
        } else {
            if (loginTypeList.contains(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST)) {
                // Removes guest by index. For example, [GUEST, PHONE] becomes [PHONE] when
                // pageType is 6 or guest is not enabled.
                int guestIndex = loginTypeList.indexOf(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST);
                if (guestIndex != -1) {
                    loginTypeList.remove(guestIndex);
                }
            }

        }

        // Any Throwable raised while building a sub-view closes the page through closeCurrentView,
        // which also fires the cancel-side callback for pageType.
        try {
            // A null loginType throws here and is caught below. Any type not listed leaves the
            // content frame empty but still adds the background.
            switch (loginType) {
                case KEY_LOGIN_TYPE_ACCOUNT:
                    pwdLoginView = new PwdLoginView(getContext(), loginTypeList);
                    pwdLoginView.setOnPwdLoginListener(onPwdLoginListener);
                    contentLayout.addView(pwdLoginView);
                    BIUtils.showLogin("code",pageType);
                    break;
                case KEY_LOGIN_TYPE_EMAIL:
                    emailLoginView = new EmailLoginView(getContext(), loginTypeList, pageType);
                    emailLoginView.setOnEmailLoginListener(onEmailLoginListener);
                    contentLayout.addView(emailLoginView);
                    BIUtils.showLogin("mail",pageType);
                    break;
                case KEY_LOGIN_TYPE_PHONE:
                    phoneLoginView = new PhoneLoginView(getContext(), ConfigManager.getInstance().getConfig().defaultMobileCsc,
                            ConfigManager.getInstance().getConfig().getCscList(), loginTypeList, pageType);
                    phoneLoginView.setOnPhoneLoginListener(onPhoneLoginListener);
                    contentLayout.addView(phoneLoginView);
                    BIUtils.showLogin("phone",pageType);
                    break;
                case KEY_LOGIN_QUICK_LOGIN:
                    // The history may be null; historySize then stays 0 and QuickLoginView
                    // receives null.
                    loginHistories = AccountManager.getInstance().getLoginHistory();
                    if (loginHistories != null) {
                        historySize = loginHistories.size();
                    }
                    quickLoginView = new QuickLoginView(getContext(), loginHistories);
                    quickLoginView.setOnViewListener(onViewListener);
                    contentLayout.addView(quickLoginView);
                    BIUtils.showLogin("session",pageType);
                    break;
                default:
                    break;
            }

            // The container is attached only after its sub-view was built, so nothing is attached
            // if construction threw.
            addView(contentBackground);
        } catch (Throwable e) {
            e.printStackTrace();
            closeCurrentView();
        }
    }

    /**
     * Email flow in two steps: onNext(email) requests a code, and onNext(email, code) logs in.
     */
    private final EmailLoginView.OnEmailLoginListener onEmailLoginListener = new EmailLoginView.OnEmailLoginListener() {
        @Override
        public void onNext(String email) {
            String userId = AccountManager.getInstance().getFpUser() != null ?
                    String.valueOf(AccountManager.getInstance().getFpUser().fpUid) : "0";
            // An empty address only shows a format-error toast and stops the button spinner; no
            // request is sent.
            if (email.isEmpty()) {
                FPToast.show(FunResUtil.getString("fp_account_ui__email_format_error"), false);
                if (emailLoginView != null) {
                    emailLoginView.stopButtonAnimation();
                }
            } else {
                // Email has no country code, so an empty string is passed. userId is used only for
                // the BI events in sendCode.
                sendCode(ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL, userId, email, "");
            }
        }

        @Override
        public void onNext(String email, String code) {
            // loginType must be set before sendLogin, which reads it for the API call and the BI
            // labels.
            loginType = ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL;
            // Passing this listener lets sendLogin replay the attempt through onCallBackNext after
            // a captcha.
            sendLogin(email, "", code, this);
        }

        @Override
        public void onCallBackNext(String account, String countryCode, String dialCode) {
            // Captcha replay from sendLogin: sendLogin(email, "", code) calls back with (email,
            // "", code), so dialCode carries the code and onNext(email, code) runs again.
            onNext(account, dialCode);
        }

        @Override
        public void toLogin(ConstantInternal.LoginType loginType) {
            // The sub-view asks to change to another login type; switchToLogin swaps the content
            // or starts social or guest login.
            switchToLogin(loginType);
        }

        @Override
        public void onToolbarClosed() {
            FunViewManager.closeAllView("fp-user-center");
        }
    };

    /**
     * Phone flow, in the same two steps as email but with a country calling code.
     */
    private final PhoneLoginView.OnPhoneLoginListener onPhoneLoginListener = new PhoneLoginView.OnPhoneLoginListener() {
        @Override
        public void onNext(String csc, String mobile) {
            String userId = AccountManager.getInstance().getFpUser() != null ?
                    String.valueOf(AccountManager.getInstance().getFpUser().fpUid) : "0";
            if (mobile.isEmpty()) {
                FPToast.show(FunResUtil.getString("fp_account_ui__phone_format_error"), false);
                if (phoneLoginView != null) {
                    phoneLoginView.stopButtonAnimation();
                }
            } else {
                sendCode(ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE, userId, mobile, csc);
            }
        }

        @Override
        public void onNext(String csc, String mobile, String code) {
            // loginType is set before sendLogin so that the API call and the BI labels use phone.
            loginType = ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE;
            sendLogin(mobile, csc, code,this);
        }

        @Override
        public void onCallBackNext(String account, String countryCode, String dialCode) {
            // Captcha replay: sendLogin(mobile, csc, code) calls back with (mobile, csc, code),
            // and these are reordered into onNext(csc, mobile, code).
            onNext(countryCode, account, dialCode);
        }

        @Override
        public void toLogin(ConstantInternal.LoginType loginType) {
            switchToLogin(loginType);
        }

        @Override
        public void onToolbarClosed() {
            FunViewManager.closeAllView("fp-user-center");
        }
    };

    /**
     * Password login goes straight to FPAccountAPI.loginPwd; there is no code step.
     */
    private final PwdLoginView.OnPwdLoginListener onPwdLoginListener = new PwdLoginView.OnPwdLoginListener() {

        @Override
        public void onNext(String userName, String password) {
            // Both fields must be non-empty, otherwise only a toast is shown.
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
                FPAccountAPI.loginPwd(userName, password, result -> {
                    if (result.code == 0) {
                        if (pwdLoginView != null) {
                            pwdLoginView.stopButtonAnimation();
                        }
                        // The session is stored with the role given to the constructor before the
                        // pageType branch runs. Page types 3 and others not listed do nothing
                        // beyond this and the BI event.
                        AccountManager.getInstance().loginSuccess(role, result.data);
                        switch (pageType) {
                            case 1:
                                CallbackManager.getInstance().setSwitchAccountSuccess();
                                FunViewManager.closeAllView("fp-user-center");
                                break;
                            case 2:
                                // Page type 2 keeps this page open and opens the bind-role view on
                                // top of it.
                                FPBindRoleView.showView();
                                BIUtils.showBind(String.valueOf(result.data.fpUid),"code",role.nickName);
                                break;
                            case 4:
                            case 6:
                                CallbackManager.getInstance().setLoginAccountSuccess();
                                FunViewManager.closeAllView("fp-user-center");
                                break;
                        }
                        BIUtils.clickLogin(String.valueOf(result.data.fpUid),"code",pageType,"success","");
                    } else if (result.code == 110011) {
                        // Captcha required: retry the login once it is solved
                        SMCaptchaManager.getInstance().showSmCaptcha(getContext(), FPLoginView.this, getSizeAdapter(), () -> onNext(userName, password));
                        // The captcha branch is logged as a failed login even though the attempt
                        // is retried after solving.
                        BIUtils.clickLogin("","code",pageType,"fail",result.msg);
                    } else if (result.code == 110017) {
                        // This result code shows the server message and stops the spinner but
                        // sends no BI event, unlike the final else branch.
                        FPToast.show(result.msg, false);
                        if (pwdLoginView != null) {
                            pwdLoginView.stopButtonAnimation();
                        }
                    } else {
                        FPToast.show(result.msg, false);
                        if (pwdLoginView != null) {
                            pwdLoginView.stopButtonAnimation();
                        }
                        BIUtils.clickLogin("","code",pageType,"fail",result.msg);
                    }
                });
            } else {
                FPToast.show(FunResUtil.getString("fp_account_ui__username_pwd_error"), false);
                if (pwdLoginView != null) {
                    pwdLoginView.stopButtonAnimation();
                }
            }
        }

        @Override
        public void toLogin(ConstantInternal.LoginType loginType) {
            switchToLogin(loginType);
        }

        @Override
        public void onToolbarClosed() {
            FunViewManager.closeAllView("fp-user-center");
        }

        // Password retries after a captcha go through the lambda in onNext, so this callback has
        // nothing to do.
        @Override
        public void onCallBackNext(String account, String countryCode, String dialCode) {
        }

    };

    /**
     * Quick login from stored sessions; the list is kept in loginHistories and counted by
     * historySize.
     */
    private final QuickLoginView.OnViewListener onViewListener = new QuickLoginView.OnViewListener() {
        @Override
        public void onNewAccount() {
            // Leaving quick login for a new account opens the configured default login type.
            switchToLogin(ConfigManager.getInstance().getDefaultLoginType());
        }

        @Override
        public void onSelectLogin(LoginHistory history) {
            // The stored login type and session of the chosen entry are sent to the server.
            FPAccountAPI.sessionLogin(history.type, history.session, result -> {
                if (result.code == 0) {
                    // Page types 3 and 1 take the same path. Page type 2 and any unlisted value
                    // fall to the final else, which opens the bind-role view.
                    if (pageType == 3) {
                        AccountManager.getInstance().loginSuccess(role, result.data);
                        CallbackManager.getInstance().setSwitchAccountSuccess();
                        FunViewManager.closeAllView("fp-user-center");
                    } else if (pageType == 1) {
                        AccountManager.getInstance().loginSuccess(role, result.data);
                        CallbackManager.getInstance().setSwitchAccountSuccess();
                        FunViewManager.closeAllView("fp-user-center");
                    } else if (pageType == 4) {
                        AccountManager.getInstance().loginSuccess(role, result.data);
                        CallbackManager.getInstance().setLoginAccountSuccess();
                        FunViewManager.closeAllView("fp-user-center");
                    } else if (pageType == 6) {
                        AccountManager.getInstance().loginSuccess(role, result.data);
                        // Without an FPX delegate the page-6 flow falls back to the plain
                        // login-success callback and closes the group.
                        if (CallbackManager.getInstance().getFpxDelegate() == null) {
                            FunLog.e("FPLoginView|quickLogin: not set fpx delegate");
                            CallbackManager.getInstance().setLoginAccountSuccess();
                            FunViewManager.closeAllView("fp-user-center");
                        } else {
                            // The delegate check is asynchronous. If bound, the switch-account
                            // view opens. If not, a role is built from the "role_nickname" and
                            // "role_avatar" entries of the map, and loginSuccess runs a second
                            // time with that role before the bind view opens.
                            CallbackManager.getInstance().getFpxDelegate().checkAccountState(result.data, (bound, fpxRoleMap) -> {
                                if (bound) {
                                    FPSwitchAccountView.showView();
                                } else {
                                    FPRole tempRole = new FPRole();
                                    tempRole.nickName = fpxRoleMap.get("role_nickname");
                                    tempRole.avatar = fpxRoleMap.get("role_avatar");
                                    AccountManager.getInstance().loginSuccess(tempRole, result.data);
                                    FPBindRoleView.showView();
                                    BIUtils.showBind(String.valueOf(result.data.fpUid),loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE ? "phone" : "mail",tempRole.nickName);
                                }

                            });
                        }
                    } else {
                        AccountManager.getInstance().loginSuccess(role, result.data);
                        FPBindRoleView.showView();
                        BIUtils.showBind(String.valueOf(result.data.fpUid),"session",role.nickName);
                    }
                } else if (result.code == 110002) {
                    // Every failure branch deletes the entry from stored history. The first two
                    // also move to the default login type, while the last only shows the message
                    // and stays on the quick-login view.
                    AccountManager.getInstance().deleteHistoryAccount(history.fpUid);

                    switchToLogin(ConfigManager.getInstance().getDefaultLoginType());
                    FPToast.show(result.msg, false);
                } else if (result.code == 110017) {
                    AccountManager.getInstance().deleteHistoryAccount(history.fpUid);

                    switchToLogin(ConfigManager.getInstance().getDefaultLoginType());
                    FPToast.show(result.msg, false);
                } else {
                    AccountManager.getInstance().deleteHistoryAccount(history.fpUid);

                    FPToast.show(result.msg, false);
                }

                // Sent for every outcome with the entry's fpUid; the status is "success" only for
                // code 0.
                BIUtils.clickLogin(String.valueOf(history.fpUid),"session",pageType,result.code == 0 ? "success" : "fail",result.msg);
            });
        }

        @Override
        public void deleteAccount(long fpUid) {
            historySize --;

            AccountManager.getInstance().deleteHistoryAccount(fpUid);

            if (historySize == 0) {
                switchToLogin(ConfigManager.getInstance().getDefaultLoginType());
            }
        }

        @Override
        public void onToolbarClosed() {
            // Closes only this page, not the whole group as the other listeners' toolbar close
            // does.
            closeCurrentView();
        }

        @Override
        public void onCallBackNext(String account, String countryCode, String dialCode) {
        }

    };

    /**
     * Replaces the shown sub-view, or starts social or guest login, for the chosen type. It
     * rebuilds the offered type list with the same guest rule as initView.
     */
    private void switchToLogin(ConstantInternal.LoginType loginType) {
        if (ConfigManager.getInstance().getConfig() == null) {
            // With no config loaded the request is ignored and the current view stays.
            return;
        }
        List<ConstantInternal.LoginType> loginTypeList = ConfigManager.getInstance().getConfig().loginSupportTypeList;
        loginTypeList = loginTypeList != null ? loginTypeList : new ArrayList<>();
        if (ConfigManager.getInstance().getBuildInfo().isOpenGuest && ConfigManager.getInstance().getBuildInfo().isFromFPXSDK
                && pageType != 6) {
            if (!loginTypeList.contains(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST)) {
                loginTypeList.add(0, ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST);
            }
        } else {
            if (loginTypeList.contains(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST)) {
                int guestIndex = loginTypeList.indexOf(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST);
                if (guestIndex != -1) {
                    loginTypeList.remove(guestIndex);
                }
            }

        }

        // default is written first, but every type not listed after it still lands there. Social
        // types are authorized first; code 1 continues into socialLogin, code 111102 shows
        // nothing, and any other code shows the type's failure message.
        switch (loginType) {
            default:
                // Any other type is a social login: authorize first, then log in with the social info
                SocialFactory.auth(loginType, result -> {
                    if (result.code == 1) {
                        socialLogin(loginType, (SocialInfo) result.data);
                    } else if(result.code != 111102) {
                        FPToast.show(SocialFactory.getFailedMsg(loginType), false);
                    }
                });
                break;

            case KEY_LOGIN_TYPE_ACCOUNT:
                pwdLoginView = new PwdLoginView(getContext(), loginTypeList);
                pwdLoginView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                // The current child starts fading out, and then the frame is cleared and the new
                // sub-view slides in from the right.
                contentLayout.getChildAt(0).startAnimation(AnimationUtils.setAlphaAnimation(1.0f, 0.0f));
                contentLayout.removeAllViews();
                contentLayout.addView(pwdLoginView);
                pwdLoginView.setOnPwdLoginListener(onPwdLoginListener);
                pwdLoginView.startAnimation(AnimationUtils.inFromRightAnimation());
                BIUtils.showLogin("code",pageType);
                BIUtils.selectLoginWay("code");
                break;
            case KEY_LOGIN_TYPE_EMAIL:
                emailLoginView = new EmailLoginView(getContext(), loginTypeList, pageType);
                emailLoginView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                contentLayout.getChildAt(0).startAnimation(AnimationUtils.setAlphaAnimation(1.0f, 0.0f));
                contentLayout.removeAllViews();
                contentLayout.addView(emailLoginView);
                emailLoginView.setOnEmailLoginListener(onEmailLoginListener);
                emailLoginView.startAnimation(AnimationUtils.inFromRightAnimation());
                BIUtils.showLogin("mail",pageType);
                BIUtils.selectLoginWay("mail");
                break;
            case KEY_LOGIN_TYPE_PHONE:
                phoneLoginView = new PhoneLoginView(getContext(), ConfigManager.getInstance().getConfig().defaultMobileCsc,
                        ConfigManager.getInstance().getConfig().getCscList(), loginTypeList, pageType);
                phoneLoginView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                contentLayout.getChildAt(0).startAnimation(AnimationUtils.setAlphaAnimation(1.0f, 0.0f));
                contentLayout.removeAllViews();
                phoneLoginView.bringToFront();
                contentLayout.addView(phoneLoginView);
                phoneLoginView.setOnPhoneLoginListener(onPhoneLoginListener);
                phoneLoginView.startAnimation(AnimationUtils.inFromRightAnimation());
                BIUtils.selectLoginWay("phone");
                break;
            case KEY_LOGIN_QUICK_LOGIN:
                // The history is loaded once and then reused, so later returns to quick login keep
                // the cached list and the running historySize.
                if (loginHistories == null) {
                    loginHistories = AccountManager.getInstance().getLoginHistory();
                    historySize = loginHistories.size();
                }
                quickLoginView = new QuickLoginView(getContext(), loginHistories);
                contentLayout.getChildAt(0).startAnimation(AnimationUtils.setAlphaAnimation(1.0f, 0.0f));
                contentLayout.removeAllViews();
                contentLayout.addView(quickLoginView);
                quickLoginView.setOnViewListener(onViewListener);
                quickLoginView.startAnimation(AnimationUtils.inFromRightAnimation());
                BIUtils.showLogin("session",pageType);
                break;
            case KEY_LOGIN_TYPE_GUEST:
                // Guest login needs the FPX delegate; without it an error is logged and nothing
                // else happens.
                if (CallbackManager.getInstance().getFpxDelegate() == null) {
                    FunLog.e("[ObteRexID|LoginView]:error: fpx delegate is null,plz set fpx delegate");
                    return;
                }
                sendGuestRequest();
                BIUtils.selectLoginWay("tourist_login");
                break;
        }
    }

    /**
     * The SocialInfo from authorization is captured, so the captcha retry calls socialLogin again
     * with the same data and no new authorization.
     */
    private void socialLogin(ConstantInternal.LoginType type, final SocialInfo socialInfo) {
        FPAccountAPI.socialLogin(type, socialInfo, result -> {
            if (result.code == 0) {
                processLoginSuccess(result);
            } else if (result.code == 110011) {
                SMCaptchaManager.getInstance().showSmCaptcha(getContext(), FPLoginView.this, getSizeAdapter(),
                        () -> socialLogin(type, socialInfo));
            } else {
                FPToast.show(result.msg, false);
            }
        });
    }

    /**
     * Page types 3 and 1 fire the switch callback, 4 fires the login callback, and 6 asks the FPX
     * delegate. Page type 2 and others open the bind-role view with the BI label "session".
     */
    private void processLoginSuccess(FPResult<FPUser> result) {
        if (pageType == 3) {
            AccountManager.getInstance().loginSuccess(role, result.data);
            CallbackManager.getInstance().setSwitchAccountSuccess();
            FunViewManager.closeAllView("fp-user-center");
        } else if (pageType == 1) {
            AccountManager.getInstance().loginSuccess(role, result.data);
            CallbackManager.getInstance().setSwitchAccountSuccess();
            FunViewManager.closeAllView("fp-user-center");
        } else if (pageType == 4) {
            AccountManager.getInstance().loginSuccess(role, result.data);
            CallbackManager.getInstance().setLoginAccountSuccess();
            FunViewManager.closeAllView("fp-user-center");
        } else if (pageType == 6) {
            AccountManager.getInstance().loginSuccess(role, result.data);
            if (CallbackManager.getInstance().getFpxDelegate() == null) {
                FunLog.e("FPLoginView|quickLogin: not set fpx delegate");
                CallbackManager.getInstance().setLoginAccountSuccess();
                FunViewManager.closeAllView("fp-user-center");
            } else {
                CallbackManager.getInstance().getFpxDelegate().checkAccountState(result.data, (bound, fpxRoleMap) -> {
                    if (bound) {
                        FPSwitchAccountView.showView();
                    } else {
                        FPRole tempRole = new FPRole();
                        tempRole.nickName = fpxRoleMap.get("role_nickname");
                        tempRole.avatar = fpxRoleMap.get("role_avatar");
                        AccountManager.getInstance().loginSuccess(tempRole, result.data);
                        FPBindRoleView.showView();
                        BIUtils.showBind(String.valueOf(result.data.fpUid),loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE ? "phone" : "mail",tempRole.nickName);
                    }

                });
            }
        } else {
            AccountManager.getInstance().loginSuccess(role, result.data);
            FPBindRoleView.showView();
            BIUtils.showBind(String.valueOf(result.data.fpUid),"session",role.nickName);
        }
    }

    /**
     * Shows the loading overlay and sends the code login. onToolbarListener is the calling email
     * or phone listener, used only to replay the request after a captcha.
     */
    private void sendLogin(String account, String countryCode, String dialCode, OnToolbarListener onToolbarListener) {
        FPLoadingView.showView();
        FPAccountAPI.login(loginType, account, countryCode, dialCode, result -> {
            if (result.code == 0) {
                BIUtils.verificationCodeResult(true,AccountManager.getInstance().getFpUser() != null ?
                        String.valueOf(AccountManager.getInstance().getFpUser().fpUid) : "0",account);
                // The session is stored for every page type before the switch; the switch only
                // decides what the UI does next.
                AccountManager.getInstance().loginSuccess(role, result.data);
                switch (pageType) {
                    case 1:
                        FPLoadingView.dismissView();
                        CallbackManager.getInstance().setSwitchAccountSuccess();
                        FunViewManager.closeAllView("fp-user-center");
                        break;
                    case 2:
                        FPLoadingView.dismissView();
                        // Page type 2 closes just this page, so earlier pages of the group stay,
                        // and then the bind-role view opens.
                        FunViewManager.closeView("fp-user-center", PAGE_ID);
                        FPBindRoleView.showView();
                        BIUtils.showBind(String.valueOf(result.data.fpUid),loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE ? "phone" : "mail",role.nickName);
                        break;
                    case 6:
                        if (CallbackManager.getInstance().getFpxDelegate() == null) {
                            FPLoadingView.dismissView();
                            CallbackManager.getInstance().setLoginAccountSuccess();
                            FunViewManager.closeAllView("fp-user-center");
                        } else {
                            CallbackManager.getInstance().getFpxDelegate().checkAccountState(result.data, (bound, fpxRoleMap) -> {
                                if (bound) {
                                    FPLoadingView.dismissView();
                                    FunViewManager.closeView("fp-user-center",PAGE_ID);
                                    FPSwitchAccountView.showView();
                                } else {
                                    FPRole tempRole = new FPRole();
                                    tempRole.nickName = fpxRoleMap.get("role_nickname");
                                    tempRole.avatar = fpxRoleMap.get("role_avatar");
                                    // When the account is not bound, the role from the delegate is
                                    // attached to the already stored user instead of calling
                                    // loginSuccess again.
                                    AccountManager.getInstance().getFpUser().fpRole = tempRole;
                                    FPLoadingView.dismissView();
                                    FunViewManager.closeView("fp-user-center",PAGE_ID);
                                    FPBindRoleView.showView();
                                    BIUtils.showBind(String.valueOf(result.data.fpUid),loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE ? "phone" : "mail",tempRole.nickName);
                                }
                            });
                        }
                        break;
                    case 4:
                        FPLoadingView.dismissView();
                        CallbackManager.getInstance().setLoginAccountSuccess();
                        FunViewManager.closeAllView("fp-user-center");
                        break;
                }
                // The BI label is "phone" when loginType is phone and "mail" for anything else.
                BIUtils.clickLogin(String.valueOf(result.data.fpUid), loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE ?
                        "phone" : "mail",pageType,"success", "");
            } else if (result.code == 110011) {
                FPLoadingView.dismissView();
                // After the captcha the listener's onCallBackNext rebuilds its onNext arguments,
                // which calls sendLogin again with the same account and code.
                SMCaptchaManager.getInstance().showSmCaptcha(getContext(), FPLoginView.this, getSizeAdapter(), () -> onToolbarListener.onCallBackNext(account, countryCode, dialCode));
                BIUtils.clickLogin("", loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE ?
                        "phone" : "mail",pageType,"fail",result.msg);
            } else if(result.code == 110017) {
                FPLoadingView.dismissView();
                FPToast.show(result.msg, false);
                // This result code closes only this page after showing the server message.
                FunViewManager.closeView("fp-user-center", PAGE_ID);
            } else {
                // This branch reports the code check as failed; the success branch reports it as
                // passed.
                BIUtils.verificationCodeResult(false,AccountManager.getInstance().getFpUser() != null ?
                        String.valueOf(AccountManager.getInstance().getFpUser().fpUid) : "0",account);
                FPLoadingView.dismissView();
                FPToast.show(result.msg, false);
                BIUtils.clickLogin("", loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE ? "phone" : "mail",pageType,"fail",result.msg);
            }
        });
    }

    /**
     * Requests a verification code for email or phone. The result clears the loading overlay and
     * stops the spinner on whichever code sub-views have been created.
     */
    private void sendCode(ConstantInternal.LoginType type, String userId, String account, String countryCode) {
        FPAccountAPI.sendCode(type, account, countryCode, 1, result -> {
            FPLoadingView.dismissView();
            if (result.code == 0) {
                if (emailLoginView != null) {
                    emailLoginView.stopButtonAnimation();
                }
                if (phoneLoginView != null) {
                    phoneLoginView.stopButtonAnimation();
                }
                FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                BIUtils.getVerificationCodeResult(userId,"login",true,"");
            } else if (result.code == 110011) {
                // After the captcha, the first step of the matching listener runs again, which
                // repeats its empty check and sends the code request again.
                SMCaptchaManager.getInstance().showSmCaptcha(getContext(), FPLoginView.this, getSizeAdapter(), () -> {
                    if (ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL == type) {
                        onEmailLoginListener.onNext(account);
                    } else {
                        onPhoneLoginListener.onNext(countryCode, account);
                    }
                });
                BIUtils.getVerificationCodeResult(userId,"login",false,String.valueOf(110011));
            } else {
                FPToast.show(result.msg, false);
                if (emailLoginView != null) {
                    emailLoginView.stopButtonAnimation();
                }
                if (phoneLoginView != null) {
                    phoneLoginView.stopButtonAnimation();
                }
                BIUtils.getVerificationCodeResult(userId,"login",false,String.valueOf(result.code));
            }
        });
    }

    /**
     * Guest login goes through the FPX delegate. The delegate's reply arrives through the callback
     * attached just after the request.
     */
    private void sendGuestRequest() {
        CallbackManager.getInstance().getFpxDelegate().login(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST);
        CallbackManager.getInstance().attachFPXCallback((code, data) -> {
            // Only code 1 is handled. The user is built from the FPX data with a null role, marked
            // as a guest, and both the success flag and the login callback fire before the group
            // closes. Other codes do nothing.
            if (code == 1) {
                FPUser fpUser = new FPUser();
                fpUser.loginType = ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST;
                fpUser.fpxUserData = (FPXUserData) data;
                AccountManager.getInstance().loginSuccess(null, fpUser);
                AccountManager.getInstance().setGuestStatus(true);
                CallbackManager.getInstance().setLoginAccountSuccess();
                CallbackManager.getInstance().callLoginAccount();
                FunViewManager.closeAllView("fp-user-center");
            }
            // The callback interface expects a return value, and null is all that is returned.
            return null;
        });
    }

    @Override
    public void closeCurrentView() {
        if (phoneLoginView != null) {
            phoneLoginView.dismissGuestPop();
        }
        if (emailLoginView != null) {
            emailLoginView.dismissGuestPop();
        }
        startAnimation(AnimationUtils.outToRightAnimation());
        post(() -> {
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeView(viewImpl());
            }
        });
        // Fires the cancel-side callback for the page type: 1 and 6 use the switch-account
        // callback, 4 the login callback and 2 the bind-role callback; 3 and other values fire
        // none.
        switch (pageType) {
            case 1:
                CallbackManager.getInstance().callSwitchAccount();
                break;
            case 4:
                CallbackManager.getInstance().callLoginAccount();
                break;
            case 2:
                CallbackManager.getInstance().callBindRole();
                break;
            case 6:
                CallbackManager.getInstance().callSwitchAccount();
                break;
        }
        // Privacy agreement state is restored on every close, after the page-type callback.
        ConfigManager.getInstance().getBuildInfo().restoreAgreePrivacy();
    }
}
