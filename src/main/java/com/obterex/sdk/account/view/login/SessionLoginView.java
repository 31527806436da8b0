/*
 * Chooses the login way once, in the constructor, and builds either a password field for the
 * account way or a code field with a get-code text for other ways. The shown name, the login
 * checks, the get-code request and the switch icons in the ThirdView row below the button all
 * depend on that one way. The page reports back through startCountDown and stopCountDown, which
 * flip the isCountDown gate on get-code taps, through refreshCountDownText for the label, and
 * through stopButtonAnimation.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.bean.FPLoginInfo;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.ConstantInternal.LoginType;
import com.obterex.sdk.account.presenter.FPBaseView;
import com.obterex.sdk.account.presenter.FPCommView;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.account.view.widget.ShadowViewCard3;
import com.obterex.sdk.account.view.widget.ToolbarViewNew;

/**
 * Logs a known account (fp_uid) in again with one of its bound ways: a password for the account
 * way, otherwise a code sent to the bound email or phone, whose masked name is shown. The way is
 * loginInfo.defaultBindType; the icons below switch to another bound way. The form is the same
 * for both of the page's types (fromType). The page owns the requests and the countdown.
 */
public class SessionLoginView extends FPCommView {
    private final FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT);
    /**
     * Fixed at construction; a switch icon only reports toLogin(type) and does not change this
     * view.
     */
    private final LoginType loginType;
    /**
     * Never null, because a null argument is replaced by an empty FPLoginInfo.
     */
    private final FPLoginInfo loginInfo;
    /**
     * Stays null for the account way, where no get-code text is built.
     */
    private TextView tvGetCode;
    private ButtonView nextView;
    /**
     * True between startCountDown and stopCountDown; only the get-code handler reads it.
     */
    private boolean isCountDown = false;
    private OnPwdLoginListener onPwdLoginListener;

    public SessionLoginView(Context context, int fromType, FPLoginInfo loginInfo) {
        super(context);
        this.loginInfo = loginInfo != null ? loginInfo : new FPLoginInfo();
        // For example, a defaultBindType of PHONE keeps PHONE, while null falls back to EMAIL, so
        // the code form is the default.
        this.loginType = this.loginInfo.defaultBindType != null
                ? this.loginInfo.defaultBindType : LoginType.KEY_LOGIN_TYPE_EMAIL;
        init(context);
    }

    private void init(Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ToolbarViewNew toolbarView = new ToolbarViewNew(context, funSizeAdapter, false);
        toolbarView.setId(FunResUtil.generateViewId());
        toolbarView.setOnClosedListener(v -> {
            if (onPwdLoginListener != null) {
                onPwdLoginListener.onToolbarClosed();
            }
        });
        addView(toolbarView);

        TextView tvAccount = new TextView(context);
        tvAccount.setId(FunResUtil.generateViewId());
        tvAccount.setTextColor(Color.parseColor(Constant.color.COLOR_TEXT_DESC));
        tvAccount.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(28));
        // Enum constants are compared by identity. If several entries share the way, the last
        // one's displayName is shown; if none matches, the text stays empty.
        for (FPUser.BindInfo info : loginInfo.bindInfo) {
            if (info.bindType == loginType) {
                tvAccount.setText(info.displayName);
            }
        }
        LayoutParams accountParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        accountParams.addRule(RelativeLayout.BELOW, toolbarView.getId());
        accountParams.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(20), funSizeAdapter.realSize(60), 0);
        addView(tvAccount, accountParams);

        // Only the account way uses a password; email, phone and any other default way get the
        // code form.
        boolean isPassword = loginType == LoginType.KEY_LOGIN_TYPE_ACCOUNT;
        ShadowViewCard3 inputCard = new ShadowViewCard3(context);
        inputCard.setId(FunResUtil.generateViewId());
        LayoutParams cardParams = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80));
        cardParams.addRule(RelativeLayout.BELOW, tvAccount.getId());
        cardParams.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(20), funSizeAdapter.realSize(60), 0);
        addView(inputCard, cardParams);

        LinearLayout inputLayout = new LinearLayout(context);
        inputLayout.setOrientation(LinearLayout.HORIZONTAL);
        inputLayout.setGravity(Gravity.CENTER_VERTICAL);
        inputCard.addView(inputLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The password variation masks the typed text, and the code form gets a number keyboard.
        EditText etInput = isPassword
                ? createInput(context, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                FunResUtil.getString("fp_account_ui__input_pwd_hint"))
                : createInput(context, InputType.TYPE_CLASS_NUMBER, FunResUtil.getString("fp_account_ui__input_verify_code"));
        inputLayout.addView(etInput, new LinearLayout.LayoutParams(0, funSizeAdapter.realSize(80), 1));

        // The divider and the get-code text exist only for the code form.
        if (!isPassword) {
            View line = new View(context);
            line.setBackgroundColor(Color.parseColor(Constant.color.COLOR_LINE));
            inputLayout.addView(line, new LinearLayout.LayoutParams(funSizeAdapter.realSize(1), funSizeAdapter.realSize(50)));

            tvGetCode = new TextView(context);
            tvGetCode.setGravity(Gravity.CENTER);
            tvGetCode.setPadding(funSizeAdapter.realSize(20), 0, funSizeAdapter.realSize(20), 0);
            tvGetCode.setText(FunResUtil.getString("fp_account_ui__get_code"));
            tvGetCode.setTextColor(Color.parseColor(Constant.color.COLOR_ORANGE));
            // No new code is asked for while a countdown runs.
            tvGetCode.setOnClickListener(v -> {
                if (!isCountDown && onPwdLoginListener != null) {
                    // The page is asked for a code to the way's bound address; this view neither
                    // sends a request nor starts the countdown itself.
                    onPwdLoginListener.onGetCode(loginType, "");
                }
            });
            inputLayout.addView(tvGetCode, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        nextView = new ButtonView(context, FunResUtil.getString("fp_account_ui__login"), funSizeAdapter);
        nextView.setId(FunResUtil.generateViewId());
        LayoutParams nextParams = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80));
        nextParams.addRule(RelativeLayout.BELOW, inputCard.getId());
        nextParams.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(40), funSizeAdapter.realSize(60), 0);
        addView(nextView, nextParams);
        // An empty field or a code that is not six digits is refused here; the page stops the
        // button when the login fails.
        nextView.setOnButtonClickListener(v -> {
            // For example, with a password, "" gives the empty toast and "abc" is sent. With a
            // code, "12345" gives the verify-code toast and "123456" is sent.
            String input = etInput.getText().toString();
            if (input.isEmpty()) {
                nextView.stop();
                FPToast.show(FunResUtil.getString("fp_account_ui__input_empty_tips"), false);
                return;
            }
            if (!isPassword && input.length() != 6) {
                nextView.stop();
                FPToast.show(FunResUtil.getString("fp_account_ui__input_verify_code"), false);
                return;
            }
            // Nothing here stops the button after a send, unlike InputCodeView; it stops only
            // through stopButtonAnimation.
            if (onPwdLoginListener != null) {
                onPwdLoginListener.onNext(loginType, input);
            }
        });

        ThirdView thirdView = new ThirdView();
        // The icon row is placed below the login button.
        thirdView.createView(context, this, nextView.getId());
        for (FPUser.BindInfo info : loginInfo.bindInfo) {
            LoginType type = info.bindType;
            // For example, with way PHONE and bound EMAIL, PHONE and ACCOUNT, icons are added for
            // EMAIL and ACCOUNT. The current way and other types get no icon, and a type listed
            // twice gets two icons.
            if (type != loginType && (type == LoginType.KEY_LOGIN_TYPE_EMAIL
                    || type == LoginType.KEY_LOGIN_TYPE_PHONE || type == LoginType.KEY_LOGIN_TYPE_ACCOUNT)) {
                // type.icon is the image path loaded into the icon, and each lambda keeps its own
                // type.
                thirdView.addThird(type.icon, Gravity.CENTER, v -> {
                    if (onPwdLoginListener != null) {
                        onPwdLoginListener.toLogin(type);
                    }
                });
            }
        }
    }

    public void stopButtonAnimation() {
        if (nextView != null) {
            nextView.stop();
        }
    }

    /**
     * For the account way, tvGetCode is null and is passed on as null.
     */
    public void refreshCountDownText(String text) {
        refreshCountDownText(text, tvGetCode);
    }

    /**
     * The page's countdown runs: the get-code text takes no taps.
     */
    public void startCountDown() {
        isCountDown = true;
    }

    /**
     * Only the flag is cleared; putting back the get-code label is left to refreshCountDownText.
     */
    public void stopCountDown() {
        isCountDown = false;
    }

    public void setOnPwdLoginListener(OnPwdLoginListener onPwdLoginListener) {
        this.onPwdLoginListener = onPwdLoginListener;
    }

    /**
     * onNext submits the password or code of the way, onGetCode asks for a code to that way's
     * bound address (the second value is not known here and is empty), toLogin switches way.
     */
    public interface OnPwdLoginListener extends FPBaseView.OnBaseViewListener {
        /**
         * onToolbarClosed and toLogin, called above, come from FPBaseView.OnBaseViewListener; the
         * code argument is the typed password or code.
         */
        void onNext(LoginType loginType, String code);

        void onGetCode(LoginType loginType, String phoneNumber);
    }
}
