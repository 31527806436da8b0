/*
 * Runs a login or account-check page for an already known user ID, with behaviour chosen by the
 * type passed in. A slogan panel and a SessionLoginView sit side by side over a background image,
 * and the listener here turns that view's events into FPAccountAPI calls. A successful code
 * request starts a 60-second countdown on the current SessionLoginView; a login with code 0 stores
 * the result, then opens the user center or marks the account check as passed, and closes the
 * page. Code 110011 from either call shows a captcha whose callback repeats the same call.
 */
package com.obterex.sdk.account.presenter;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPLoginInfo;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.impl.SMCaptchaManager;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.account.view.login.SessionLoginView;
import com.obterex.sdk.account.view.widget.SloganView;
import com.obterex.sdk.img_loader.ImgLoader;

/**
 * 会话登录页
 */

public class FPSessionLoginView extends FunViewGroup<FPSessionLoginView> {
    /**
     * Holds the single current SessionLoginView; switchToLogin empties it and adds a fresh one.
     */
    private FrameLayout contentLayout;
    /**
     * Passed to FPUserCenterView after a successful session login.
     */
    private final long roleID;

    private static final String PAGE_ID = "fp-session-login";
    public static final int TYPE_SESSION_LOGIN = 1; // 会话登录
    public static final int TYPE_ACCOUNT_VERIFY = 2; // 账号校验
    /**
     * One of the TYPE_ constants from the constructor; it decides the routing after login and
     * whether closing reports the account check.
     */
    private int fromType = -1;
    /**
     * Null until the first successful code request; each success creates a new timer in this
     * field.
     */
    private CountDownTimer countDownTimer;
    /**
     * Always the view currently inside contentLayout; the countdown and error handling update
     * whichever view it points to.
     */
    private SessionLoginView  sessionLoginView;

    private final long fpUID;
    /**
     * Shared with every SessionLoginView built here; switchToLogin writes defaultBindType into it.
     */
    private final FPLoginInfo loginInfo;

    /**
     * Fields are set before initView because it builds the SessionLoginView from fromType and
     * loginInfo.
     */
    public FPSessionLoginView(Context context, int type, long fpUID, long roleId, FPLoginInfo loginInfo) {
        super(context);
        super.setAxureSize(Constant.size.WIDTH, Constant.size.HEIGHT);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        setCancelable(true);
        this.fromType = type;
        this.fpUID = fpUID;
        this.loginInfo = loginInfo;
        this.roleID = roleId;
        initView();
    }

    public static void showLoginView(int type, long fpUID, long roleId, FPLoginInfo loginInfo) {
        ThreadUtil.runOnUI(() -> {
            FPSessionLoginView self = new FPSessionLoginView(FunSdk.getActivity(), type, fpUID, roleId, loginInfo);
            FunViewManager.showView(self);
            self.startAnimation(AnimationUtils.inFromRightAnimation());
        });
    }

    private void initView() {
        // createSloganView adds the background image first, so rootLayout, added at the end of
        // this method, lies on top of it.
        setBackgroundColor(Color.parseColor("#000000"));
        createSloganView();
        LinearLayout rootLayout = new LinearLayout(getContext());
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);

        SloganView sloganView = new SloganView();
        View sView = sloganView.create(getContext(), getSizeAdapter());
        // Both halves use MATCH_PARENT width with weight 1, so the horizontal layout splits them
        // evenly: in a 1000 px parent each measures 1000, and the 1000 px overflow is taken back
        // half from each, leaving 500 and 500.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        rootLayout.addView(sView, layoutParams);

        contentLayout = new FrameLayout(getContext());
        LinearLayout.LayoutParams contentParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentParam.weight = 1;

        rootLayout.addView(contentLayout, contentParam);
        sessionLoginView = new SessionLoginView(getContext(), fromType, loginInfo);
        contentLayout.addView(sessionLoginView);
        sessionLoginView.setOnPwdLoginListener(onViewListener);
        addView(rootLayout);

    }


    /**
     * Kept in a field so switchToLogin can attach the same listener to each replacement view.
     */
    public SessionLoginView.OnPwdLoginListener onViewListener = new SessionLoginView.OnPwdLoginListener() {
        @Override
        public void onNext(ConstantInternal.LoginType loginType, String code) {
            // result.code drives the branch: 0 is success, 110011 asks for a captcha, and every
            // other code shows result.msg and stops the button animation.
            FPAccountAPI.fpUIDLogin(loginType, fpUID, code, result -> {
                if (result.code == 0) {
                    // 登录成功
                    AccountManager.getInstance().loginSuccess(null, result.data);
                    // The user center opens only for a session login and the success flag is set
                    // only for an account check; any other type just closes the page.
                    if (fromType == TYPE_SESSION_LOGIN) {
                        FPUserCenterView.showView(roleID);
                    } else if (fromType == TYPE_ACCOUNT_VERIFY){
                        CallbackManager.getInstance().setVerifyAccountSuccess();
                    }
                    // 登录成功后  关闭当前页
                    closeCurrentView();
                } else if (result.code == 110011) {
                    // The retry calls onNext again with the same type and code; the button
                    // animation is left running while the captcha is shown.
                    SMCaptchaManager.getInstance().showSmCaptcha(getContext(), FPSessionLoginView.this, getSizeAdapter(), () -> onNext(loginType, code));
                } else if (result.code == 110017) {
                    // 110017 is handled exactly like the default branch below.
                    FPToast.show(result.msg, false);
                    if (sessionLoginView != null) {
                        sessionLoginView.stopButtonAnimation();
                    }
                } else {
                    FPToast.show(result.msg, false);
                    if (sessionLoginView != null) {
                        sessionLoginView.stopButtonAnimation();
                    }
                }
            });
        }

        @Override
        public void onCallBackNext(String countryCode, String phoneAreaCode, String phoneNumber) {

        }

        @Override
        public void toLogin(ConstantInternal.LoginType loginType) {
            // The view is replaced before the timer is cancelled, so stopCountDown reaches the new
            // view rather than the removed one.
            switchToLogin(loginType);
            cancelCountDownTimer();
        }

        @Override
        public void onGetCode(ConstantInternal.LoginType loginType, String phoneNumber) {
            // The loading view is dismissed first in the callback, so it goes away whatever code
            // comes back.
            FPLoadingView.showView();
            // phoneNumber is not part of the request; it is only carried into the captcha retry.
            FPAccountAPI.sendCodeUid(loginType, fpUID, 1, result -> {
                FPLoadingView.dismissView();
                if (result.code == 0) {
                    // 启动倒计时
                    startCountDownTimer();
                    FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                } else if (result.code == 110011) {
                    SMCaptchaManager.getInstance().showSmCaptcha(getContext(), FPSessionLoginView.this, getSizeAdapter(), () -> onGetCode(loginType, phoneNumber));
                } else {
                    FPToast.show(result.msg, false);
                }
            });
        }

        @Override
        public void onToolbarClosed() {
            FunViewManager.closeAllView("fp-user-center");
        }
    };


    /**
     * Fills the page with a background image: the scale type follows layout direction,
     * start-aligned for left-to-right and end-aligned otherwise, but the CN area overrides it with
     * FIT_XY and shows only its own background. Other areas also add a 262 by 66 unit logo 40
     * units from the start and 25 from the bottom, with a different logo when subjectId is not 1.
     */
    private void createSloganView() {
        ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (FunLanguageUtils.isLTR()) {
            imageView.setScaleType(ImageView.ScaleType.FIT_START);
        } else {
            imageView.setScaleType(ImageView.ScaleType.FIT_END);
        }
        if (ConfigManager.getInstance().getBuildInfo().gameArea == FPAccountAreaEnum.CN) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        addView(imageView);
        if (ConfigManager.getInstance().getBuildInfo().gameArea == FPAccountAreaEnum.CN) {
            ImgLoader.load("android_asset://fp_res/fp__background_cn.png").asDrawable().autoMirrored().into(imageView);
        } else {
            ImageView logoView = new ImageView(getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(262), getSizeAdapter().realSize(66));
            ImgLoader.load("android_asset://fp_res/fp__background.png").asDrawable().autoMirrored().into(imageView);
            layoutParams.setMarginStart(getSizeAdapter().realSize(40));
            layoutParams.bottomMargin = getSizeAdapter().realSize(25);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            layoutParams.addRule((RelativeLayout.ALIGN_PARENT_BOTTOM));
            if (ConfigManager.getInstance().getBuildInfo().subjectId != 1) {
                ImgLoader.load("android_asset://fp_res/fp__logo_default.png").asDrawable().into(logoView);
            } else {
                ImgLoader.load("android_asset://fp_res/fp__logo.png").asDrawable().into(logoView);
            }
            addView(logoView, layoutParams);
        }
    }

    private void switchToLogin(ConstantInternal.LoginType loginType) {
        // The new view is built from loginInfo, so defaultBindType must be written first for it to
        // open on the chosen login type.
        loginInfo.defaultBindType = loginType;
        sessionLoginView = new SessionLoginView(getContext(), fromType, loginInfo);
        // getChildAt(0) needs contentLayout to hold a child, which initView guarantees; the old
        // child starts a fade and is then removed at once.
        contentLayout.getChildAt(0).startAnimation(AnimationUtils.setAlphaAnimation(1, 0.3f));
        contentLayout.removeAllViews();
        sessionLoginView.bringToFront();
        contentLayout.addView(sessionLoginView);
        sessionLoginView.setOnPwdLoginListener(onViewListener);
        sessionLoginView.startAnimation(AnimationUtils.inFromRightAnimation()); // 开启动画
    }

    private void startCountDownTimer() {
        // Sixty seconds in one-second ticks; with 42500 ms left, 42500 / 1000 gives 42 and the
        // text shows 42 followed by the unit string.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long second = millisUntilFinished / 1000;
                if (sessionLoginView != null) {
                    sessionLoginView.refreshCountDownText(second + FunResUtil.getString("fp_account_ui__unit_second"));
                }
            }

            @Override
            public void onFinish() {
                countDownTimer.cancel();
                if (sessionLoginView != null) {
                    sessionLoginView.stopCountDown();
                }
                // After finishing, the countdown text returns to the send label.
                sessionLoginView.refreshCountDownText(FunResUtil.getString("fp_account_ui__send"));
            }
        }.start();
        // The view enters its countdown state only after the timer has been started.
        if (sessionLoginView != null) {
            sessionLoginView.startCountDown();
        }
    }

    private void cancelCountDownTimer() {
        // With no timer yet, only the view's countdown state is reset.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (sessionLoginView != null) {
            sessionLoginView.stopCountDown();
        }
    }

    /**
     * For account verify, callVerifyAccount runs on every close: after a successful verify and
     * also on back or cancel. A running countdown stops with the page.
     */
    @Override
    public void closeCurrentView() {
        cancelCountDownTimer();
        startAnimation(AnimationUtils.outToRightAnimation());
        // Removal is posted to run on the next main-thread message rather than after the
        // animation's duration.
        post(() -> {
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(viewImpl());
            }
        });
        if (fromType == TYPE_ACCOUNT_VERIFY) {
            CallbackManager.getInstance().callVerifyAccount();
        }
    }
}
