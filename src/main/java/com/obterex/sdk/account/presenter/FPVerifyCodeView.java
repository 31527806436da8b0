/*
 * Shows a page where the user types a verification code sent to a phone or mail address, logs in
 * with it, and then routes to the next screen according to the page type. The constructor builds
 * the layout and at once starts a 60-second resend countdown; after that, the InputCodeView
 * listener drives everything. Submitting a code calls FPAccountAPI.login, records the outcome with
 * BIUtils and, on success, hands the result to AccountManager before closing or replacing pages in
 * the "fp-user-center" group. The isCountDownFinish flag is shared by the timer and the resend
 * handler, so a new code can only be requested after the previous countdown ends. The timer is
 * cancelled when the view detaches.
 */
package com.obterex.sdk.account.presenter;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.FPRole;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.impl.SMCaptchaManager;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.account.view.login.InputCodeView;

public class FPVerifyCodeView extends FunViewGroup<FPVerifyCodeView> {
    /**
     * Chooses what happens after a successful login: values 1, 2, 4 and 6 each have a branch in
     * onNext, and any other value only logs the click.
     */
    private final int pageType;
    private InputCodeView inputCodeView;
    private static final String PAGE_ID = "fp-verify-code";
    /**
     * Becomes true when a countdown ends and false when one starts; onTimeViewClick reads it to
     * allow a resend.
     */
    private boolean isCountDownFinish = false;
    /**
     * Holds the latest countdown so onDetachedFromWindow can cancel it.
     */
    private CountDownTimer countDownTimer;

    public FPVerifyCodeView(Context context, int pageType, final FPRole role, final ConstantInternal.LoginType loginType,
                            final String content, final String csc,
                            final int codeType) {
        super(context);
        
        super.setAxureSize(Constant.size.WIDTH, Constant.size.HEIGHT);
        // The group id is the one every closeView and closeAllView call below uses, and PAGE_ID
        // lets a single call close only this page.
        setGroupAndViewId("fp-user-center", PAGE_ID);
        setCancelable(true);

        this.pageType = pageType;

        // initView must run first because the timer's ticks write into the inputCodeView it
        // creates.
        initView(role, loginType, content, csc, codeType);
        startCountDownTimer();
    }

    public static void showView(int pageType, final FPRole role, final ConstantInternal.LoginType loginType,
                                final String content, final String csc,
                                final int codeType) {
        // The view is built inside the UI-thread task, using the SDK's current activity as its
        // context.
        ThreadUtil.runOnUI(() -> FunViewManager.showView(new FPVerifyCodeView(FunSdk.getActivity(),
                pageType, role, loginType, content, csc, codeType)));
    }

    private void initView(final FPRole role, final ConstantInternal.LoginType loginType,
                          final String content, final String csc, final int codeType) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        View leftView = new View(getContext());
        LinearLayout.LayoutParams leftLayoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The empty left view and the input view get equal weight in a horizontal layout, so the
        // input fills the right half of the page.
        leftLayoutParams.weight = 1f;
        linearLayout.addView(leftView, leftLayoutParams);

        inputCodeView = new InputCodeView(getContext(), loginType, content);
        LinearLayout.LayoutParams inputCodeLayoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        inputCodeLayoutParams.weight = 1f;
        linearLayout.addView(inputCodeView, inputCodeLayoutParams);

        inputCodeView.setOnViewListener(new InputCodeView.OnViewListener() {

            @Override
            public void onCallBackNext(String mail, String password, String code) {

            }

            @Override
            public void onNext(String code) {
                // The loading view stays up until a result branch below dismisses it.
                FPLoadingView.showView();
                FPAccountAPI.login(loginType, content, csc, code, result -> {
                    if (result.code == 0) {
                        // This reads the user before loginSuccess runs, so it reports "0" when
                        // nobody was logged in before this login.
                        BIUtils.verificationCodeResult(
                                true,
                                AccountManager.getInstance().getFpUser() == null ? "0" : String.valueOf(AccountManager.getInstance().getFpUser().fpUid),
                                content
                        );
                        // This runs for every page type before the switch routes to the next
                        // screen.
                        AccountManager.getInstance().loginSuccess(role, result.data);

                        switch (pageType) {
                            case 1:
                                FPLoadingView.dismissView();
                                CallbackManager.getInstance().setSwitchAccountSuccess();
                                // This closes every page in the group, including this one.
                                FunViewManager.closeAllView("fp-user-center");
                                break;

                            case 2:
                                FPLoadingView.dismissView();
                                // Only this page is closed before the bind-role page opens, so
                                // earlier pages in the group stay open.
                                FunViewManager.closeView("fp-user-center", PAGE_ID);
                                FPBindRoleView.showView();
                                BIUtils.showBind(
                                        String.valueOf(result.data.fpUid),
                                        loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE ? "phone" : "mail",
                                        role.nickName
                                );
                                break;

                            case 4:
                                FPLoadingView.dismissView();
                                CallbackManager.getInstance().setLoginAccountSuccess();
                                FunViewManager.closeAllView("fp-user-center");
                                break;

                            case 6:
                                // With no delegate registered, page type 6 behaves the same as
                                // page type 4.
                                if (CallbackManager.getInstance().getFpxDelegate() == null) {
                                    FPLoadingView.dismissView();
                                    CallbackManager.getInstance().setLoginAccountSuccess();
                                    FunViewManager.closeAllView("fp-user-center");
                                } else {
                                    // The loading view stays up until the delegate answers. If
                                    // switching is needed, the switch-account page opens.
                                    // Otherwise a role is built from the map's "role_nickname" and
                                    // "role_avatar" values and attached to the current user before
                                    // the bind page opens.
                                    CallbackManager.getInstance().getFpxDelegate().checkAccountState(result.data, (showSwitchAccount, roleInfoMap) -> {
                                        if (showSwitchAccount) {
                                            FPLoadingView.dismissView();
                                            FunViewManager.closeView("fp-user-center", PAGE_ID);
                                            FPSwitchAccountView.showView();
                                        } else {
                                            FPRole boundRole = new FPRole();
                                            boundRole.nickName = roleInfoMap.get("role_nickname");
                                            boundRole.avatar = roleInfoMap.get("role_avatar");
                                            AccountManager.getInstance().getFpUser().fpRole = boundRole;

                                            FPLoadingView.dismissView();
                                            FunViewManager.closeView("fp-user-center", PAGE_ID);
                                            FPBindRoleView.showView();
                                            BIUtils.showBind(
                                                    String.valueOf(result.data.fpUid),
                                                    loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE ? "phone" : "mail",
                                                    boundRole.nickName
                                            );
                                        }
                                    });
                                }
                                break;

                            default:
                                break;
                        }

                        // For every successful login, whatever the page type (including the
                        // default), the click is logged once the switch has finished.
                        BIUtils.clickLogin(String.valueOf(result.data.fpUid), loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE ? "phone" : "mail", pageType, "success", "");

                    } else if (result.code == 110011) {
                        FPLoadingView.dismissView();
                        // FPVerifyCodeView.this is needed because plain this refers to the
                        // anonymous listener here. Once the captcha passes, onNext runs again with
                        // the same code, which shows the loading view and repeats the login
                        // request.
                        SMCaptchaManager.getInstance().showSmCaptcha(getContext(), FPVerifyCodeView.this, getSizeAdapter(), () -> onNext(code));
                        BIUtils.clickLogin("", loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE ? "phone" : "mail", pageType, "fail", result.msg);
                    } else if (result.code == 110017) {
                        // For this code, the message is shown and the page closes without any
                        // BIUtils event being recorded.
                        FPLoadingView.dismissView();
                        FPToast.show(result.msg, false);
                        FunViewManager.closeView("fp-user-center", PAGE_ID);
                    } else {
                        // Any other failure keeps the page open so the user can enter the code
                        // again.
                        BIUtils.verificationCodeResult(
                                false,
                                AccountManager.getInstance().getFpUser() == null ? "0" : String.valueOf(AccountManager.getInstance().getFpUser().fpUid),
                                content
                        );

                        FPLoadingView.dismissView();
                        FPToast.show(result.msg, false);
                        BIUtils.clickLogin("", loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE ? "phone" : "mail", pageType, "fail", result.msg);
                    }
                });
            }


            @Override
            public void onTimeViewClick() {
                // Taps are ignored while a countdown is running, so a new timer only starts after
                // the previous one has finished.
                if (isCountDownFinish) {
                    FPLoadingView.showView();
                    sendCode(loginType, content, csc, codeType);
                }
            }

            @Override
            public void onBack() {
                FunViewManager.closeView("fp-user-center", PAGE_ID);
            }

            @Override
            public void onToolbarClosed() {
                FunViewManager.closeAllView("fp-user-center");
            }
        });

        addView(linearLayout);
    }

    /**
     * Re-sends a code with the same parameters the page was opened with.
     */
    private void sendCode(final ConstantInternal.LoginType loginType,
                          final String content, final String csc, final int codeType) {
        FPAccountAPI.sendCode(loginType, content, csc, codeType, result -> {
            // The loading view is dismissed first, whatever the outcome.
            FPLoadingView.dismissView();

            if (result.code == 0) {
                // A successful send restarts the 60-second countdown, which disables resending
                // again.
                startCountDownTimer();

                FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
            } else if (result.code == 110011) {
                // Inside this lambda, this is the view itself. After the captcha passes, the same
                // send request is repeated.
                SMCaptchaManager.getInstance().showSmCaptcha(getContext(), this, getSizeAdapter(), () -> sendCode(loginType, content, csc, codeType));
            } else {
                FPToast.show(result.msg, false);
            }
        });
    }

    private void startCountDownTimer() {
        // The flag is cleared before the timer starts, so a resend tap made before the first tick
        // is already rejected.
        isCountDownFinish = false;

        // Runs for 60,000 ms in total and ticks every 1,000 ms.
        countDownTimer = new CountDownTimer(1 * 60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 42,700 ms left is shown as 42 followed
                // by the localized seconds unit.
                long time = millisUntilFinished / 1000;

                if (inputCodeView != null) {
                    inputCodeView.refreshCountDownText(time + FunResUtil.getString("fp_account_ui__unit_second"));
                }
            }

            @Override
            public void onFinish() {
                // Setting the flag enables the next resend tap, and the label changes from a
                // number to the send text.
                isCountDownFinish = true;
                countDownTimer.cancel();

                inputCodeView.refreshCountDownText(FunResUtil.getString("fp_account_ui__send"));
            }
        }.start();
    }

    /**
     * A closed page stops its countdown, so the timer no longer holds or updates the page.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
