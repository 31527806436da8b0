/*
 * Shows a dimmed full-screen page in the "fp-user-center" group around a BindPhoneView, which
 * collects a country code, a phone number and a verification code, and turns that view's callbacks
 * into account requests. The int type given to showView decides which code scene sendCode asks for
 * and which action onNext runs. Those actions are a guest login binding, a plain bind, a check of
 * the current binding that reopens the page with type 3, or a switch to a new number. A successful
 * sendCode starts a 60-second countdown, which onDetachedFromWindow cancels. A 110011 response
 * shows a captcha whose success repeats the same call, and most failures stop the inner view's
 * button animation so the user can try again.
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
import com.obterex.sdk.account.view.user_center.BindPhoneView;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.SecConfirmationView;

public class FPBindPhoneView extends FunViewGroup<FPBindPhoneView> {

    private BindPhoneView bindPhoneView;
    /**
     * Holds the timer started by the latest successful sendCode; it stays null until a code has
     * been sent.
     */
    private CountDownTimer countDownTimer;
    private static final String PAGE_ID = "fp-bind-phone-dialog";

    /**
     * The page mode from the constructor, kept so that onCallBackNext can replay onNext in the
     * same mode after a captcha.
     */
    private int mType;
    /**
     * Set to phone login just before sendLogin, which passes it on to FPAccountAPI.login.
     */
    private ConstantInternal.LoginType loginType;
    /**
     * Gates the FPX callback attached in sendLogin. Each login attempt sets it to true, and the
     * callback sets it to false after handling one result, so later FPX results are ignored.
     */
    private boolean requestStatus = true;

    public FPBindPhoneView(Context context, int type) {
        super(context);
        super.setAxureSize(Constant.size.WIDTH, Constant.size.HEIGHT);
        // The group id is what the closeAllView("fp-user-center") calls use, so those calls close
        // this page together with the loading view and other pages in the group.
        setGroupAndViewId("fp-user-center", PAGE_ID);
        setCancelable(true);
        initView(type);
    }

    /**
     * Builds and shows the page on the UI thread with the SDK's current activity as context, so
     * callers on any thread can use it; switchBindChecked calls it with type 3.
     */
    public static void showView(int type) {
        ThreadUtil.runOnUI(() -> {
            FPBindPhoneView fpBindPhoneView = new FPBindPhoneView(FunSdk.getActivity(), type);
            FunViewManager.showView(fpBindPhoneView);
        });
    }

    private void initView(int type) {
        mType = type;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Semi-transparent black covers the screen behind the centered panel.
        setBackgroundColor(Color.parseColor("#90000000"));
        RelativeLayout rootLayout = new RelativeLayout(getContext());
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(rootLayout);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The user's existing phone binding is passed into BindPhoneView along with the type.
        FPUser.BindInfo bindInfo = AccountManager.getInstance().getFpUser().getBindInfo(ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE);
        bindPhoneView = new BindPhoneView(getContext(), type, bindInfo);
        rootLayout.addView(bindPhoneView, layoutParams);
        bindPhoneView.setOnViewListener(new BindPhoneView.OnViewListener() {
            @Override
            public void onGetCode(int type, String countryCode, String phone) {
                // An empty number only shows a tip; no code is requested.
                if (phone.isEmpty()) {
                    FPToast.show(FunResUtil.getString("fp_account_ui__input_empty_tips"), false);
                } else {
                    if (AccountManager.getInstance().getGuestStatus() && type == 1) {//登录绑定
                        sendCode(false, phone, countryCode, 1);
                        return;
                    }
                    // Outside the guest case, type 1 and every type other than 2 request scene 2
                    // by phone number. Type 2 requests scene 3 through the session key, without
                    // sending the typed number.
                    if (type == 1) {
                        sendCode(false, phone, countryCode, 2);
                    } else if (type == 2) {
                        sendCode(true, phone, countryCode, 3);
                    } else {
                        sendCode(false, phone, countryCode, 2);
                    }
                }
            }

            @Override
            public void onNext(int type, String countryCode, String phone, String code) {
                // If either field is empty, the page shows a tip and stops the inner view's button
                // animation before returning.
                if (phone.isEmpty() || code.isEmpty()) {
                    FPToast.show(FunResUtil.getString("fp_account_ui__input_empty_tips"), false);
                    if (bindPhoneView != null) {
                        bindPhoneView.stopButtonAnimation();
                    }
                    return;
                }
                // A guest on type 1 logs in with the phone instead of binding. This listener is
                // passed along so that a captcha can resubmit through onCallBackNext.
                if (AccountManager.getInstance().getGuestStatus() && type == 1) {//登录绑定
                    loginType = ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE;
                    sendLogin(phone, countryCode, code, this);
                    return;
                }
                // Type 1 binds the number to the current session, and type 2 checks the code
                // against the existing binding. Any other type, such as the 3 that the check
                // opens, switches the binding to the new number.
                if (type == 1) {
                    bindAccount(code, phone, countryCode);
                } else if (type == 2) {
                    switchBindChecked(code);
                } else {
                    switchBindAccount(code, phone, countryCode);
                }
            }

            @Override
            public void onToolbarClosed() {
                closeCurrentView();
            }

            @Override
            public void onCallBackNext(String phone, String countryCode, String verifyCode) {
                // A passed captcha lands here and replays onNext with the stored mode, so the same
                // branch runs again with the same phone and code.
                onNext(mType, countryCode, phone, verifyCode);
            }
        });
    }

    /**
     * 游客登录切换绑定
     *
     * @param phone         手机账号
     * @param countryCode   区号
     * @param verifyCode    验证码
     * @param listener      人机验证通过后重新提交
     */
    private void sendLogin(String phone, String countryCode, String verifyCode, OnToolbarListener listener) {
        // The loading view blocks input while the login runs. The failure branches dismiss it, and
        // the success branch closes the whole group it belongs to.
        FPLoadingView.showView();
        // Reset for each attempt so that the FPX callback attached below acts on its first result.
        requestStatus = true;
        FPAccountAPI.login(loginType, phone, countryCode, verifyCode, loginResult -> {
            //判断查验服务器状态
            if (loginResult.code == 0) {
                // On a zero code the outcome comes from the FPX side. This callback is attached
                // before accountUpgrade is called below, so it is already in place when the result
                // arrives.
                CallbackManager.getInstance().attachFPXCallback((code, data) -> {
                    if (requestStatus == false) return null;
                    switch (code) {
                        case 0x01: //Success
                            if (data instanceof FPXUserData) {
                                //初始化FPX保存的数据
                                loginResult.data.fpxUserData = AccountManager.getInstance().getFpUser().fpxUserData;
                            }
                            // On success the page records the binding, clears guest status, shows
                            // a toast, closes every page in the group and sets the guest prompt
                            // preference to false.
                            AccountManager.getInstance().bindActionSuccess(loginResult.data, false);
                            AccountManager.getInstance().setGuestStatus(false);
                            FPToast.show(FunResUtil.getString("fp_account_ui__bind_success"));
                            FunViewManager.closeAllView("fp-user-center");
                            //关闭游客登录弹框
                            FunSPref.putBool(getContext(), "isShowGuest", false);
                            break;
                        // Code 110004 opens a confirmation dialog instead of finishing. Cancel
                        // closes only the dialog. Confirm logs out the FPX delegate if one exists,
                        // stores the login result as the current account and closes the group.
                        case 110004:
                            FPPageConfig config = new FPPageConfig.Builder()
                                    .setWholePageColor("#88000000")
                                    .setPageContent(FunResUtil.getString("fp_account_ui__new_game_switch"))
                                    .setBtnOnetext(FunResUtil.getString("fp_account_ui__social_bind_cancel"))
                                    .setBtnTwotext(FunResUtil.getString("fp_account_ui__confirm"))
                                    .build();
                            SecConfirmationView secConfirmationView = new SecConfirmationView(getContext(), config);
                            secConfirmationView.setOnSecConfirmationListener(new SecConfirmationView.OnSecConfirmationListener() {
                                @Override
                                public void onCancel() {
                                    secConfirmationView.closeCurrentView();
                                }

                                @Override
                                public void onNext() {
                                    FPXDelegate fpxDelegate = CallbackManager.getInstance().getFpxDelegate();
                                    if (fpxDelegate != null) {
                                        fpxDelegate.logout();
                                    } else {
                                        FunLog.w("FPUserCenterNewView fpxDelegate is null");
                                    }
                                    AccountManager.getInstance().loginSuccess(null, loginResult.data);
                                    // Writes 2 as the last login type and saves it synchronously
                                    // with commit before the second loginSuccess call.
                                    FunSdk.getAppContext().getSharedPreferences("fp_sdk__core_pref", Context.MODE_PRIVATE)
                                            .edit().putInt("SP_LOGIN_TYPE_LAST", 2).commit();
                                    AccountManager.getInstance().loginSuccess(loginResult.data.fpRole, loginResult.data);
                                    AccountManager.saveCurrentAccount(loginResult.data);
                                    AccountManager.getInstance().setGuestStatus(false);
                                    FunViewManager.closeAllView("fp-user-center");
                                }
                            });
                            FunViewManager.showView(secConfirmationView);
                            if (bindPhoneView != null) {
                                bindPhoneView.stopButtonAnimation();
                            }
                            break;
                        // Any other code dismisses the loading view, shows data as a toast when it
                        // is a String, and closes only this page.
                        default:
                            FPLoadingView.dismissView();
                            if (data instanceof String)
                                FPToast.show((String) data, false);
                            FunViewManager.closeView("fp-user-center", FPBindPhoneView.PAGE_ID);
                            if (bindPhoneView != null) {
                                bindPhoneView.stopButtonAnimation();
                            }
                            break;
                    }
                    // Reached after every handled code, so this callback acts once per login
                    // attempt.
                    requestStatus = false;
                    return null;
                });
                // When guest status is already false, loginSuccess is first called with the guest
                // account's role and the new login data.
                if (!AccountManager.getInstance().getGuestStatus()) {
                    AccountManager.getInstance().loginSuccess(AccountManager.getInstance().getGuestAccount().fpRole, loginResult.data);
                }
                // Starts the FPX account upgrade whose result arrives in the callback attached
                // above.
                CallbackManager.getInstance().getFpxDelegate().accountUpgrade(loginResult.data, false);
            } else if (loginResult.code == 110011) {
                // Code 110011 hides the loading view and shows a captcha; passing it resubmits the
                // same phone, country code and code through the listener's onCallBackNext.
                FPLoadingView.dismissView();
                SMCaptchaManager.getInstance().showSmCaptcha(getContext(), this, getSizeAdapter(), () -> {
                    listener.onCallBackNext(phone, countryCode, verifyCode);
                });
                if (bindPhoneView != null) {
                    bindPhoneView.stopButtonAnimation();
                }
            } else if (loginResult.code == 110017) {
                // Code 110017 shows the server message and closes this page.
                FPLoadingView.dismissView();
                FPToast.show(loginResult.msg, false);
                FunViewManager.closeView("fp-user-center", FPBindPhoneView.PAGE_ID);
            } else {
                // Other failures report a failed verification to analytics with the user's fpUid,
                // or "0" when no user is loaded. The page then stays open for another try.
                BIUtils.verificationCodeResult(false, AccountManager.getInstance().getFpUser() != null ?
                        String.valueOf(AccountManager.getInstance().getFpUser().fpUid) : "0", phone);
                FPLoadingView.dismissView();
                FPToast.show(loginResult.msg, false);
                if (bindPhoneView != null) {
                    bindPhoneView.stopButtonAnimation();
                }
            }
        });
    }

    /**
     * 发送验证码
     *
     * @param countryCode   国家区号
     * @param phone         手机号码
     */
    private void sendCode(boolean useSession, String phone, String countryCode, int scene) {
        // The loading view is dismissed as soon as any response arrives. A zero code starts the
        // countdown, 110011 shows a captcha whose success calls sendCode again with the same
        // arguments, and anything else shows the server message.
        FPLoadingView.showView();
        if (useSession) {
            // This variant identifies the account by the current session key and sends neither the
            // phone nor the country code; they are kept only for the captcha retry.
            FPAccountAPI.sendCodeSession(ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE, scene,
                    AccountManager.getInstance().getFpUser().sessionKey, result -> {
                        FPLoadingView.dismissView();
                        if (result.code == 0) {
                            startCountDownTimer();
                            FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                        } else if (result.code == 110011) {
                            SMCaptchaManager.getInstance().showSmCaptcha(getContext(), this, getSizeAdapter(), () -> {
                                sendCode(true, phone, countryCode, scene);
                            });
                        } else {
                            FPToast.show(result.msg, false);
                        }
                    });
        } else {
            FPAccountAPI.sendCode(ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE, phone, countryCode, scene, result -> {
                FPLoadingView.dismissView();
                if (result.code == 0) {
                    startCountDownTimer();
                    FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                } else if (result.code == 110011) {
                    SMCaptchaManager.getInstance().showSmCaptcha(getContext(), this, getSizeAdapter(), () -> {
                        sendCode(false, phone, countryCode, scene);
                    });
                } else {
                    FPToast.show(result.msg, false);
                }
            });
        }
    }

    /**
     * 绑定手机账号
     *
     * @param verifyCode    验证码
     * @param phone         手机号码
     * @param countryCode   国家区号
     */
    private void bindAccount(String verifyCode, String phone, String countryCode) {
        // Binds the number to the signed-in session. On success it stores the result with
        // bindActionSuccess(..., false) and closes every page in the group; on failure the page
        // stays open with the message.
        FPAccountAPI.bind(AccountManager.getInstance().getFpUser().sessionKey, ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE, phone, countryCode, verifyCode, bindResult -> {
            if (bindResult.code == 0) {
                AccountManager.getInstance().bindActionSuccess(bindResult.data, false);
                FPToast.show(FunResUtil.getString("fp_account_ui__bind_success"));
                FunViewManager.closeAllView("fp-user-center");
            } else {
                FPToast.show(bindResult.msg, false);
                if (bindPhoneView != null) {
                    bindPhoneView.stopButtonAnimation();
                }
            }
        });
    }

    /**
     * 切换绑定账号确认
     *
     * @param verifyCode    验证码
     */
    private void switchBindChecked(String verifyCode) {
        // Checks the code against the current binding. On success this page is replaced by a new
        // one in mode 3, where onNext calls switchBindAccount.
        FPAccountAPI.switchBindChecked(AccountManager.getInstance().getFpUser().sessionKey, ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE, verifyCode, bindResult -> {
            if (bindResult.code == 0) {
                closeCurrentView();
                FPBindPhoneView.showView(3);
            } else {
                FPToast.show(bindResult.msg, false);
                if (bindPhoneView != null) {
                    bindPhoneView.stopButtonAnimation();
                }
            }
        });
    }

    /**
     * 切换绑定账号
     *
     * @param verifyCode    验证码
     * @param phone         手机号码
     * @param countryCode   国家区号
     */
    private void switchBindAccount(String verifyCode, String phone, String countryCode) {
        // Works like bindAccount but calls the switch API and passes true to bindActionSuccess.
        FPAccountAPI.switchBind(AccountManager.getInstance().getFpUser().sessionKey,
                ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE, phone, countryCode, verifyCode, result -> {
            if (result.code == 0) {
                AccountManager.getInstance().bindActionSuccess(result.data, true);
                FPToast.show(FunResUtil.getString("fp_account_ui__bind_success"));
                FunViewManager.closeAllView("fp-user-center");
            } else {
                FPToast.show(result.msg, false);
                if (bindPhoneView != null) {
                    bindPhoneView.stopButtonAnimation();
                }
            }
        });
    }

    /**
     * 倒计时
     */
    private void startCountDownTimer() {
        // 60 000 ms in total, with a tick every 1000 ms.
        int allTime = 60 * 1000;
        countDownTimer = new CountDownTimer(allTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left come from integer division; for example, 45 300 ms shows "45"
                // followed by the localized seconds unit.
                long second = millisUntilFinished / 1000;
                if (bindPhoneView != null) {
                    bindPhoneView.refreshCountDownText(second + FunResUtil.getString("fp_account_ui__unit_second"));
                }
            }

            @Override
            public void onFinish() {
                // When time runs out, the inner view leaves countdown mode and the button text
                // goes back to the send label.
                countDownTimer.cancel();
                if (bindPhoneView != null) {
                    bindPhoneView.stopCountDown();
                }
                bindPhoneView.refreshCountDownText(FunResUtil.getString("fp_account_ui__send"));
            }
        };
        countDownTimer.start();
        if (bindPhoneView != null) {
            // The inner view is told the countdown has begun right after the timer starts.
            bindPhoneView.startCountDown();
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
