/*
 * Provides a rounded white RelativeLayout for use as a panel background. It also has helpers that
 * build a styled single-line input and run a 60-second send-code countdown on a TextView.
 * startCountDownTimer reports through OnCountDownLister when counting begins and ends.
 * refreshCountDownText shows either the remaining seconds in grey or the underlined send label in
 * orange.
 */
package com.obterex.sdk.account.presenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.view.Constant;

public class FPCommView extends RelativeLayout {

    public FPCommView(Context context) {
        super(context);
        initView();
    }

    private void initView(){
        GradientDrawable backgroundColor = new GradientDrawable();
        backgroundColor.setShape(GradientDrawable.RECTANGLE);
        // The corner radius and the stroke width are both 30 design units scaled from
        // Constant.size, and the white stroke matches the fill color.
        backgroundColor.setCornerRadius(FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT).realSize(30));
        backgroundColor.setColor(Color.WHITE);
        backgroundColor.setStroke(FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT).realSize(30),Color.WHITE);
        setBackground(backgroundColor);
    }

    public EditText createInput(Context context, int inputType, String hintText) {
        GradientDrawable backGroundColor = new GradientDrawable();
        backGroundColor.setShape(GradientDrawable.RECTANGLE);
        backGroundColor.setColor(Color.parseColor("#FFFFFFFF"));
        EditText input = new EditText(context);
        // Each input gets a generated id, with start padding of 30 and end padding of 80 design
        // units; the keyboard shows a Done action and does not go full screen.
        input.setId(FunResUtil.generateViewId());
        input.setSingleLine();
        input.setBackground(backGroundColor);
        input.setHintTextColor(Color.parseColor("#FF999999"));
        input.setPaddingRelative(FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT).realSize(30), 0,
                FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT).realSize(80), 0);
        input.setTextColor(Color.parseColor("#FF001111"));
        input.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        input.setHint(hintText);
        input.setInputType(inputType);
        input.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        input.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        return input;
    }

    public void startCountDownTimer(OnCountDownLister listener, TextView tvSendCode) {
        int allTime = 60 * 1000;
        // The listener receives false and no timer when counting starts, and true with the
        // finished timer in onFinish. The timer is not stored here, so that callback is the
        // caller's only handle to it.
        listener.setCountDown(false, null);
        CountDownTimer countDownTimer = new CountDownTimer(allTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // For example, 12 800 ms left shows "12" followed by the seconds unit.
                long second = millisUntilFinished / 1000;
                if (tvSendCode != null) {
                    refreshCountDownText(second + FunResUtil.getString("fp_account_ui__unit_second"),tvSendCode);
                }
            }

            @Override
            public void onFinish() {
                listener.setCountDown(true, this);
                refreshCountDownText(FunResUtil.getString("fp_account_ui__send"),tvSendCode);
            }
        };
        countDownTimer.start();
    }

    /**
     * 通用刷新倒计时时间
     * @param countDownText 剩余时间
     * @param tvSendCode    发送验证码按钮
     */
    public void refreshCountDownText(String countDownText, TextView tvSendCode) {
        if (tvSendCode != null) {
            // The send label is recognized by comparing with the same localized string that
            // onFinish passes, so any other text is styled as a countdown.
            if (countDownText.equals(FunResUtil.getString("fp_account_ui__send"))) {
                tvSendCode.setTextColor(Color.parseColor("#FFFE6918"));
                tvSendCode.setText(Html.fromHtml("<u>" + countDownText + "</u>"));
            } else {
                tvSendCode.setText(countDownText);
                tvSendCode.setTextColor(Color.parseColor("#FF999999"));
            }
        }
    }

    /**
     * Reports countdown state: isCounted is false when counting starts and true, together with the
     * timer, when it finishes.
     */
    public interface OnCountDownLister {
        void setCountDown(boolean isCounted, CountDownTimer countDownTimer);
    }
}
