/*
 * Builds, entirely in code, a phone-number login page: a tip line, a country-code picker beside a
 * phone field, a verification-code field with a get-code button, an enter button, an OR divider, a
 * row of other login icons and a privacy checkbox. init creates the views from top to bottom and
 * places each one below an earlier one through generated ids. The login actions it wires report
 * back through one OnPhoneLoginListener that is set from outside. Requesting a code sends the
 * country code without its plus sign and the phone number to the two-argument onNext and starts a
 * countdown that blocks repeat requests; the enter button also sends the typed code, through the
 * three-argument onNext. The privacy flag isChecked gates the enter button and guest login, and it
 * is read from and written back to the shared build info.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.obterex.sdk.account.bean.FPConfig;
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

public class PhoneLoginView extends FPCommView {
    /**
     * Holds the selected country code as "+" followed by digits. The get-code and enter handlers
     * read it back and strip the "+", so anything written here must keep that form.
     */
    TextView cscText;
    /**
     * popupWindow is the country list, built on first use and then reused. guestPopupWindow is the
     * guest-login tip; it is set back to null whenever it is dismissed, so the next show builds it
     * again.
     */
    PopupWindow popupWindow, guestPopupWindow;
    /**
     * The list item click reads this list by position, so it must stay the same list, in the same
     * order, as the one handed to CscListView.
     */
    private final List<FPConfig.CscCountry> cscCountries;
    /**
     * Country code digits without the "+". They are shown in the picker until the user picks
     * another entry.
     */
    private final String defaultCsc;
    EditText etPhone;
    ButtonView nextView;
    private EditText etVerifyCode;
    /**
     * Only ever compared with 6. In builds flagged isFromFPXSDK, that value swaps the tip line for
     * the guest tip text instead of hiding it.
     */
    private final int pageType;
    /**
     * Set only when guest login is among the login types and the isShowGuest preference is true.
     * The delayed guest tip anchors to this view.
     */
    View guestView = null;
    /**
     * User id sent with the get-code analytics event. It is taken once in init and stays "0" when
     * AccountManager has no current user at that moment.
     */
    private String fpUid = "0";

    /**
     * 是否隐私政策勾选
     */
    private boolean isChecked = false;
    private TextView tvVerifyCode;
    /**
     * True while get-code may be pressed. Only the countdown callback changes it, and the click
     * handler returns early while it is false.
     */
    private boolean isCountDownFinish = true;

    /**
     * Every size below goes through realSize or realSizeF, and the results are used as pixels
     * (COMPLEX_UNIT_PX and layout params). All layout numbers in this file are therefore design
     * units of this adapter.
     */
    FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT);

    /**
     * The fields are assigned before init because init reads defaultCsc, through
     * createCountryCode, and pageType, for the tip line.
     */
    public PhoneLoginView(Context context, String csc,
                          List<FPConfig.CscCountry> cscCountries,
                          List<ConstantInternal.LoginType> loginTypes,
                          int pageType) {
        super(context);
        defaultCsc = csc;
        this.cscCountries = cscCountries;
        this.pageType = pageType;
        init(context, loginTypes);
    }

    /**
     * Each view gets its generated id before a later view's RelativeLayout rule refers to it.
     * Moving a creation step below the views that depend on it would leave those rules pointing at
     * no id.
     */
    public void init(Context context, List<ConstantInternal.LoginType> loginTypes) {
        if (AccountManager.getInstance().getFpUser()!=null){
            fpUid=String.valueOf(AccountManager.getInstance().getFpUser().fpUid);
        }
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        // The checkbox starts from the shared build info, so a choice that refreshCheckedView
        // wrote back on an earlier instance carries over.
        isChecked = ConfigManager.getInstance().getBuildInfo().isDefaultPrivacyAgree;
        ToolbarViewNew toolbarView = new ToolbarViewNew(context, funSizeAdapter, false);
        toolbarView.setId(FunResUtil.generateViewId());
        // Closing dismisses the guest tip first, then informs the listener.
        toolbarView.setOnClosedListener(v -> {
            // 点击Toolbar关闭按钮，关闭窗口
            dismissGuestPop();
            if (onPhoneLoginListener != null) {
                onPhoneLoginListener.onToolbarClosed();
            }
        });
        addView(toolbarView);
        RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        tipParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tipParams.addRule(RelativeLayout.BELOW, toolbarView.getId());
        tipParams.setMargins(funSizeAdapter.realSize(60), 0, funSizeAdapter.realSize(60), 0);
        TextView tipView = new TextView(getContext());
        tipView.setId(FunResUtil.generateViewId());
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(24));
        tipView.setTextColor(Color.parseColor("#FF999999"));
        addView(tipView, tipParams);
        //加下划线
        String loginTips;
        // The product name in the tip depends on the game area; the CN area uses its own string.
        if (ConfigManager.getInstance().getBuildInfo().gameArea == FPAccountAreaEnum.CN) {
            loginTips = FunResUtil.getString("fp_account_ui__obterex_account_cn");
        } else {
            loginTips = FunResUtil.getString("fp_account_ui__obterex_account");
        }
        // The tip is the account name followed by the login tip text, so loginTips is a prefix of
        // sTips.
        String sTips = loginTips + FunResUtil.getString("fp_account_ui__login_kg_tips");
        SpannableString ss = new SpannableString(sTips);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                FPHelper.openBrowser(
                        getContext(),
                        ConfigManager.getInstance().getConfig().tipsUrl
                );
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        };
        try {
            // Because loginTips is a prefix, index is 0 and the underlined link covers exactly
            // that prefix. For a 10-character loginTips the span is [0, 10). Tapping it opens the
            // configured tipsUrl in a browser.
            int index = sTips.indexOf(loginTips);
            if (index >= 0) {
                ss.setSpan(clickableSpan, index, index + loginTips.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // LinkMovementMethod is what lets the ClickableSpan receive taps; without it the text
        // would only look underlined.
        tipView.setMovementMethod(LinkMovementMethod.getInstance());
        tipView.setText(ss);
        // In builds flagged isFromFPXSDK the spanned tip is replaced: by plain guest tip text when
        // pageType is 6, and otherwise by hiding the tip.
        if (ConfigManager.getInstance().getBuildInfo().isFromFPXSDK) {
            if (pageType == 6) {
                tipView.setText(FunResUtil.getString("fp_account_ui__login_guest_tips"));
            } else {
                tipView.setVisibility(GONE);
            }
        }
        // The country-code card sits at the left under the tip. The phone card is placed to its
        // right and top-aligned with it, so the two share one row.
        ShadowViewCard3 scCsc = new ShadowViewCard3(context);
        scCsc.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams cscParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                funSizeAdapter.realSize(80)
        );
        cscParams.addRule(RelativeLayout.BELOW, tipView.getId());
        cscParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cscParams.leftMargin = funSizeAdapter.realSize(60);
        cscParams.topMargin = funSizeAdapter.realSize(20);
        cscParams.rightMargin = funSizeAdapter.realSize(10);
        addView(scCsc, cscParams);
        LinearLayout layoutCsc = new LinearLayout(context);
        layoutCsc.setId(FunResUtil.generateViewId());
        layoutCsc.setOrientation(LinearLayout.HORIZONTAL);
        layoutCsc.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams layoutCscParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                funSizeAdapter.realSize(80));
        scCsc.addView(layoutCsc, layoutCscParams);
        // createCountryCode also assigns the cscText field, which the click handlers read later.
        View countryCodeView = createCountryCode(context);
        LinearLayout.LayoutParams countryCodeParams = new LinearLayout.LayoutParams(
                funSizeAdapter.realSize(120),
                funSizeAdapter.realSize(100)
        );
        layoutCsc.addView(countryCodeView, countryCodeParams);
        ShadowViewCard3 scPhone = new ShadowViewCard3(context);
        scPhone.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams phoneParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                funSizeAdapter.realSize(80)
        );
        phoneParams.leftMargin = funSizeAdapter.realSize(10);
        phoneParams.rightMargin = funSizeAdapter.realSize(70);
        phoneParams.addRule(RelativeLayout.BELOW, tipView.getId());
        phoneParams.addRule(RelativeLayout.RIGHT_OF, scCsc.getId());
        phoneParams.addRule(RelativeLayout.ALIGN_TOP, scCsc.getId());
        // setMargins replaces the left and right margins set just above. The phone card therefore
        // ends with left 0, top 0, right realSize(60) and bottom 0.
        phoneParams.setMargins(0, 0, funSizeAdapter.realSize(60), 0);
        etPhone = createPhone(context);
        etPhone.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams phoneWithParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80));
        addView(scPhone, phoneParams);
        scPhone.addView(etPhone, phoneWithParams);
        // Hides the keyboard, then opens the country list 100 ms later under the picker. The popup
        // width is the picker width plus the phone card width plus realSize(20), so the list spans
        // the whole row.
        countryCodeView.setOnClickListener(v -> {
            hideKeyBoard(etPhone);
            etPhone.postDelayed(() -> showCscPop(countryCodeView,
                    countryCodeView.getMeasuredWidth() + scPhone.getMeasuredWidth() + funSizeAdapter.realSize(20)
            ), 100);
        });
        // The code card spans the full width below the phone card. From left to right it holds the
        // numeric code field, a thin divider and the get-code text.
        ShadowViewCard3 scCode = new ShadowViewCard3(context);
        scCode.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams codeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                funSizeAdapter.realSize(80)
        );
        codeParams.addRule(RelativeLayout.BELOW, scPhone.getId());
        codeParams.setMargins(
                funSizeAdapter.realSize(60),
                funSizeAdapter.realSize(20),
                funSizeAdapter.realSize(60), 0
        );

        LinearLayout layoutCode = new LinearLayout(context);
        layoutCode.setOrientation(LinearLayout.HORIZONTAL);
        layoutCode.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        layoutCode.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams layoutCodeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        scCode.addView(layoutCode, layoutCodeParams);
        etVerifyCode = createInput(context, InputType.TYPE_CLASS_NUMBER, FunResUtil.getString("fp_account_ui__input_verify_code"));
        etVerifyCode.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams etCodeParams = new RelativeLayout.LayoutParams(
                funSizeAdapter.realSize(300),
                funSizeAdapter.realSize(80)
        );
        View codeLine = new View(context);
        codeLine.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
                funSizeAdapter.realSize(1),
                funSizeAdapter.realSize(50)
        );
        tvVerifyCode = new TextView(context);
        RelativeLayout.LayoutParams requestCodeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        tvVerifyCode.setId(FunResUtil.generateViewId());
        tvVerifyCode.setText(FunResUtil.getString("fp_account_ui__get_code"));
        tvVerifyCode.setTextColor(Color.parseColor("#FFFE6917"));
        tvVerifyCode.setGravity(Gravity.CENTER);
        tvVerifyCode.setLeft(funSizeAdapter.realSize(20));
        // The checks run in order. A running countdown blocks the tap first, then an empty phone
        // number shows the format toast, and only after both pass is the analytics event sent.
        tvVerifyCode.setOnClickListener(v -> {
            if (!isCountDownFinish) {
                FunLog.d("tvVerifyCode is false");
                return;
            }
            if (etPhone == null || TextUtils.isEmpty(etPhone.getText().toString())) {
                FPToast.show(FunResUtil.getString("fp_account_ui__phone_format_error"), false);
                return;
            }
            BIUtils.getVerificationCodeClick(fpUid, "login");
            // The loading view is shown only when the request is actually handed to the listener.
            // The country code loses its plus sign, so "+86" becomes "86", and goes with the raw
            // phone text to the two-argument onNext.
            if (onPhoneLoginListener != null && cscText != null && etPhone != null &&
                    !TextUtils.isEmpty(etPhone.getText().toString())) {
                FPLoadingView.showView();
                String csc = cscText.getText().toString().replace("+", "");
                onPhoneLoginListener.onNext(csc, etPhone.getText().toString());
            }
            // The countdown runs on tvVerifyCode whether or not a listener was present. Its
            // callback copies isFinish into isCountDownFinish, which blocks taps while the
            // countdown runs and allows them again once it finishes; at that point the callback
            // also cancels the timer.
            startCountDownTimer((isFinish, countDownTimer) -> {
                if (isFinish && countDownTimer != null) {
                    countDownTimer.cancel();
                }
                isCountDownFinish = isFinish;
            }, tvVerifyCode);
        });
        addView(scCode, codeParams);
        layoutCode.addView(etVerifyCode, etCodeParams);
        layoutCode.addView(codeLine, lineParams);
        layoutCode.addView(tvVerifyCode, requestCodeParams);
        // Starts in the pale orange used for the not-ready state. refreshNextOnClick switches it
        // to white once the box is ticked and a phone number is typed.
        nextView = new ButtonView(context, FunResUtil.getString("fp_account_ui__enter_game"), funSizeAdapter);
        nextView.setId(FunResUtil.generateViewId());
        nextView.setTextColor(Color.parseColor("#FFFFAD80"));
        RelativeLayout.LayoutParams nextParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                funSizeAdapter.realSize(80)
        );
        nextParams.addRule(RelativeLayout.BELOW, scCode.getId());
        nextParams.setMargins(
                funSizeAdapter.realSize(60),
                funSizeAdapter.realSize(40),
                funSizeAdapter.realSize(60),
                0
        );
        addView(nextView, nextParams);
        // Checks run in this order: privacy box, fast-click guard, phone number, then code. Each
        // early exit calls stop() on the button at once, while a submission stops it 2 seconds
        // later.
        nextView.setOnButtonClickListener(v -> {
            if (!isChecked) {
                FPToast.show(FunResUtil.getString("fp_account_ui__non_agreement_toast"), false);
                nextView.stop();
                return;
            }
            if (FPClickUtils.isFastClick()) {
                FunLog.e("[PhoneLoginView|getCode] fast click");
                nextView.stop();
                return;
            }
            if (etPhone != null && !etPhone.getText().toString().isEmpty()) {
                if (etVerifyCode != null && !etVerifyCode.getText().toString().isEmpty()) {
                    // The three-argument onNext gets the country code without "+", the phone text
                    // and the code text as typed. Nothing beyond non-emptiness is checked here.
                    if (onPhoneLoginListener != null && cscText != null && etPhone != null && etVerifyCode != null) {
                        String csc = cscText.getText().toString().replace("+", "");
                        onPhoneLoginListener.onNext(csc, etPhone.getText().toString(), etVerifyCode.getText().toString());
                    }
                    // 2秒后停止按钮动画
                    postDelayed(() -> nextView.stop(), 2000);
                } else {
                    FPToast.show(FunResUtil.getString("fp_account_ui__input_verify_code"), false);
                    nextView.stop();
                }
            } else {
                FPToast.show(FunResUtil.getString("fp_account_ui__phone_format_error"), false);
                nextView.stop();
            }
        });
        // Each edit of the phone number re-evaluates the enter button's look. The code field has
        // no such watcher, so its content does not affect that look.
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshNextOnClick();
            }
        });
        // Touching the phone field dismisses the guest tip. Returning false lets the EditText
        // still handle the touch and take focus.
        etPhone.setOnTouchListener(((v, event) -> {
            dismissGuestPop();
            return false;
        }));
        // The OR divider: two lines one unit thick, each with weight 1, share the row width
        // equally around the text, and each stays realSize(34) away from it.
        LinearLayout layoutLine = new LinearLayout(context);
        layoutLine.setId(FunResUtil.generateViewId());
        layoutLine.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams layoutLineParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutLineParams.addRule(RelativeLayout.BELOW, nextView.getId());
        layoutLineParams.setMargins(funSizeAdapter.realSize(40),
                funSizeAdapter.realSize(15),
                funSizeAdapter.realSize(40), 0);
        addView(layoutLine, layoutLineParams);

        View left_line = new View(context);
        left_line.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LinearLayout.LayoutParams leftLineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
        leftLineParams.weight = 1;
        leftLineParams.setMarginEnd(funSizeAdapter.realSize(34));
        layoutLine.addView(left_line, leftLineParams);

        TextView orTv = new TextView(context);
        orTv.setText("OR");
        orTv.setTextColor(Color.parseColor("#FFC3C3C5"));
        orTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(15));
        layoutLine.addView(orTv);

        View right_line = new View(context);
        right_line.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LinearLayout.LayoutParams rightLineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
        rightLineParams.weight = 1;
        rightLineParams.setMarginStart(funSizeAdapter.realSize(34));
        layoutLine.addView(right_line, rightLineParams);

        // ThirdView builds the row of other login icons below the divider, and its listener
        // dismisses the guest tip.
        ThirdView thirdView = new ThirdView();
        thirdView.createView(context, this, layoutLine.getId());
        thirdView.setOnThirViewListener(() -> {
            // 点击第三方登录，关闭游客登录弹出
            dismissGuestPop();
        });
        // A null list is treated as empty, which leaves the icon row without entries.
        if (loginTypes == null) {
            loginTypes = new ArrayList<>();
        }
        for (ConstantInternal.LoginType type : loginTypes) {
            switch (type) {
                case KEY_LOGIN_TYPE_GUEST:
                    // The isShowGuest preference is read with true as its default. Only this case
                    // sets guestView, so without it no guest tip is scheduled.
                    boolean isShowGuest = FunSPref.getBool(context, "isShowGuest", true);
                    if (isShowGuest) {
                        guestView = thirdView.addThird("android_asset://fp_res/fp__login_type_guest.png", Gravity.CENTER, v -> {
                            // Unlike the other icons, guest login requires the privacy box to be
                            // ticked and shows the non-agreement toast otherwise.
                            if (!isChecked) {
                                FPToast.show(FunResUtil.getString("fp_account_ui__non_agreement_toast"));
                                return;
                            }
                            if (onPhoneLoginListener != null) {
                                onPhoneLoginListener.toLogin(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST);
                            }
                        });
                    }
                    break;
                // Account and email entries dismiss any guest tip, then add an icon that passes
                // their own type to toLogin, the same as the default case.
                case KEY_LOGIN_TYPE_ACCOUNT:
                case KEY_LOGIN_TYPE_EMAIL:
                    dismissGuestPop();
                    thirdView.addThird(type.icon, Gravity.CENTER, v -> {
                        if (onPhoneLoginListener != null) {
                            onPhoneLoginListener.toLogin(type);
                        }
                    });
                    break;
                default:
                    thirdView.addThird(type.icon, Gravity.CENTER, v -> {
                        if (onPhoneLoginListener != null) {
                            onPhoneLoginListener.toLogin(type);
                        }
                    });
                    break;
            }
        }
        // The checkbox row goes below the icon row. Its image comes from the starting isChecked
        // value and is flipped by refreshCheckedView on each tap.
        RelativeLayout checkLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams checkLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        checkLayoutParams.addRule(RelativeLayout.BELOW, thirdView.getId());
        checkLayoutParams.topMargin = funSizeAdapter.realSize(28);
        checkLayoutParams.setMarginStart(funSizeAdapter.realSize(60));
        addView(checkLayout, checkLayoutParams);
        ImageView checkView = new ImageView(context);
        checkView.setId(FunResUtil.generateViewId());
        checkView.setScaleType(ImageView.ScaleType.FIT_XY);
        checkLayout.addView(checkView, new RelativeLayout.LayoutParams(funSizeAdapter.realSize(34), funSizeAdapter.realSize(34)));
        if (isChecked) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(checkView);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(checkView);
        }
        checkView.setOnClickListener(v -> refreshCheckedView(checkView));
        TextView agreementTextView = new TextView(context);
        agreementTextView.setTextColor(Color.parseColor("#FF999999"));
        setPrivacyText(agreementTextView);
        agreementTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(24));
        agreementTextView.setIncludeFontPadding(false);
        agreementTextView.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams agreementParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        agreementParams.setMarginStart(funSizeAdapter.realSize(18));
        agreementParams.topMargin = funSizeAdapter.realSize(2);
        agreementParams.bottomMargin = funSizeAdapter.realSize(40);
        agreementParams.addRule(RelativeLayout.END_OF, checkView.getId());
        checkLayout.addView(agreementTextView, agreementParams);
        // The guest tip is posted so that guestView has been laid out, because its width sets the
        // tip's horizontal offset. A page closed by then shows no tip.
        if (guestView != null) {
            postDelayed(() -> {
                if (guestView.isShown()) {
                    showGuestPop(guestView);
                }
            }, 500);
        }
    }

    /**
     * Turns two phrases inside the agreement text into links. The first occurrence of the privacy
     * string opens the privacy agreement, and the first occurrence of the user string opens the
     * user agreement. A phrase not found in the text stays plain, and both links are drawn in blue
     * without an underline.
     */
    private void setPrivacyText(TextView agreementTextView) {
        String agreement = FunResUtil.getString("fp_account_ui__user_agreement_note");
        String privacy = FunResUtil.getString("fp_account_ui__privacy_note");
        String privacyUser = FunResUtil.getString("fp_account_ui__privacy_user_note");
        SpannableString ss = new SpannableString(agreement);
        ClickableSpan privacyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                FPHelper.openPrivacyAgreement(getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#FF668ECE"));
                ds.setUnderlineText(false);
            }
        };
        try {
            int privacyIndex = agreement.indexOf(privacy);
            if (privacyIndex > -1) {
                ss.setSpan(privacyClickableSpan, privacyIndex, privacyIndex + privacy.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        ClickableSpan agreementClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                FPHelper.openUserAgreement(getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#FF668ECE"));
                ds.setUnderlineText(false);
            }
        };
        try {
            int agreementIndex = agreement.indexOf(privacyUser);
            if (agreementIndex > -1) {
                ss.setSpan(agreementClickableSpan, agreementIndex, agreementIndex + privacyUser.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());
        agreementTextView.setText(ss);
    }

    /**
     * 更新是否同意隐私政策图标
     */
    private void refreshCheckedView(ImageView checkView) {
        // Toggles the flag, swaps the checkbox image and re-evaluates the enter button's look. It
        // then writes the value back to the shared build info, so a later instance of this page
        // starts with it.
        isChecked = !isChecked;
        if (isChecked) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(checkView);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(checkView);
        }
        refreshNextOnClick();
        ConfigManager.getInstance().getBuildInfo().isDefaultPrivacyAgree = isChecked;
    }

    OnPhoneLoginListener onPhoneLoginListener;

    /**
     * HIDE_NOT_ALWAYS leaves the keyboard up if it was force-shown.
     */
    private void hideKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Builds the picker as a white rounded box with the "+code" text on the left and a down arrow
     * to its right. As a side effect it assigns the cscText field. LTR layout direction keeps the
     * "+" before the digits in right-to-left locales.
     */
    private View createCountryCode(Context context) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(funSizeAdapter.realSize(20));
        gradientDrawable.setColor(Color.parseColor("#FFFFFFFF"));
        RelativeLayout codeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        codeLayout.setLayoutParams(layoutParams);
        codeLayout.setBackground(gradientDrawable);
        cscText = new TextView(context);
        cscText.setId(FunResUtil.generateViewId());
        cscText.setTextColor(Color.parseColor("#FF001111"));
        cscText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        cscText.setTypeface(Typeface.DEFAULT_BOLD);
        cscText.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        String number = "+" + defaultCsc;
        cscText.setText(number);
        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textViewParams.leftMargin = funSizeAdapter.realSize(18);
        textViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ImageView iv = new ImageView(context);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                funSizeAdapter.realSize(18), funSizeAdapter.realSize(11));
        ImgLoader.load("android_asset://fp_res/fp__down.png").into(iv);
        imageParams.leftMargin = funSizeAdapter.realSize(14);
        imageParams.topMargin = funSizeAdapter.realSize(14);
        imageParams.addRule(RelativeLayout.RIGHT_OF, cscText.getId());
        imageParams.addRule(RelativeLayout.ALIGN_TOP, cscText.getId());
        codeLayout.addView(cscText, textViewParams);
        codeLayout.addView(iv, imageParams);
        return codeLayout;
    }

    /**
     * Creates the list popup on the first call and reuses it afterwards, so the width passed on
     * later calls has no effect. Picking an entry writes "+" and that entry's code into cscText,
     * so code "44" shows "+44", and then closes the popup.
     */
    private void showCscPop(View v, int width) {
        if (popupWindow == null) {
            CscListView listView = new CscListView(getContext());
            listView.setData(cscCountries);
            popupWindow = new PopupWindow(listView, width, funSizeAdapter.realSize(400));
            popupWindow.setFocusable(true);
            listView.setOnItemClickListener((parent, view, position, id) -> {
                if (cscText != null) {
                    String number = "+" + cscCountries.get(position).csc;
                    cscText.setText(number);
                }
                popupWindow.dismiss();
            });
        }
        // Shown realSize(5) below the picker and left-aligned with it.
        popupWindow.showAsDropDown(v, 0, funSizeAdapter.realSize(5));
    }

    /**
     * Setting the field to null after dismissing makes the next showGuestPop build a fresh popup.
     */
    public void dismissGuestPop() {
        if (guestPopupWindow != null) {
            guestPopupWindow.dismiss();
            guestPopupWindow = null;
        }
    }

    /**
     * 展示游客登录tip
     */
    private void showGuestPop(View v) {
        // The shared ConfigManager.isShowGuestPop flag is set after the first display, so the tip
        // appears at most once while that flag stays true.
        if (ConfigManager.getInstance().isShowGuestPop) {
            return;
        }
        // The popup is a rounded grey label with a small down arrow beneath it, sized 112 by 50
        // design units. It is not focusable, so keys and focus stay with the page.
        if (guestPopupWindow == null) {
            LinearLayout popupLayout = new LinearLayout(getContext());
            popupLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            popupLayout.setOrientation(LinearLayout.VERTICAL);
            TextView tips = new TextView(getContext());
            tips.setLayoutParams(new LinearLayout.LayoutParams(
                    funSizeAdapter.realSize(112), funSizeAdapter.realSize(40)));
            tips.setTextColor(Color.parseColor("#FFF2F2F2"));
            tips.setText(FunResUtil.getString("fp_account_ui__login_quick"));
            tips.setGravity(Gravity.CENTER);
            tips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            //设置背景
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setCornerRadius(funSizeAdapter.realSize(8));
            gradientDrawable.setColor(Color.parseColor("#FF666666"));
            tips.setBackground(gradientDrawable);
            //下方箭头
            ImageView iv = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    funSizeAdapter.realSize(11), funSizeAdapter.realSize(6));
            lp.leftMargin = funSizeAdapter.realSize(8);
            iv.setLayoutParams(lp);
            //加载图片
            ImgLoader.load("android_asset://fp_res/fp__tips_down.png").into(iv);
            popupLayout.addView(tips);
            popupLayout.addView(iv);
            guestPopupWindow = new PopupWindow(popupLayout,
                    funSizeAdapter.realSize(112), funSizeAdapter.realSize(50));
            guestPopupWindow.setFocusable(false);
            guestPopupWindow.setClippingEnabled(true);
        }
        // 跟随游客登录移动位置
        int xOffset = v.getWidth() / 2 - funSizeAdapter.realSize(8);
        int yOffset = funSizeAdapter.realSize(50) + funSizeAdapter.realSize(50) - funSizeAdapter.realSize(8);
        guestPopupWindow.showAsDropDown(v, xOffset, -yOffset);
        ConfigManager.getInstance().isShowGuestPop = true;
        // The tip closes itself 2 seconds after being shown, unless dismissGuestPop already closed
        // it.
        v.postDelayed(() -> {
            if (guestPopupWindow != null) {
                guestPopupWindow.dismiss();
                guestPopupWindow = null;
            }
        }, 2000);
    }

    /**
     * A single-line field with a phone keypad. IME_ACTION_DONE shows a Done action, and
     * IME_FLAG_NO_FULLSCREEN stops the keyboard from taking over the screen in landscape.
     */
    private EditText createPhone(Context context) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(funSizeAdapter.realSize(20));
        gradientDrawable.setColor(Color.parseColor("#FFFFFFFF"));
        EditText et = new EditText(context);
        et.setId(FunResUtil.generateViewId());
        et.setSingleLine();
        et.setBackground(gradientDrawable);
        et.setHintTextColor(Color.parseColor("#FF999999"));
        et.setPadding(
                funSizeAdapter.realSize(30),
                0,
                funSizeAdapter.realSize(30),
                0);
        et.setTextColor(Color.parseColor("#FF001111"));
        et.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        et.setHint(FunResUtil.getString("fp_account_ui__please_input_phone_number"));
        et.setInputType(InputType.TYPE_CLASS_PHONE);
        et.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        et.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        return et;
    }

    /**
     * 修改下一页是否可点击
     */
    private void refreshNextOnClick() {
        // Changes only the button's look and press effect, not whether taps are handled, since the
        // click listener does its own checks. When the box is ticked and the phone is not empty,
        // the text is white and a press scales the button to 0.95 over 150 ms. Otherwise the text
        // is pale orange and the button does not scale.
        if (nextView == null) {
            return;
        }
        if (isChecked && !etPhone.getText().toString().isEmpty()) {
            nextView.setTextColor(Color.parseColor("#FFFFFFFF"));
            //设置按钮点击事件
            addClickScale(nextView, 0.95f, 150L);
        } else {
            nextView.setTextColor(Color.parseColor("#FFFFAD80"));
            //设置按钮点击事件
            addClickScale(nextView, 1.0f, 0);
        }
    }

    /**
     * Sets a new touch listener each time, replacing the earlier one, so repeated calls from
     * refreshNextOnClick do not stack. Returning false leaves the touch to the view's own click
     * handling.
     */
    private void addClickScale(final View view, final float scale, final long duration) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.animate().scaleX(scale).scaleY(scale).setDuration(duration).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(duration).start();
                    break;
            }
            return false;
        });
    }

    /**
     * Lets the host call stop() on the enter button. It does nothing while nextView has not been
     * created.
     */
    public void stopButtonAnimation() {
        if (nextView != null) {
            nextView.stop();
        }

    }

    /**
     * The listener used by every login action on this page. When it is null, taps still run their
     * checks and toasts, but no login request reaches the host.
     */
    public void setOnPhoneLoginListener(OnPhoneLoginListener onPhoneLoginListener) {
        this.onPhoneLoginListener = onPhoneLoginListener;
    }

    /**
     * The two-argument onNext is called by the get-code button and the three-argument one by the
     * enter button. In both, the first argument is the country code digits without the "+".
     */
    public interface OnPhoneLoginListener extends FPBaseView.OnBaseViewListener {
        void onNext(String code, String phone);

        /**
         * 点击了下一页
         */
        void onNext(String code, String phone, String verify_code);
    }
}
