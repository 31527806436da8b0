/*
 * Builds the email and verification-code login page as one relative layout, stacking a toolbar, a
 * tips line, the email and code inputs, an "enter game" button, an OR divider, a row of other
 * login types, and a privacy-agreement row. Nothing is sent from here: user actions go to the
 * registered OnEmailLoginListener, so setOnEmailLoginListener must be called for the code request
 * and the login to reach anyone. The isChecked agreement flag, the email format check and the
 * countdown flag decide whether each action goes ahead or shows a toast instead. A one-time "quick
 * login" popup can point at the guest icon and is closed by most other interactions.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.presenter.FPBaseView;
import com.obterex.sdk.account.presenter.FPCommView;
import com.obterex.sdk.account.presenter.FPLoadingView;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.utils.FPHelper;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.account.view.widget.ShadowViewCard3;
import com.obterex.sdk.account.view.widget.ToolbarViewNew;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.ArrayList;
import java.util.List;

public class EmailLoginView extends FPCommView {

    private EditText                etEmail, etVerifyCode;
    private TextView                tvVerifyCode;
    private ImageView               ivValid;
    private ButtonView              nextView;
    private OnEmailLoginListener    onEmailLoginListener;

    /**
     * Agreement state. Login and guest login need it to be true; it starts from the build info's
     * default and is written back there on every toggle.
     */
    private boolean                 isChecked   = false;
    /**
     * Stays "0" when AccountManager has no user; it is used only as the id in the code-request
     * analytics event.
     */
    private String                  fpUid       = "0";
    /**
     * Holds the last isFinish reported by the countdown callback; while it is false, further "get
     * code" taps are ignored.
     */
    private boolean                 isCountDownFinish = true;
    /**
     * Every pixel size and margin below goes through realSize or realSizeF on this adapter, so the
     * layout scales from the Constant.size reference width and height.
     */
    FunSizeAdapter                  funSizeAdapter = FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT);
    /**
     * Only the value 6 changes behaviour here: when built from the FPX SDK, page 6 shows the guest
     * tips text and any other page hides the tips line.
     */
    private final int               pageType;

    public EmailLoginView(Context context, List<ConstantInternal.LoginType> types, int pageType) {

        super(context);

        this.pageType = pageType;
        init(context, types);
    }

    /**
     * Views are created and added top to bottom; each block anchors below the id of the block
     * before it, so ids must be set before they are used in a BELOW rule.
     */
    public void init(Context context, List<ConstantInternal.LoginType> types) {
        if (AccountManager.getInstance().getFpUser() != null) {
            fpUid = String.valueOf(AccountManager.getInstance().getFpUser().fpUid);
        }

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Read before any view is built so the check icon and the button colour start from the
        // saved agreement choice.
        isChecked = ConfigManager.getInstance().getBuildInfo().isDefaultPrivacyAgree;

        // add title
        ToolbarViewNew toolbarView = new ToolbarViewNew(context, funSizeAdapter,false);
        int titleId = FunResUtil.generateViewId();
        toolbarView.setId(titleId);
        // Any open guest popup is dismissed before the close is forwarded, so it does not stay on
        // screen after the page goes away.
        toolbarView.setOnClosedListener(v -> {
            dismissGuestPop();
            if (onEmailLoginListener != null) {
                onEmailLoginListener.onToolbarClosed();
            }
        });
        addView(toolbarView);

        // add guest tips
        LayoutParams lpGuestTips = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpGuestTips.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lpGuestTips.addRule(RelativeLayout.BELOW, titleId);
        lpGuestTips.setMargins(funSizeAdapter.realSize(60), 0, funSizeAdapter.realSize(60), 0);

        TextView tvGuest = new TextView(getContext());
        tvGuest.setId(FunResUtil.generateViewId());
        tvGuest.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(24));
        tvGuest.setTextColor(Color.parseColor("#FF999999"));
        addView(tvGuest, lpGuestTips);
        String obterex_account;
        // Only the account-name part of the tips line changes by game area; the rest of the
        // sentence comes from the same resource in both cases.
        if(ConfigManager.getInstance().getBuildInfo().gameArea == FPAccountAreaEnum.CN){
            obterex_account = FunResUtil.getString("fp_account_ui__obterex_account_cn");
        }else{
            obterex_account = FunResUtil.getString("fp_account_ui__obterex_account");
        }
        String tipsButtonText = obterex_account + FunResUtil.getString("fp_account_ui__login_kg_tips");
        SpannableString spTips = new SpannableString(tipsButtonText);
        // Only the account-name prefix is clickable; it opens the configured tipsUrl in a browser
        // and is drawn underlined.
        ClickableSpan tipsClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                FPHelper.openBrowser(getContext(), ConfigManager.getInstance().getConfig().tipsUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        };

        try {
            // tipsButtonText begins with obterex_account, so a match is at index 0 and the span
            // covers exactly that prefix.
            int index = tipsButtonText.indexOf(obterex_account);
            if(index >= 0){
                spTips.setSpan(tipsClickableSpan, index, index + obterex_account.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        tvGuest.setMovementMethod(LinkMovementMethod.getInstance());
        tvGuest.setText(spTips);
        // The FPX SDK branch replaces the spannable tips entirely, so the tips link is only active
        // outside that SDK.
        if (ConfigManager.getInstance().getBuildInfo().isFromFPXSDK) {
            if (this.pageType == 6) {
                tvGuest.setText(FunResUtil.getString("fp_account_ui__login_guest_tips"));
            } else {
                tvGuest.setVisibility(GONE);
            }
        }

        // add input layout card
        ShadowViewCard3 inputViewLayout = new ShadowViewCard3(context);
        inputViewLayout.setId(FunResUtil.generateViewId());

        LayoutParams cardLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80));
        cardLayoutParams.addRule(RelativeLayout.BELOW, tvGuest.getId());
        cardLayoutParams.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(20), funSizeAdapter.realSize(60), 0);

        etEmail = createInput(context, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                FunResUtil.getString("fp_account_ui__hint_login_email"));
        etEmail.setId(FunResUtil.generateViewId());
        LayoutParams emailParams = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80));

        addView(inputViewLayout, cardLayoutParams);
        inputViewLayout.addView(etEmail, emailParams);

        ivValid = new ImageView(context);
        LayoutParams lpValid =
                new LayoutParams(funSizeAdapter.realSize(44), funSizeAdapter.realSize(44));
        lpValid.addRule(RelativeLayout.ALIGN_PARENT_END);
        lpValid.addRule(RelativeLayout.CENTER_VERTICAL);
        lpValid.setMarginEnd(funSizeAdapter.realSize(28));
        inputViewLayout.addView(ivValid, lpValid);
        // The tick image is loaded once and only its visibility changes later, driven by the email
        // TextWatcher.
        ImgLoader.load("android_asset://fp_res/fp__valid.png").into(ivValid);
        ivValid.setVisibility(View.GONE);

        ShadowViewCard3 inputViewLayoutVerifyCode = new ShadowViewCard3(context);
        inputViewLayoutVerifyCode.setId(FunResUtil.generateViewId());

        LayoutParams cardLayoutParamsCode = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80));
        cardLayoutParamsCode.addRule(RelativeLayout.BELOW, inputViewLayout.getId());
        cardLayoutParamsCode.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(20), funSizeAdapter.realSize(60), 0);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        linearLayout.setId(FunResUtil.generateViewId());
        inputViewLayoutVerifyCode.addView(linearLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // add edit input
        etVerifyCode = createInput(context, InputType.TYPE_CLASS_NUMBER, FunResUtil.getString("fp_account_ui__input_verify_code"));
        etVerifyCode.setId(FunResUtil.generateViewId());
        LayoutParams etParams = new LayoutParams(funSizeAdapter.realSize(310), funSizeAdapter.realSize(80));

        View greyline = new View(context);
        greyline.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LayoutParams greylineParams = new LayoutParams(funSizeAdapter.realSize(1),funSizeAdapter.realSize(50));

        tvVerifyCode = new TextView(context);
        RelativeLayout.LayoutParams verifyCodeParams = new RelativeLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        tvVerifyCode.setId(FunResUtil.generateViewId());
        tvVerifyCode.setText(FunResUtil.getString("fp_account_ui__get_code"));
        tvVerifyCode.setTextColor(Color.parseColor("#FFFE6917"));
        tvVerifyCode.setGravity(Gravity.CENTER);
        tvVerifyCode.setLeft(funSizeAdapter.realSize(20));
        // Tapping "get code" requests a code for the typed email through the one-argument onNext,
        // shows the loading view and starts a countdown on this same TextView.
        tvVerifyCode.setOnClickListener(v -> {
            if(!isCountDownFinish){
                FunLog.d("tvVerifyCode is false");
                return;
            }
            // An invalid email only shows a format toast; no analytics event is sent and no
            // countdown starts.
            if (etEmail != null && emailValid()) {
                BIUtils.getVerificationCodeClick(fpUid, "login");
                if (onEmailLoginListener != null) {
                    FPLoadingView.showView();
                    onEmailLoginListener.onNext(etEmail.getText().toString());
                }
                // The callback cancels the timer once it reports finished and stores the state,
                // which re-enables this click handler.
                startCountDownTimer((isFinish, timer) -> {
                    if (isFinish && timer != null) {
                        timer.cancel();
                    }
                    isCountDownFinish = isFinish;
                }, tvVerifyCode);
            } else {
                FPToast.show(FunResUtil.getString("fp_account_ui__email_format_error"), false);
            }
        });

        addView(inputViewLayoutVerifyCode, cardLayoutParamsCode);
        linearLayout.addView(etVerifyCode, etParams);
        linearLayout.addView(greyline, greylineParams);
        linearLayout.addView(tvVerifyCode, verifyCodeParams);

        // add next button
        nextView = new ButtonView(context, FunResUtil.getString("fp_account_ui__enter_game"), funSizeAdapter);
        nextView.setId(FunResUtil.generateViewId());
        nextView.setTextColor(Color.parseColor("#FFFFAD80"));
        LayoutParams nextParams = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80));
        nextParams.addRule(RelativeLayout.BELOW, inputViewLayoutVerifyCode.getId());
        nextParams.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(40), funSizeAdapter.realSize(60), 0);
        addView(nextView, nextParams);
        // Checks run in a fixed order and each failure calls nextView.stop() so the button leaves
        // its pressed state: agreement, fast click, email format, then code length.
        nextView.setOnButtonClickListener(v -> {
            if (!isChecked) {
                FPToast.show(FunResUtil.getString("fp_account_ui__non_agreement_toast"), false);
                nextView.stop();
                return;
            }

            if (FPClickUtils.isFastClick()) {
                nextView.stop();
                FunLog.e("[EmailLoginView|getCode] fast click");
                return;
            }

            if (!emailValid()) {
                nextView.stop();
                FPToast.show(FunResUtil.getString("fp_account_ui__email_format_error"), false);
                return;
            }

            // The code must be exactly 6 characters; for example "12345" or "1234567" only shows
            // the "input verify code" toast.
            if (etVerifyCode == null || etVerifyCode.length() != 6) {
                nextView.stop();
                FPToast.show(FunResUtil.getString("fp_account_ui__input_verify_code"), false);
                return;
            }
            if (onEmailLoginListener != null) {
                onEmailLoginListener.onNext(etEmail.getText().toString(), etVerifyCode.getText().toString());
            }

            // After the request is handed to the listener the button animation is stopped 2000 ms
            // later; stopButtonAnimation lets the caller stop it sooner.
            postDelayed(() -> nextView.stop(), 2000);
        });

        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-checked after every edit, so the tick appears only while the whole text
                // matches the email pattern and the button style follows both the email and the
                // agreement.
                ivValid.setVisibility(emailValid() ? View.VISIBLE : View.GONE);
                refreshNextOnClick();
            }
        });

        // Returns false so the touch still reaches the EditText and focuses it; the only side
        // effect is closing the popup.
        etEmail.setOnTouchListener((v, event) -> {
            dismissGuestPop();
            return false;
        });

        // or layout
        LinearLayout orLayout = new LinearLayout(context);
        orLayout.setId(FunResUtil.generateViewId());
        orLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams orLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        orLayoutParams.addRule(RelativeLayout.BELOW, nextView.getId());
        orLayoutParams.setMargins(funSizeAdapter.realSize(40), funSizeAdapter.realSize(15), funSizeAdapter.realSize(40), 0);
        addView(orLayout, orLayoutParams);

        // add left line
        View leftLine = new View(context);
        leftLine.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LinearLayout.LayoutParams lpLeftLine = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
        lpLeftLine.weight = 1;
        lpLeftLine.setMarginEnd(funSizeAdapter.realSize(34));
        orLayout.addView(leftLine, lpLeftLine);

        // add center tv
        TextView text = new TextView(context);
        text.setText("OR");
        text.setTextColor(Color.parseColor("#FFC3C3C5"));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(15));
        orLayout.addView(text);

        // add right line
        View rightLine = new View(context);
        rightLine.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LinearLayout.LayoutParams lpRightLine = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
        lpRightLine.weight = 1;
        orLayout.addView(rightLine, lpRightLine);

        // add third layout
        ThirdView thirdView = new ThirdView();
        thirdView.createView(context, this, orLayout.getId());
        // The third-party row calls back here to close the guest popup.
        thirdView.setOnThirViewListener(this::dismissGuestPop);
        // A null list is treated as empty, which leaves the third-party row without icons.
        if (types == null) {
            types = new ArrayList<>();
        }
        // add third
        for (ConstantInternal.LoginType type : types) {
            // Phone and account icons close the popup and then switch login type; guest and the
            // remaining types are handled separately below.
            switch (type) {
                case KEY_LOGIN_TYPE_PHONE:
                case KEY_LOGIN_TYPE_ACCOUNT:
                    thirdView.addThird(type.icon, Gravity.CENTER, v -> {
                        dismissGuestPop();
                        if (onEmailLoginListener != null) {
                            onEmailLoginListener.toLogin(type);
                        }
                    });
                    break;
                case KEY_LOGIN_TYPE_GUEST:
                    // The guest icon is added only while the "isShowGuest" preference is true
                    // (default true); only then is guestView set, so the popup below depends on
                    // it.
                    if (FunSPref.getBool(context, "isShowGuest", true)) {
                        guestView = thirdView.addThird("android_asset://fp_res/fp__login_type_guest.png", Gravity.CENTER, v -> {
                            // Guest login also requires the agreement; without it only a toast is
                            // shown.
                            if(isChecked){
                                if (onEmailLoginListener != null) {
                                    onEmailLoginListener.toLogin(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST);
                                }
                            }else {
                                FPToast.show(FunResUtil.getString("fp_account_ui__non_agreement_toast"));
                            }

                        });
                    }

                    break;
                default:
                    thirdView.addThird(type.icon, Gravity.CENTER, v -> {
                        if (onEmailLoginListener != null) {
                            onEmailLoginListener.toLogin(type);
                        }
                    });
                    break;
            }
        }

        // private layout
        RelativeLayout privacyLayout = new RelativeLayout(context);
        LayoutParams privacyLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        privacyLayoutParams.addRule(RelativeLayout.BELOW, thirdView.getId());
        privacyLayoutParams.topMargin = funSizeAdapter.realSize(28);
        privacyLayoutParams.setMarginStart(funSizeAdapter.realSize(60));
        addView(privacyLayout, privacyLayoutParams);

        // private check view
        ImageView checkView = new ImageView(context);
        checkView.setId(FunResUtil.generateViewId());
        checkView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams lpCheckView = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(34), funSizeAdapter.realSize(34));
        privacyLayout.addView(checkView, lpCheckView);
        if (isChecked) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(checkView);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(checkView);
        }
        // Each tap flips isChecked, swaps the icon and restyles the next button.
        checkView.setOnClickListener(v -> refreshCheckedView(checkView));

        TextView tvPrivacy = new TextView(context);
        tvPrivacy.setTextColor(Color.parseColor("#FF999999"));
        setPrivacyText(tvPrivacy);
        tvPrivacy.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(24));
        tvPrivacy.setIncludeFontPadding(false);
        tvPrivacy.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams lpTv = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpTv.setMarginStart(funSizeAdapter.realSize(18));
        lpTv.topMargin = funSizeAdapter.realSize(2);
        lpTv.bottomMargin = funSizeAdapter.realSize(40);
        lpTv.addRule(RelativeLayout.END_OF, checkView.getId());
        privacyLayout.addView(tvPrivacy, lpTv);

        // The 500 ms delay gives the anchor time to be laid out. Before layout getWidth() returns
        // 0 and the popup offset would be wrong. A page closed by then shows no popup.
        if (guestView != null) {
            postDelayed(() -> {
                if (guestView.isShown()) {
                    showGuestPop(guestView);
                }
            }, 500);
        }
    }
    /**
     * Anchor for the quick-login popup; stays null when no guest icon was added.
     */
    View guestView = null;
    /**
     * Marks the first occurrence of each agreement name inside the note text as a link; a name
     * that does not occur in the text gets no span and is shown as plain text.
     */
    private void setPrivacyText(TextView tvPrivacy) {
        String text = FunResUtil.getString("fp_account_ui__user_agreement_note");
        String privacy = FunResUtil.getString("fp_account_ui__privacy_note");
        String user = FunResUtil.getString("fp_account_ui__privacy_user_note");
        SpannableString spannable = new SpannableString(text);
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                FPHelper.openPrivacyAgreement(getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#FF668ECE"));
                ds.setUnderlineText(false);
            }
        };

        // Both spans use the same colour and no underline; they are attached to the same
        // SpannableString, so the note can hold both links.
        try {
            int index = text.indexOf(privacy);
            if (index > -1) {
                spannable.setSpan(privacySpan, index, index + privacy.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        ClickableSpan userSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                FPHelper.openUserAgreement(getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#FF668ECE"));
                ds.setUnderlineText(false);
            }
        };

        try {
            int index = text.indexOf(user);
            if (index > -1) {
                spannable.setSpan(userSpan, index, index + user.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        tvPrivacy.setText(spannable);
    }

    /**
     * Non-null only while the popup exists; every path that dismisses it also sets it back to
     * null, so a later show builds a new one.
     */
    PopupWindow guestPopupWindow;
    public void dismissGuestPop() {
        if (guestPopupWindow != null) {
            guestPopupWindow.dismiss();
            guestPopupWindow = null;
        }
    }

    /**
     * Shows a small "quick login" bubble with a down arrow above the guest icon, then closes it
     * after 5 seconds.
     */
    private void showGuestPop(View anchorView) {
        // ConfigManager.isShowGuestPop is shared beyond this view; once set below, every later
        // page skips the popup.
        if(ConfigManager.getInstance().isShowGuestPop){
            return;
        }
        // The content is built only when no popup exists; the popup is created non-focusable so
        // typing in the inputs keeps working while it is visible.
        if (guestPopupWindow == null) {

            LinearLayout popupLinearLayout = new LinearLayout(getContext());
            popupLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
            popupLinearLayout.setOrientation(LinearLayout.VERTICAL);

            TextView tvGuest = new TextView(getContext());
            tvGuest.setLayoutParams(new LinearLayout.LayoutParams(funSizeAdapter.realSize(112), funSizeAdapter.realSize(40)));
            tvGuest.setTextColor(Color.parseColor("#FFF2F2F2"));
            tvGuest.setText(FunResUtil.getString("fp_account_ui__login_quick"));
            tvGuest.setGravity(Gravity.CENTER);
            tvGuest.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setCornerRadius(funSizeAdapter.realSize(8));
            shape.setColor(Color.parseColor("#FF666666"));
            tvGuest.setBackground(shape);

            ImageView ivDown = new ImageView(getContext());
            LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(funSizeAdapter.realSize(11), funSizeAdapter.realSize(6));
            ivParams.leftMargin = funSizeAdapter.realSize(8);
            ivDown.setLayoutParams(ivParams);
            ImgLoader.load("android_asset://fp_res/fp__tips_down.png").into(ivDown);

            popupLinearLayout.addView(tvGuest);
            popupLinearLayout.addView(ivDown);

            // 创建PopupWindow对象
            guestPopupWindow = new PopupWindow(
                    popupLinearLayout,
                    funSizeAdapter.realSize(112),
                    funSizeAdapter.realSize(50)
            );
            guestPopupWindow.setFocusable(false);
            guestPopupWindow.setClippingEnabled(true);

        }

        // Centres the bubble's arrow on the anchor: half the anchor width minus the 8-unit arrow
        // margin, e.g. a 100 px anchor with unit scaling gives 50 - 8 = 42.
        int xoff = anchorView.getWidth() / 2 - funSizeAdapter.realSize(8);
        // With unit scaling this is 50 + 50 - 8 = 92; it is passed as a negative offset so the
        // drop-down is moved up from below the anchor to above it.
        int yoff = funSizeAdapter.realSize(50) + funSizeAdapter.realSize(50) - funSizeAdapter.realSize(8);
        // 显示PopupWindow
        guestPopupWindow.showAsDropDown(anchorView, xoff, -yoff);
        // Set right after showing so the popup is shown once for the whole ConfigManager lifetime.
        ConfigManager.getInstance().isShowGuestPop = true;
        // Auto-closes after 5000 ms unless something else already dismissed it, in which case the
        // null check makes this a no-op.
        anchorView.postDelayed(() -> {
            if(guestPopupWindow != null){
                guestPopupWindow.dismiss();
                guestPopupWindow = null;
            }
        },5000);

    }

    /**
     * Changes only the look and touch feedback of the button; the click handler does its own
     * checks whatever the style.
     */
    private void refreshNextOnClick() {
        if(nextView == null){
            return;
        }
        if (isChecked && emailValid()) {
            nextView.setTextColor(Color.parseColor("#FFFFFFFF"));
            // When enabled the button shrinks to 95% over 150 ms while pressed; otherwise scale
            // 1.0 with zero duration gives no visible feedback.
            addClickScale(nextView, 0.95f, 150);
        } else {
            nextView.setTextColor(Color.parseColor("#FFFFAD80"));
            addClickScale(nextView, 1.0f, 0);
        }
    }

    /**
     * Also writes the new value into the build info, so a later login page built from it starts
     * with the same choice.
     */
    private void refreshCheckedView(ImageView checkView) {
        isChecked = !isChecked;
        if (isChecked) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(checkView);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(checkView);
        }
        refreshNextOnClick();
        ConfigManager.getInstance().getBuildInfo().isDefaultPrivacyAgree = isChecked;
    }

    /**
     * Each call replaces the view's single touch listener, so only the most recent scale and
     * duration apply.
     */
    private void addClickScale(View view, float scale, long duration) {
        if (view == null) {
            return;
        }
        // Pressing animates to the target scale, while releasing or cancelling animates back to
        // full size.
        view.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 开始按下
                    view.animate().scaleX(scale).scaleY(scale).setDuration(duration).start();
                    break;
                case MotionEvent.ACTION_UP:
                    // 松开手指
                    // 恢复原始大小
                    view.animate().scaleX(1f).scaleY(1f).setDuration(duration).start();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // 取消或离开
                    // 恢复原始大小
                    view.animate().scaleX(1f).scaleY(1f).setDuration(duration).start();
                    break;
            }
            // Returning false leaves the event unconsumed, so the button's own click handling
            // still runs.
            return false;
        });
    }

    private boolean emailValid() {
        return !etEmail.getText().toString().isEmpty() &&
                etEmail.getText().toString().matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
    }

    /**
     * Lets the caller end the button's running animation, for example when the login result comes
     * back before the 2000 ms delay.
     */
    public void stopButtonAnimation() {
        if (nextView != null) {
            nextView.stop();
        }
    }

    public void setOnEmailLoginListener(OnEmailLoginListener onEmailLoginListener) {
        this.onEmailLoginListener = onEmailLoginListener;
    }

    /**
     * The one-argument onNext asks for a code for the email, and the two-argument one submits
     * email and code for login; toLogin and onToolbarClosed come from the base listener.
     */
    public interface OnEmailLoginListener extends FPBaseView.OnBaseViewListener {
        void onNext(String account);

        void onNext(String account, String verifyCode);
    }

}
