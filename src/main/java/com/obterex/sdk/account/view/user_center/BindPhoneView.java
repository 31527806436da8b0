/*
 * Builds a fixed-size rounded card centred in this RelativeLayout. The card holds the toolbar,
 * tips, the country-code text beside the phone field, the code field with its get-code text, and
 * the action button, each placed by generated ids. pageType, one of the three TYPE_ constants,
 * picks the title, tips and button label, and whether the number is locked and the code picker
 * offered. The get-code text calls onGetCode and the button calls onNext, both with csc() and the
 * raw field texts. The page drives the countdown through startCountDown, refreshCountDownText and
 * stopCountDown, which remove and restore the get-code handler.
 */
package com.obterex.sdk.account.view.user_center;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunTvUtil;
import com.obterex.sdk.account.bean.FPConfig;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.account.view.login.CscListView;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.ShadowViewCard3;
import com.obterex.sdk.account.view.widget.ToolbarView;

import java.util.List;

/**
 * Phone bind page, the phone twin of BindEmailView: first bind, change an existing bind (the
 * bound number is shown and locked), and bind the new number. The country code is picked from
 * the config's list and sent without its "+".
 */
public class BindPhoneView extends RelativeLayout {

    /**
     * Page types. Any other value gives the switch title, no tips, the confirm-bind label and the
     * code picker turned on.
     */
    public static final int TYPE_BIND_ACTION = 1;
    public static final int TYPE_CHANGE_BIND_ACTION = 2;
    public static final int TYPE_NEW_BIND_ACTION = 3;
    FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT);
    private final int pageType;
    private OnViewListener listener;
    /**
     * Holds "+" and the code; csc() strips the "+" when the code is sent.
     */
    private TextView cscText;
    private EditText phoneEdit;
    private TextView sendCodeTxt;
    private ButtonView nextBtn;
    /**
     * Built on the first tap of the code text and reused afterwards.
     */
    private PopupWindow cscPopup;

    public BindPhoneView(Context context, int type, FPUser.BindInfo info) {
        super(context);
        // Set before the config check, so it is always set, even for an empty view.
        pageType = type;
        // With no config the view stays empty, as BindEmailView does.
        if (ConfigManager.getInstance().getConfig() == null) {
            // Every other field then stays null, which is why the public methods check for null
            // and do nothing.
            return;
        }
        initView(info);
    }

    private void initView(FPUser.BindInfo info) {
        FPConfig config = ConfigManager.getInstance().getConfig();
        RelativeLayout mainLayout = new RelativeLayout(getContext());
        // A fixed 640 by 473 card in the adapter's units, centred whatever the parent's size.
        LayoutParams mainParams = new LayoutParams(funSizeAdapter.realSize(640), funSizeAdapter.realSize(473));
        mainParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mainLayout, mainParams);

        GradientDrawable rootDrawable = new GradientDrawable();
        rootDrawable.setCornerRadius(funSizeAdapter.realSize(30));
        rootDrawable.setColor(Color.parseColor("#FFFFFFFF"));
        mainLayout.setBackground(rootDrawable);

        // Only TYPE_BIND_ACTION gets the bind title; every other type gets the switch title.
        String title = FunResUtil.getString(pageType == TYPE_BIND_ACTION ? "fp_account_uc__bind_phone" : "fp_account_uc__switch_bind_phone");
        ToolbarView toolbarView = new ToolbarView(getContext(), title, funSizeAdapter, false);
        toolbarView.setId(FunResUtil.generateViewId());
        toolbarView.setOnClosedListener(v -> {
            if (listener != null) {
                listener.onToolbarClosed();
            }
        });
        mainLayout.addView(toolbarView);

        TextView tipsTxt = new TextView(getContext());
        tipsTxt.setId(FunResUtil.generateViewId());
        LayoutParams tipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipParams.addRule(RelativeLayout.BELOW, toolbarView.getId());
        tipParams.setMarginStart(funSizeAdapter.realSize(40));
        // TYPE_BIND_ACTION and unknown types leave the tips text empty.
        if (pageType == TYPE_NEW_BIND_ACTION) {
            tipsTxt.setText(FunResUtil.getString("fp_account_uc__bind_phone_new_confirm"));
        } else if (pageType == TYPE_CHANGE_BIND_ACTION) {
            tipsTxt.setText(FunResUtil.getString("fp_account_uc__bind_phone_confirm"));
        }
        tipsTxt.setTextColor(Color.parseColor("#FF999999"));
        tipsTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(24));
        mainLayout.addView(tipsTxt, tipParams);

        // Country code card, then the phone card beside it.
        ShadowViewCard3 cscCard = new ShadowViewCard3(getContext());
        cscCard.setId(FunResUtil.generateViewId());
        LayoutParams cscCardParams = new LayoutParams(funSizeAdapter.realSize(140), funSizeAdapter.realSize(80));
        cscCardParams.addRule(RelativeLayout.BELOW, tipsTxt.getId());
        cscCardParams.setMarginStart(funSizeAdapter.realSize(40));
        cscCardParams.topMargin = funSizeAdapter.realSize(15);
        mainLayout.addView(cscCard, cscCardParams);

        cscText = new TextView(getContext());
        cscText.setGravity(Gravity.CENTER);
        cscText.setTextColor(Color.parseColor("#FF001111"));
        cscText.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(30));
        // Left-to-right, so the "+" stays to the left of the digits in a right-to-left locale.
        cscText.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        // For example, a defaultMobileCsc of 44 shows "+44", which csc() later sends as "44".
        cscText.setText("+" + config.defaultMobileCsc);
        cscCard.addView(cscText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ShadowViewCard3 phoneCard = new ShadowViewCard3(getContext());
        phoneCard.setId(FunResUtil.generateViewId());
        LayoutParams phoneCardParams = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80));
        // The phone card starts after the code card and shares its top, filling the rest of the
        // width less a 40-unit end margin.
        phoneCardParams.addRule(RelativeLayout.END_OF, cscCard.getId());
        phoneCardParams.addRule(RelativeLayout.ALIGN_TOP, cscCard.getId());
        phoneCardParams.setMarginStart(funSizeAdapter.realSize(20));
        phoneCardParams.setMarginEnd(funSizeAdapter.realSize(40));
        mainLayout.addView(phoneCard, phoneCardParams);

        phoneEdit = new EditText(getContext());
        phoneEdit.setBackground(null);
        phoneEdit.setSingleLine(true);
        phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(30));
        phoneEdit.setHint(FunResUtil.getString("fp_account_ui__please_input_phone_number"));
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneEdit.setTextColor(Color.parseColor("#FF001111"));
        phoneEdit.setHintTextColor(Color.parseColor("#FF999999"));
        LayoutParams editParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        editParams.setMargins(funSizeAdapter.realSize(20), 0, funSizeAdapter.realSize(20), 0);
        phoneCard.addView(phoneEdit, editParams);

        ShadowViewCard3 codeCard = new ShadowViewCard3(getContext());
        codeCard.setId(FunResUtil.generateViewId());
        LayoutParams codeCardParams = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80));
        codeCardParams.addRule(RelativeLayout.BELOW, cscCard.getId());
        codeCardParams.topMargin = funSizeAdapter.realSize(20);
        codeCardParams.setMarginStart(funSizeAdapter.realSize(40));
        codeCardParams.setMarginEnd(funSizeAdapter.realSize(40));
        mainLayout.addView(codeCard, codeCardParams);

        EditText codeEdit = new EditText(getContext());
        codeEdit.setId(FunResUtil.generateViewId());
        codeEdit.setBackground(null);
        codeEdit.setSingleLine(true);
        codeEdit.setPadding(funSizeAdapter.realSize(20), 0, funSizeAdapter.realSize(20), 0);
        codeEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(30));
        codeEdit.setHint(FunResUtil.getString("fp_account_ui__input_verify_code"));
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The filter caps the code at six characters. Shorter codes are not refused here, and
        // onNext gets whatever was typed.
        codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        codeEdit.setTextColor(Color.parseColor("#FF001111"));
        codeEdit.setHintTextColor(Color.parseColor("#FF999999"));
        // A fixed 330-unit width; the get-code text is placed END_OF this field by its id.
        codeCard.addView(codeEdit, new LayoutParams(funSizeAdapter.realSize(330), LayoutParams.MATCH_PARENT));

        sendCodeTxt = new TextView(getContext());
        sendCodeTxt.setTextColor(Color.parseColor("#FFFE6917"));
        sendCodeTxt.setGravity(Gravity.CENTER);
        LayoutParams getCodeParams = new LayoutParams(funSizeAdapter.realSize(160), funSizeAdapter.realSize(80));
        getCodeParams.addRule(RelativeLayout.END_OF, codeEdit.getId());
        getCodeParams.setMarginStart(funSizeAdapter.realSize(40));
        codeCard.addView(sendCodeTxt, getCodeParams);
        // The label is fitted to the 160 by 80 box from getCodeParams; refreshCountDownText later
        // reuses that box.
        FunTvUtil.autoFitMoreLine(sendCodeTxt, FunResUtil.getString("fp_account_ui__get_code"), getCodeParams.width, getCodeParams.height);

        nextBtn = new ButtonView(getContext(), FunResUtil.getString("fp_account_ui__confirm_bind"), funSizeAdapter);
        nextBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(32));
        nextBtn.setTextColor(Color.parseColor("#FFFFFFFF"));
        LayoutParams nextBtnParams = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80));
        nextBtnParams.addRule(RelativeLayout.BELOW, codeCard.getId());
        nextBtnParams.setMarginStart(funSizeAdapter.realSize(40));
        nextBtnParams.setMarginEnd(funSizeAdapter.realSize(40));
        nextBtnParams.topMargin = funSizeAdapter.realSize(40);
        mainLayout.addView(nextBtn, nextBtnParams);

        if (pageType == TYPE_CHANGE_BIND_ACTION) {
            // The bound number is shown and cannot be edited; its code goes to the bound phone.
            phoneEdit.setText(info.displayName);
            phoneEdit.setEnabled(false);
            // The hidden text still holds the default "+code", so csc() sends the config's default
            // code with the locked number.
            cscText.setVisibility(INVISIBLE);
            nextBtn.setText(FunResUtil.getString("fp_account_ui__next_step"));
        } else if (pageType == TYPE_NEW_BIND_ACTION) {
            nextBtn.setText(FunResUtil.getString("fp_account_ui__confirm"));
        }
        // The change page offers no picker, since its number is fixed.
        if (pageType != TYPE_CHANGE_BIND_ACTION) {
            cscText.setOnClickListener(v -> showCscPop(v, config.getCscList()));
        }

        // No checks are made here: onNext gets pageType, csc() and the raw texts. The button is
        // stopped only through stopButtonAnimation.
        nextBtn.setOnButtonClickListener(view -> {
            if (listener != null) {
                listener.onNext(pageType, csc(), phoneEdit.getText().toString(), codeEdit.getText().toString());
            }
        });
        sendCodeTxt.setOnClickListener(view -> {
            // A tap is dropped when FPClickUtils.isFastClick() returns true; the handler that
            // stopCountDown sets back calls requestCode without this check.
            if (FPClickUtils.isFastClick()) {
                return;
            }
            requestCode();
        });
    }

    private void requestCode() {
        if (listener != null) {
            // The phone is the field's raw text; on the change page it is the bound displayName.
            listener.onGetCode(pageType, csc(), phoneEdit.getText().toString());
        }
    }

    /** The picked country code without its "+". */
    private String csc() {
        // Every "+" is removed, so "+44" gives "44".
        return cscText.getText().toString().replace("+", "");
    }

    /**
     * List positions index the config's list, so the list shows it in the same order.
     */
    private void showCscPop(View anchor, List<FPConfig.CscCountry> countries) {
        // A null or empty list opens nothing.
        if (countries == null || countries.isEmpty()) {
            return;
        }
        // The list passed on the first tap is the one kept, since the popup and its list are built
        // only once.
        if (cscPopup == null) {
            CscListView listView = new CscListView(getContext());
            listView.setData(countries);
            cscPopup = new PopupWindow(listView, funSizeAdapter.realSize(300), funSizeAdapter.realSize(400));
            cscPopup.setFocusable(true);
            listView.setOnItemClickListener((parent, view, position, id) -> {
                // Positions index countries because CscListView keeps their order; tapping row 2
                // sets "+" plus the csc of countries.get(2).
                cscText.setText("+" + countries.get(position).csc);
                cscPopup.dismiss();
            });
        }
        // Drops down 5 units below the code text.
        cscPopup.showAsDropDown(anchor, 0, funSizeAdapter.realSize(5));
    }

    /** Removes the get-code handler while the countdown runs. */
    public void startCountDown() {
        if (sendCodeTxt != null) {
            // With no handler, the get-code text ignores taps and keeps whatever text the page
            // last set.
            sendCodeTxt.setOnClickListener(null);
        }
    }

    /** Restores the get-code label and handler. */
    public void stopCountDown() {
        if (sendCodeTxt != null) {
            // Resets the label first, so the last countdown text does not stay.
            refreshCountDownText(FunResUtil.getString("fp_account_ui__get_code"));
            sendCodeTxt.setOnClickListener(view -> requestCode());
        }
    }

    /** Shows the caller's text, for example the countdown, in the get-code box. */
    public void refreshCountDownText(String text) {
        if (sendCodeTxt != null) {
            // Reuses the 160 by 80 box set in initView.
            FunTvUtil.autoFitMoreLine(sendCodeTxt, text, sendCodeTxt.getLayoutParams().width, sendCodeTxt.getLayoutParams().height);
        }
    }

    public void stopButtonAnimation() {
        if (nextBtn != null) {
            // nextBtn is null when the view was built without a config.
            nextBtn.stop();
        }
    }

    public void setOnViewListener(OnViewListener listener) {
        this.listener = listener;
    }

    /**
     * onGetCode and onNext get the raw field text plus pageType; countryCode has no "+".
     */
    public interface OnViewListener extends OnToolbarListener {
        /**
         * Both methods get pageType, so one listener can serve all three pages; the phone and code
         * are not trimmed or checked here.
         */
        void onGetCode(int type, String countryCode, String phone);

        void onNext(int type, String countryCode, String phone, String code);
    }
}
