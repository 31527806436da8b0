/*
 * Builds the password-login screen in code: a toolbar, a linked account tip, account and password
 * fields with a show/hide eye, a forgot-password link, a login button, third-party login icons and
 * a privacy-consent checkbox with agreement links. Each child is placed with RelativeLayout rules
 * anchored on ids from FunResUtil.generateViewId, so views must be added in order and have their
 * ids set before later rules use them. The isChecked consent flag is shared by the login button,
 * the guest icon, the checkbox and refreshNextOnClick. Text watchers and the checkbox call
 * refreshNextOnClick to restyle the button. Actions leave the view through OnPwdLoginListener,
 * which must be set with setOnPwdLoginListener after construction.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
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
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.presenter.FPBaseView;
import com.obterex.sdk.account.presenter.FPCommView;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.utils.FPDialog;
import com.obterex.sdk.account.utils.FPHelper;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.account.view.widget.ShadowViewCard3;
import com.obterex.sdk.account.view.widget.ToolbarView;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.ArrayList;
import java.util.List;

public class PwdLoginView extends FPCommView {

    /**
     * Receives every outgoing action (toolbar close, onNext, toLogin); each call site checks it
     * for null, so actions are dropped until a listener is set.
     */
    private OnPwdLoginListener onPwdLoginListener;

    private ButtonView nextView;
    private EditText etUser, etPass;
    /**
     * Overwritten at the start of init from the build info's isDefaultPrivacyAgree, and written
     * back there on each checkbox toggle, so the consent choice is shared through ConfigManager's
     * build info.
     */
    private boolean isChecked = false; // default false
    /**
     * True while the password is shown in plain text; flipped by the eye icon.
     */
    private boolean isEye = false;
    /**
     * Every size below passes through realSize or realSizeF of this adapter, which is obtained for
     * the Constant.size width and height.
     */
    FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT);

    public PwdLoginView(Context context, List<ConstantInternal.LoginType> loginTypes) {
        super(context);
        init(context, loginTypes);
    }

    /**
     * Builds the whole view tree in one pass; because later children anchor on earlier ids with
     * BELOW, the order of addView calls here sets the vertical order.
     */
    public void init(Context context, List<ConstantInternal.LoginType> loginTypes) {

        // Read before any view is built so the checkbox icon and the button gates start in the
        // configured consent state.
        isChecked = ConfigManager.getInstance().getBuildInfo().isDefaultPrivacyAgree;

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ToolbarView toolbarView = new ToolbarView(context, FunResUtil.getString("fp_account_ui__login_pwd"),  funSizeAdapter, false);
        toolbarView.setId(FunResUtil.generateViewId());
        toolbarView.setOnClosedListener((view)->{
            if (null != onPwdLoginListener) {
                onPwdLoginListener.onToolbarClosed();
            }
        });

        addView(toolbarView);

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlp.setMargins(funSizeAdapter.realSize(60), 0, funSizeAdapter.realSize(60), 0);
        rlp.addRule(RelativeLayout.BELOW, toolbarView.getId());
        // Set after setMargins, so it replaces the top margin of 0 and pulls the description 20
        // design units up into the toolbar area.
        rlp.topMargin = -funSizeAdapter.realSize(20);

        TextView tvDesc = new TextView(getContext());
        tvDesc.setId(FunResUtil.generateViewId());
        tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(24));
        tvDesc.setTextColor(Color.parseColor("#FF999999"));
        addView(tvDesc, rlp);

        // The description is hidden but still added with its id, so accountLayout's BELOW rule
        // keeps a valid anchor.
        if (ConfigManager.getInstance().getBuildInfo().isFromFPXSDK) {
            tvDesc.setVisibility(GONE);
        }
        String kg = "";
        if (ConfigManager.getInstance().getBuildInfo().gameArea == FPAccountAreaEnum.CN) {
            kg = FunResUtil.getString("fp_account_ui__obterex_account_cn");
        } else {
            kg = FunResUtil.getString("fp_account_ui__obterex_account");
        }
        // tips always begins with kg, so the indexOf below finds it at 0 and the span covers the
        // first kg.length() characters.
        String tips = kg + FunResUtil.getString("fp_account_ui__login_kg_tips");

        SpannableString spannableString = new SpannableString(tips);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opening the tips URL from the config happens only on tap, so the config value is
                // read at click time, not at build time.
                FPHelper.openBrowser(getContext(), ConfigManager.getInstance().getConfig().tipsUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        };
        // setSpan throws on bad bounds; the catch keeps the description showing as plain text if
        // that happens.
        try {
            int start = tips.indexOf(kg);
            if (start >= 0) {
                spannableString.setSpan(clickableSpan, start, start + kg.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable e) {e.printStackTrace();}
        // Without LinkMovementMethod the TextView would not forward taps to the ClickableSpan.
        tvDesc.setMovementMethod(LinkMovementMethod.getInstance());
        tvDesc.setText(spannableString);

        ShadowViewCard3 accountLayout = new ShadowViewCard3(context);
        accountLayout.setId(FunResUtil.generateViewId());
        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(100));
        rlp.addRule(RelativeLayout.BELOW, tvDesc.getId());
        rlp.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(40), funSizeAdapter.realSize(60), 0);
        addView(accountLayout, rlp);

        etUser = createInput(context);
        etUser.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams userLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(100));
        // The input fills its card; the card's 100-unit height matches the input's height.
        accountLayout.addView(etUser, userLp);

        ShadowViewCard3 passwordLayout =new ShadowViewCard3(context);
        passwordLayout.setId(FunResUtil.generateViewId());
        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(100));
        rlp.addRule(RelativeLayout.BELOW, accountLayout.getId());
        // Sits 20 units below the account card with the same 60-unit side margins, so both fields
        // line up.
        rlp.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(20), funSizeAdapter.realSize(60), 0);
        addView(passwordLayout, rlp);

        etPass = createPassword(context);
        etPass.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams passLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(100));
        passwordLayout.addView(etPass, passLp);

        ImageView eye = createEye();
        RelativeLayout.LayoutParams eyelp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The eye is centred vertically and pinned to the end of the password card; createPassword
        // leaves 80 units of end padding so text does not run under it.
        eyelp.addRule(RelativeLayout.CENTER_IN_PARENT);
        eyelp.addRule(RelativeLayout.ALIGN_PARENT_END);
        passwordLayout.addView(eye, eyelp);


        // Each tap flips isEye, swaps the eye icon and switches the password field between visible
        // and masked input.
        eye.setOnClickListener(v -> {
            isEye = !isEye;
            if (isEye) {
                ImgLoader.load("android_asset://fp_res/fp__login_eye_true.png")
                        .into(eye);
                etPass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

            } else {
                ImgLoader.load("android_asset://fp_res/fp__login_eye_false.png")
                        .into(eye);
                etPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            // Moves the cursor to the end after the input-type change, so typing continues after
            // the last character.
            etPass.setSelection(etPass.getText().toString().length());
        });

        LinearLayout layoutTips = new LinearLayout(getContext());
        layoutTips.setId(FunResUtil.generateViewId());
        layoutTips.setOrientation(LinearLayout.HORIZONTAL);
        layoutTips.setGravity(Gravity.END);
        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.BELOW, passwordLayout.getId());
        // The forgot-password row is aligned to the end edge of this view, under the password
        // card.
        rlp.addRule(RelativeLayout.ALIGN_PARENT_END);
        rlp.topMargin = funSizeAdapter.realSize(26);
        addView(layoutTips, rlp);

        ImageView imageView = new ImageView(getContext());
        LinearLayout.LayoutParams layoutLp = new LinearLayout.LayoutParams(funSizeAdapter.realSize(27), funSizeAdapter.realSize(27));
        ImgLoader.load("android_asset://fp_res/fp__forget_pwd.png").into(imageView);
        layoutLp.setMarginEnd(funSizeAdapter.realSize(12));
        layoutTips.addView(imageView, layoutLp);

        TextView tvForget = new TextView(getContext());
        tvForget.setId(FunResUtil.generateViewId());
        layoutLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutLp.setMarginEnd(funSizeAdapter.realSize(65));
        tvForget.setGravity(Gravity.CENTER_VERTICAL);
        tvForget.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(22));
        tvForget.setTextColor(Color.parseColor("#FFFE6918"));
        tvForget.setText(FunResUtil.getString("fp_account_ui__forget"));

        // setFlags replaces every paint flag, so anti-aliasing has to be turned on again
        // afterwards.
        tvForget.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvForget.getPaint().setAntiAlias(true);
        layoutTips.addView(tvForget, layoutLp);
        // The forgot link does not navigate; it only shows a dialog with the
        // fp_account_ui__forget_tips text.
        tvForget.setOnClickListener(v -> {
            FPDialog.showView(FunResUtil.getString("fp_account_ui__forget_tips"));
        });

        nextView = new ButtonView(context, FunResUtil.getString("fp_account_ui__login"), funSizeAdapter);
        nextView.setId(FunResUtil.generateViewId());
        nextView.setTextColor(Color.parseColor("#FFFFAD80"));
        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(99));
        rlp.addRule(RelativeLayout.BELOW, layoutTips.getId());
        rlp.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(25), funSizeAdapter.realSize(60), 0);
        addView(nextView, rlp);
        // Checks run in order: missing consent shows a toast, then a fast click is ignored, and
        // only then onNext fires; each rejected path calls nextView.stop() before returning.
        nextView.setOnButtonClickListener(v -> {
            if (!isChecked) {
                FPToast.show(FunResUtil.getString("fp_account_ui__non_agreement_toast"),false);
                nextView.stop();
                return;
            }

            if (FPClickUtils.isFastClick()) {
                nextView.stop();
                FunLog.e("[EmailLoginView|getCode] fast click");
                return;
            }

            if (null != onPwdLoginListener) {
                if (null != etUser && null != etPass) {
                    // The raw field texts are passed untrimmed, and empty text is not blocked
                    // here; refreshNextOnClick only changes the button's colour and press scaling.
                    onPwdLoginListener.onNext(etUser.getText().toString(), etPass.getText().toString());
                }
            }
        });

        etUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit to the account text re-evaluates the button's look against consent
                // and both fields.
                refreshNextOnClick();
            }
        });
        etPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same re-evaluation as the account field, so the button updates whichever field
                // changes.
                refreshNextOnClick();
            }
        });

        //third-party login
        LinearLayout lineLoginLayout = new LinearLayout(context);
        // A divider row of two weighted lines around an "OR" label, placed 15 units below the
        // login button.
        lineLoginLayout.setId(FunResUtil.generateViewId());
        lineLoginLayout.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams lineLoginLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lineLoginLp.addRule(RelativeLayout.BELOW, nextView.getId());
        lineLoginLp.setMargins(funSizeAdapter.realSize(40), funSizeAdapter.realSize(15), funSizeAdapter.realSize(40), 0);
        addView(lineLoginLayout, lineLoginLp);

        View line1 = new View(context);
        line1.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
        // Both lines take weight 1 with width MATCH_PARENT, so they split the space left beside
        // the label equally.
        ll.weight = 1f;
        ll.setMarginEnd(funSizeAdapter.realSize(34));
        lineLoginLayout.addView(line1, ll);

        TextView lineTextView = new TextView(context);
        lineTextView.setText("OR");
        lineTextView.setTextColor(Color.parseColor("#FFC3C3C5"));
        lineLoginLayout.addView(lineTextView);

        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
        ll.weight = 1f;
        ll.setMarginStart(funSizeAdapter.realSize(34));
        lineLoginLayout.addView(line, ll);

        ThirdView thirdView = new ThirdView();
        // ThirdView is given this view and the divider row's id, and its own id later anchors the
        // privacy row.
        thirdView.createView(context,this, lineLoginLayout.getId());

        // A null list becomes empty, so no login icons are added rather than failing in the loop.
        List<ConstantInternal.LoginType> loginTypeList = loginTypes == null ? new ArrayList<>() : loginTypes;

        for (ConstantInternal.LoginType type : loginTypeList) {
            switch (type) {
                // Guest login is the only icon gated on consent: without it a toast is shown and
                // toLogin is not called.
                case KEY_LOGIN_TYPE_GUEST:
                    thirdView.addThird("android_asset://fp_res/fp__login_type_guest.png", Gravity.CENTER, (view)->{
                        if (isChecked) {
                            if (null != onPwdLoginListener) {
                                onPwdLoginListener.toLogin(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST);
                            }
                        } else {
                            FPToast.show(FunResUtil.getString("fp_account_ui__non_agreement_toast"));
                        }
                    });
                    break;
                default:
                    // Other login types use the icon from their enum value and call toLogin
                    // directly, without the consent check.
                    thirdView.addThird(type.icon, Gravity.CENTER, (view)->{
                        if (null != onPwdLoginListener) {
                            onPwdLoginListener.toLogin(type);
                        }
                    });
                    break;
            }
        }

        //privacy


        RelativeLayout layoutPrivacy = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutPrivacyLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Anchored below the third-party icon area, so the consent row is the last block of the
        // screen.
        layoutPrivacyLp.addRule(RelativeLayout.BELOW, thirdView.getId());
        layoutPrivacyLp.topMargin = funSizeAdapter.realSize(20);
        layoutPrivacyLp.setMarginStart(funSizeAdapter.realSize(60));

        addView(layoutPrivacy, layoutPrivacyLp);

        ImageView ivPrivacyIcon = new ImageView(context);
        ivPrivacyIcon.setId(FunResUtil.generateViewId());
        ivPrivacyIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        // The first icon matches the consent state read at the start of init.
        if (isChecked) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(ivPrivacyIcon);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(ivPrivacyIcon);
        }

        layoutPrivacy.addView(ivPrivacyIcon, new RelativeLayout.LayoutParams(funSizeAdapter.realSize(34), funSizeAdapter.realSize(34)));
        // Tapping the icon toggles consent; the text beside it opens agreements but does not
        // toggle.
        ivPrivacyIcon.setOnClickListener(view -> {
            refreshCheckedView(ivPrivacyIcon);
        });

        TextView tvPrivacy = new TextView(context);
        tvPrivacy.setTextColor(Color.parseColor("#FF999999"));
        setPrivacyText(tvPrivacy);
        tvPrivacy.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(24));
        tvPrivacy.setIncludeFontPadding(false);
        tvPrivacy.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams tvPrivacyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvPrivacyParams.setMarginStart(funSizeAdapter.realSize(18));
        tvPrivacyParams.topMargin = funSizeAdapter.realSize(2);
        // The 40-unit bottom margin leaves space under the consent text at the end of the layout.
        tvPrivacyParams.bottomMargin = funSizeAdapter.realSize(40);
        tvPrivacyParams.addRule(RelativeLayout.END_OF, ivPrivacyIcon.getId());

        layoutPrivacy.addView(tvPrivacy, tvPrivacyParams);
    }


    /**
     * Makes two tappable ranges inside one agreement sentence: the privacy-note text opens the
     * privacy agreement and the user-note text opens the user agreement.
     */
    private void setPrivacyText(TextView tvPrivacy) {

        String userOptionAndTextName = FunResUtil.getString("fp_account_ui__user_agreement_note");
        String privacyName = FunResUtil.getString("fp_account_ui__privacy_note");
        String userNoteName = FunResUtil.getString("fp_account_ui__privacy_user_note");

        SpannableString spannableString = new SpannableString(userOptionAndTextName);
        ClickableSpan clickableSpanPrivacy = new ClickableSpan() {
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
        try {
            // Only the first occurrence is linked; if the note text is not in the sentence, no
            // span is added and that part stays plain.
            int start = userOptionAndTextName.indexOf(privacyName);
            if (start > -1) {
                // Bounds come from indexOf and the note's length, so the span covers exactly the
                // matched text.
                spannableString.setSpan(clickableSpanPrivacy, start, start + privacyName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable e) {e.printStackTrace();}


        ClickableSpan clickableSpanUser = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                FPHelper.openUserAgreement(getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#FF668ECE"));
                // The link is shown in blue and without an underline, unlike the underlined
                // account tip above.
                ds.setUnderlineText(false);
            }
        };
        try {
            // Found separately from the privacy note, so the two links are independent and either
            // can be missing.
            int start = userOptionAndTextName.indexOf(userNoteName);
            if (start > -1) {
                spannableString.setSpan(clickableSpanUser, start, start + userNoteName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable e) {e.printStackTrace();}
        // Needed so taps inside tvPrivacy reach the two ClickableSpans.
        tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        tvPrivacy.setText(spannableString);
    }

    /**
     * Flips consent, swaps the check icon, restyles the login button, then stores the new value in
     * the build info so later reads of isDefaultPrivacyAgree see it.
     */
    private void refreshCheckedView(ImageView ivPrivacyIcon) {
        isChecked = !isChecked;
        if (isChecked) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(ivPrivacyIcon);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(ivPrivacyIcon);
        }

        refreshNextOnClick();
        ConfigManager.getInstance().getBuildInfo().isDefaultPrivacyAgree = isChecked;
    }

    /**
     * Builds the account field: a white 20-unit-rounded single-line input with plain text input
     * and a Done action.
     */
    private EditText createInput(Context context) {
        GradientDrawable userShape = new GradientDrawable();
        userShape.setShape(GradientDrawable.RECTANGLE);
        userShape.setCornerRadius(funSizeAdapter.realSize(20));
        userShape.setColor(Color.parseColor("#FFFFFFFF"));

        EditText edt = new EditText(context);
        edt.setId(FunResUtil.generateViewId());
        edt.setSingleLine();
        edt.setBackground(userShape);
        edt.setHintTextColor(Color.parseColor("#FF999999"));
        edt.setPadding(funSizeAdapter.realSize(30), 0, funSizeAdapter.realSize(30), 0);
        edt.setTextColor(Color.parseColor("#FF001111"));
        edt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        edt.setHint(FunResUtil.getString("fp_account_ui__input_account_hint"));
        edt.setInputType(InputType.TYPE_CLASS_TEXT);
        // IME_FLAG_NO_FULLSCREEN keeps the keyboard from replacing the screen with a full-screen
        // editor in landscape.
        edt.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        edt.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        return edt;
    }

    /**
     * Same style as createInput, but starts masked as a password.
     */
    private EditText createPassword(Context context) {
        GradientDrawable passShape = new GradientDrawable();
        passShape.setShape(GradientDrawable.RECTANGLE);
        passShape.setCornerRadius(funSizeAdapter.realSize(20));
        passShape.setColor(Color.parseColor("#FFFFFFFF"));

        EditText edt = new EditText(context);
        edt.setId(FunResUtil.generateViewId());
        edt.setSingleLine();
        edt.setBackground(passShape);
        edt.setHintTextColor(Color.parseColor("#FF999999"));
        // Relative padding puts the 80-unit gap at the end edge, where the eye icon sits, in both
        // left-to-right and right-to-left layouts.
        edt.setPaddingRelative(funSizeAdapter.realSize(30), 0, funSizeAdapter.realSize(80), 0);
        edt.setTextColor(Color.parseColor("#FF001111"));
        edt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        edt.setHint(FunResUtil.getString("fp_account_ui__input_pwd_hint"));
        edt.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        edt.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        return edt;
    }

    /**
     * Starts with the closed-eye image, which matches isEye being false at build time.
     */
    private ImageView createEye() {
        ImageView ivEye = new ImageView(getContext());
        ivEye.setScaleType(ImageView.ScaleType.FIT_XY);
        int passPadding = funSizeAdapter.realSize(16);
        // The 16-unit padding on all sides enlarges the tap area around the icon image.
        ivEye.setPadding(passPadding, passPadding, passPadding, passPadding);
        ImgLoader.load("android_asset://fp_res/fp__login_eye_false.png").into(ivEye);
        return ivEye;
    }

    /**
     * Builds a centred text button with the button image as its drawable and the login label.
     */
    private TextView createNextButton(Context context) {
        TextView textView = new TextView(context);
        textView.setId(FunResUtil.generateViewId());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Color.parseColor("#FFFFAD80"));
        ImgLoader.load("android_asset://fp_res/fp__button.png").asDrawable().into(textView);

        textView.setText(FunResUtil.getString("fp_account_ui__login"));
        return textView;
    }

    /**
     * Guards against running before nextView is assigned.
     */
    private void refreshNextOnClick() {
        if (nextView == null) return;

        // Active style needs consent plus non-empty account and password: white text and a 0.95
        // press scale over 150 ms; otherwise orange text and scale 1 with duration 0, so a press
        // shows no shrink.
        if (isChecked && !etUser.getText().toString().isEmpty() && !etPass.getText().toString().isEmpty()) {
            nextView.setTextColor(Color.parseColor("#FFFFFFFF"));
            addClickScale(nextView, 0.95f, 150);
        } else {
            nextView.setTextColor(Color.parseColor("#FFFFAD80"));
            addClickScale(nextView, 1f, 0);
        }
    }

    /**
     * setOnTouchListener replaces the previous listener, so each call here replaces the scaling
     * set by the last refresh instead of stacking.
     */
    private void addClickScale(View target, final float scale, final long duration) {
        if (target == null) return;

        target.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Example: with scale 0.95 and 150 ms, a press shrinks the button to 95% over
                    // 150 ms and release or cancel brings it back to 100%.
                    target.animate().scaleX(scale).scaleY(scale).setDuration(duration).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    target.animate().scaleX(1f).scaleY(1f).setDuration(duration).start();
                    break;
            }
            // Returning false leaves the event unconsumed, so the button's own click handling
            // still runs.
            return false;
        });
    }

    /**
     * Public entry point to nextView.stop(); does nothing if the button was never built.
     */
    public void stopButtonAnimation() {
        if (null != nextView) {
            nextView.stop();
        }
    }


    public void setOnPwdLoginListener(OnPwdLoginListener listener) {
        this.onPwdLoginListener = listener;
    }

    /**
     * Adds onNext to the base listener, which supplies the onToolbarClosed and toLogin calls used
     * above.
     */
    public interface OnPwdLoginListener extends FPBaseView.OnBaseViewListener {
        /**
         * Receives the account and password texts exactly as typed, after the consent and
         * fast-click checks pass.
         */
        void onNext(String account, String pwd);
    }
}
