/*
 * Shows a dimmed, full-window dialog that hosts a BindEmailView and runs the email verification
 * flows that view raises. It requests codes, logs a guest into an already-bound email, binds an
 * email to the current account, verifies the old email before a switch, and binds the new email
 * after it. The view's listener routes each request by the type it passes and by AccountManager's
 * guest status, then calls an FPAccountAPI method and handles the result code in an asynchronous
 * callback. A successful code request starts a 60-second resend countdown, which is cancelled when
 * the dialog leaves the window.
 */
package com.obterex.sdk.account.presenter;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPPageConfig;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bean.FPXUserData;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.delegate.FPXDelegate;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.impl.SMCaptchaManager;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.account.view.user_center.BindEmailView;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.SecConfirmationView;

public class FPBindEmailView extends FunViewGroup<FPBindEmailView> {

    /**
     * Holds the type of the last submit. onCallBackNext reuses it when a captcha passes, so the
     * resubmission takes the same branch as the original.
     */
    private int mType; // 1-bind (login for guest)   2-switch_check  other-switch_bind
    /**
     * Stays "0" when no user is logged in. It is used only as the uid tag in BI events.
     */
    private String fpUid = "0";
    /**
     * Guards the FPX callback attached in sendLogin. It is reset to true before each login and set
     * to false after the first handled outcome, so later invocations of that callback return
     * without acting.
     */
    private boolean requestStatus = true;
    private int mPageType;

    public FPBindEmailView(Context context, int pageType) {
        super(context);
        super.setAxureSize(Constant.size.WIDTH, Constant.size.HEIGHT);
        // The group id lets closeAllView("fp-user-center") close this page together with the other
        // pages of that group. PAGE_ID lets closeView target only this page.
        setGroupAndViewId("fp-user-center", PAGE_ID);
        setCancelable(true);
        initView(pageType);
        mPageType = pageType;
    }

    private static final String PAGE_ID = "fp-bind-email-dialog";
    private BindEmailView bindEmailView;
    private ConstantInternal.LoginType loginType;
    private CountDownTimer countDownTimer;

    /**
     * 页面入口
     **/
    public static void showView(int pageType) {
        // Building and showing the view is posted to the UI thread, so this entry can be called
        // from any thread. switchBindChecked calls it with 3 to reopen the page for entering the
        // new email.
        ThreadUtil.runOnUI(() -> FunViewManager.showView(new FPBindEmailView(FunSdk.getActivity(), pageType)));
    }

    private void initView(int pageType) {
        mPageType = pageType;
        // If there is no current user, fpUid keeps its default of "0".
        if (AccountManager.getInstance().getFpUser() != null){
            fpUid = String.valueOf(AccountManager.getInstance().getFpUser().fpUid);
        }
        // The backdrop fills the window.
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Semi-transparent black dims whatever lies behind the dialog.
        this.setBackgroundColor(Color.parseColor("#40000000"));

        RelativeLayout bgLayout = new RelativeLayout(this.getContext());
        bgLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.addView(bgLayout);
        // The card is sized by its content and centered.
        RelativeLayout.LayoutParams bindEmailParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bindEmailParam.addRule(RelativeLayout.CENTER_IN_PARENT);

        // The current email binding info and pageType are handed to BindEmailView together.
        FPUser.BindInfo bindInfo = AccountManager.getInstance().getFpUser().getBindInfo(ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL);
        bindEmailView = new BindEmailView(getContext(), pageType, bindInfo);
        bgLayout.addView(bindEmailView, bindEmailParam);
        bindEmailView.setOnViewListener(new BindEmailView.OnViewListener() {
            @Override
            public void onGetCode(int type, String email) {
                // An empty email is rejected with a toast before any request is made.
                if (email.isEmpty()) {
                    FPToast.show(FunResUtil.getString("fp_account_ui__input_empty_tips"), false);
                    return;
                }

                // The branches map type to scene. A guest with type 1 gets a login code (scene 1),
                // type 1 otherwise gets a bind code (scene 2), and type 2 gets a session-based
                // switch code (scene 3). Any other type gets a bind code for the new email (scene
                // 2).
                if (AccountManager.getInstance().getGuestStatus() && type == 1) {    // 未绑定游客需要发送登录验证码
                    // 原绑定账号获取验证码登录
                    sendCode(false, email, 1);
                    BIUtils.getVerificationCodeClick(fpUid, "login");

                } else if (type == 1) {    // 获取绑定验证码
                    sendCode(false, email, 2);
                    BIUtils.getVerificationCodeClick(fpUid, "bind");

                } else if (type == 2) {    // 获取切换-解绑验证码
                    // In session mode sendCode does not send the typed email. The server picks the
                    // target from the session key.
                    sendCode(true, email, 3);
                    BIUtils.getVerificationCodeClick(fpUid, "unbind_old_account");

                } else {    // 获取切换-绑定验证码
                    BIUtils.getVerificationCodeClick(fpUid, "bind_new_account");
                    sendCode(false, email, 2);
                }
            }

            @Override
            public void onNext(int type, String email, String code) {
                mType = type;
                // After an empty-field toast, the submit button animation is stopped so the user
                // can press it again.
                if (email.isEmpty() || code.isEmpty()) {
                    FPToast.show(FunResUtil.getString("fp_account_ui__input_empty_tips"), false);
                    if (null != bindEmailView) {
                        bindEmailView.stopButtonAnimation();
                    }
                    return;
                }
                // A guest submitting type 1 is logging into the account that already owns this
                // email rather than binding it.
                if (AccountManager.getInstance().getGuestStatus() && type == 1) {
                    // 原游客绑定过程中，原绑定账号登录 -> 登录成功不弹使用原账号弹窗  已绑定账号登录 -> 弹窗 是 -> 要登入的账号 否 -> 原来的游客
                    loginType = ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL;
                    // This listener is passed along so that a captcha challenge raised by the
                    // login can replay the submit through onCallBackNext.
                    sendLogin(email, "", code, this);

                } else if (type == 1) {    // 绑定 -》 绑定结束收口  -》 与此同时 bindActionSuccess
                    // 绑定
                    bindAccount(code, email);

                } else if (type == 2) {    // 切换-解绑
                    switchBindChecked(code);

                } else {    // 切换 -绑定
                    switchBindAccount(code, email);
                }
            }

            @Override
            public void onToolbarClosed() {
                closeCurrentView();
            }

            @Override
            public void onCallBackNext(String email, String area, String code) {
                // The area argument is ignored. The submit is replayed with the stored mType, so
                // it reaches the same branch as before the captcha.
                onNext(mType, email, code);
            }
        });
    }

    /**
     * 获取验证码
     *  @param isSession 当前是否已登录
     * @param scene     type 1:login 2:bind 3:switch
     * */
    private void sendCode(boolean isSession, String email, int scene) {
        // The loading view shown here is dismissed first in every result callback below.
        FPLoadingView.showView();

        if (isSession) {    // 获取切换-解绑验证码
            FPAccountAPI.sendCodeSession(ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL, scene, AccountManager.getInstance().getFpUser().sessionKey, sendCodeResult -> {
                FPLoadingView.dismissView();
                if (sendCodeResult.code == 0) {
                    startCountDownTimer();
                    FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                } else if (sendCodeResult.code == 110011) {
                    SMCaptchaManager.getInstance().showSmCaptcha(getContext(), this, getSizeAdapter(), () -> {
                        sendCode(true, email, scene);
                    });
                } else {
                    FPToast.show(sendCodeResult.msg,  false);
                }
            });

        } else {    // 获取登录或绑定验证码
            FPAccountAPI.sendCode(ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL, email,"", scene, sendCodeResult -> {
                FPLoadingView.dismissView();
                if (sendCodeResult.code == 0) {
                    startCountDownTimer();
                    FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                } else if (sendCodeResult.code == 110011) {
                    SMCaptchaManager.getInstance().showSmCaptcha(getContext(), this, getSizeAdapter(), () -> {
                        sendCode(false, email, scene);
                    });
                } else {
                    FPToast.show(sendCodeResult.msg,  false);
                }
            });
        }
    }

    /**
     * 登录
     */
    private void sendLogin(String email, String area, String code, OnToolbarListener listener) {
        // The guard is re-armed for this attempt, so the callback attached below acts once.
        requestStatus = true;
        FPLoadingView.showView();
        FPAccountAPI.login(loginType, email, area, code, loginResult -> {
            if (loginResult.code == 0) {
                // The callback is attached before accountUpgrade is called below, so the FPX
                // outcome codes are handled here.
                CallbackManager.getInstance().attachFPXCallback((fpxCode, fpxData) -> {
                    if (!requestStatus) {
                        return null;
                    }
                    // On fpxCode 1, fpxUserData is copied from the current user when the payload
                    // is FPXUserData. The returned account is then recorded as a non-switch bind,
                    // guest status is cleared, and every fp-user-center page is closed.
                    // isShowGuest is also stored as false.
                    if (fpxCode == 1) {
                        if (fpxData instanceof FPXUserData) {
                            loginResult.data.fpxUserData = AccountManager.getInstance().getFpUser().fpxUserData;
                        }

                        AccountManager.getInstance().bindActionSuccess(loginResult.data, false);
                        AccountManager.getInstance().setGuestStatus(false);
                        FPToast.show(FunResUtil.getString("fp_account_ui__bind_success"));
                        FunViewManager.closeAllView("fp-user-center");
                        FunSPref.putBool(getContext(), "isShowGuest", false);

                    } else if (fpxCode == 110004) {
                        // 用原账号登录过程中已绑定账号接管
                        FPPageConfig pageConfig = new FPPageConfig.Builder()
                                .setPageContent(FunResUtil.getString("fp_account_ui__new_game_switch"))
                                .setWholePageColor("#88000000")
                                .setBtnOnetext(FunResUtil.getString("fp_account_ui__social_bind_cancel"))
                                .setBtnTwotext(FunResUtil.getString("fp_account_ui__confirm"))
                                .build();

                        SecConfirmationView confirmView = new SecConfirmationView(getContext(), pageConfig);
                        confirmView.setOnSecConfirmationListener(new SecConfirmationView.OnSecConfirmationListener() {
                            @Override
                            public void onCancel() {
                                // 不能直接关闭绑定页面
                                confirmView.closeCurrentView();
                            }

                            @Override
                            public void onNext() {
                                // Confirm logs the FPX delegate out when one is registered. It
                                // then switches the session to the account returned by the login.
                                FPXDelegate fpxDelegate = CallbackManager.getInstance().getFpxDelegate();
                                if (fpxDelegate != null) {
                                    fpxDelegate.logout();
                                } else {
                                    FunLog.w("FPUserCenterNewView fpxDelegate is null");
                                }
                                // loginSuccess runs first with a null role and again with the
                                // returned fpRole. Between the two calls, last login type 2 is
                                // committed synchronously to fp_sdk__core_pref.
                                AccountManager.getInstance().loginSuccess(null, loginResult.data);
                                FunSdk.getAppContext().getSharedPreferences("fp_sdk__core_pref", Context.MODE_PRIVATE).edit().putInt("SP_LOGIN_TYPE_LAST", 2).commit();
                                AccountManager.getInstance().loginSuccess(loginResult.data.fpRole, loginResult.data);
                                AccountManager.saveCurrentAccount(loginResult.data);
                                AccountManager.getInstance().setGuestStatus(false);

                                FunViewManager.closeAllView("fp-user-center");
                            }
                        });
                        FunViewManager.showView(confirmView);
                        // The submit animation is stopped here because this branch leaves the bind
                        // page open behind the confirmation.
                        if (null != bindEmailView) {
                            bindEmailView.stopButtonAnimation();
                        }
                    } else {
                        // For any other fpxCode, the loading view is dismissed and a String
                        // payload is shown as a toast. Only this page is closed.
                        FunLog.w("===" + fpxCode);
                        FPLoadingView.dismissView();
                        // 关闭当前绑定邮箱弹窗
                        if (fpxData instanceof String) {
                            FPToast.show((String) fpxData, false);
                        }
                        FunViewManager.closeView("fp-user-center", PAGE_ID);
                        if (null != bindEmailView) {
                            bindEmailView.stopButtonAnimation();
                        }
                    }
                    // Each handled outcome disarms the guard, so repeated invocations of this
                    // callback are ignored until the next sendLogin.
                    requestStatus = false;
                    return null;
                });

                // If the guest flag is already false, loginSuccess is reported with the guest
                // account's role before the upgrade.
                if (!AccountManager.getInstance().getGuestStatus()) {
                    AccountManager.getInstance().loginSuccess(AccountManager.getInstance().getGuestAccount().fpRole, loginResult.data);
                }
                CallbackManager.getInstance().getFpxDelegate().accountUpgrade(loginResult.data, false);
            } else if (loginResult.code == 110011) {
                FPLoadingView.dismissView();
                SMCaptchaManager.getInstance().showSmCaptcha(getContext(), this, getSizeAdapter(), () -> {
                    listener.onCallBackNext(email, area, code);
                });
                if (null != bindEmailView) {
                    bindEmailView.stopButtonAnimation();
                }
            } else if (loginResult.code == 110017){
                FPLoadingView.dismissView();
                FPToast.show(loginResult.msg, false);
                FunViewManager.closeView("fp-user-center", PAGE_ID);
            } else {
                // For other failures, a failed verification result is logged to BI with the
                // current uid, or "0" if there is no user. The server message is shown and the
                // button is released.
                BIUtils.verificationCodeResult(false, AccountManager.getInstance().getFpUser() != null ? String.valueOf(AccountManager.getInstance().getFpUser().fpUid) : "0", email);
                FPLoadingView.dismissView();
                FPToast.show(loginResult.msg, false);
                if (null != bindEmailView) {
                    bindEmailView.stopButtonAnimation();
                }
            }
        });
    }

    /**
     * 绑定
     */
    private void bindAccount(String code, String email) {
        // The email is bound to the logged-in account using its session key. No loading view is
        // shown for this request.
        FPAccountAPI.bind(AccountManager.getInstance().getFpUser().sessionKey,
                ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL,
                email,"", code, bindResult -> {
                    if (bindResult.code == 0) {
                        // The false flag marks a plain bind, as opposed to the switch case in
                        // switchBindAccount, which passes true.
                        AccountManager.getInstance().bindActionSuccess(bindResult.data, false);
                        FPToast.show(FunResUtil.getString("fp_account_ui__bind_success"));
                        closeCurrentView();
                        // The BI success event uses the uid from the response, not the fpUid
                        // field.
                        BIUtils.bindResult(String.valueOf(bindResult.data.fpUid), false, ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL.title, true, "");
                    }else{
                        FPToast.show(bindResult.msg, false);
                        if (null != bindEmailView) {
                            bindEmailView.stopButtonAnimation();
                        }
                        // On failure the server code is recorded in BI as text, for example
                        // "110017" for a 110017 result.
                        BIUtils.bindResult(fpUid, false, ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL.title, false, String.valueOf(bindResult.code));
                    }
                });
    }

    /**
     * 切换-绑定
     */
    private void switchBindAccount(String code, String email) {
        // This follows switchBindChecked: the new email and its code are bound using the current
        // session key.
        FPAccountAPI.switchBind(AccountManager.getInstance().getFpUser().sessionKey, ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL, email, "", code,
                switchBindResult -> {
                    if (switchBindResult.code == 0) {
                        AccountManager.getInstance().bindActionSuccess(switchBindResult.data, true);
                        FPToast.show(FunResUtil.getString("fp_account_ui__bind_success"));
                        closeCurrentView();
                        BIUtils.bindResult(String.valueOf(switchBindResult.data.fpUid), false, ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL.title, true, "");
                    }else{
                        FPToast.show(switchBindResult.msg, false);
                        if (null != bindEmailView) {
                            bindEmailView.stopButtonAnimation();
                        }
                        BIUtils.bindResult(fpUid, false, ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL.title, false, String.valueOf(switchBindResult.code));
                    }
                });
    }

    /**
     * 切换-解绑
     */
    private void switchBindChecked(String code) {
        // Only the code is sent. The old email is identified by the session, which matches the
        // session-based code request for scene 3.
        FPAccountAPI.switchBindChecked(AccountManager.getInstance().getFpUser().sessionKey, ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL,  code,
                switchBindCheckedResult -> {
                    if (switchBindCheckedResult.code == 0) {
                        // On success this page closes and a new one opens with page type 3 for
                        // entering and binding the new email.
                        closeCurrentView();
                        // 显示绑定验证码
                        showView(3);
                        BIUtils.verificationResult(String.valueOf(AccountManager.getInstance().getFpUser().fpUid), "unbind_old_account", true);
                    }else{
                        // On failure the message is shown and the button is released so the code
                        // can be re-entered.
                        FPToast.show(switchBindCheckedResult.msg, false);
                        if (null != bindEmailView) {
                            bindEmailView.stopButtonAnimation();
                        }
                        BIUtils.verificationResult(String.valueOf(AccountManager.getInstance().getFpUser().fpUid), "unbind_old_account", false);
                    }
                });
    }

    private void startCountDownTimer() {
        // The countdown runs 60000 ms in 1000 ms ticks.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates to whole seconds. For example, 59400 ms remaining
                // shows "59" followed by the localized seconds unit.
                long countDown = millisUntilFinished / 1000;
                if (null != bindEmailView) {
                    bindEmailView.refreshCountDownText(countDown + FunResUtil.getString("fp_account_ui__unit_second"));
                }
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the view leaves its countdown state and the label is
                // restored to the send text.
                countDownTimer.cancel();
                if (null != bindEmailView) {
                    bindEmailView.stopCountDown();
                }
                bindEmailView.refreshCountDownText(FunResUtil.getString("fp_account_ui__send"));
            }
        };
        countDownTimer.start();
        // The view is put into countdown state right after the timer starts, so the resend button
        // reflects the running countdown.
        if (null != bindEmailView) {
            bindEmailView.startCountDown();
        }
    }

    /**
     * A closed page stops its countdown, so the timer no longer holds the page.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
