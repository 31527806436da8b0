/*
 * Lays out the form in this RelativeLayout-based FPCommView from top to bottom, with each view
 * placed BELOW the one before it by a generated id: toolbar, title, content, the code card holding
 * the field, a divider and the countdown text, then the login button. Taps go to the listener set
 * by setOnViewListener: close, back, the countdown text, and the button with the typed code once
 * the code passes a length check. The view keeps no timer; the page calls refreshCountDownText
 * with each new text.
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
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.presenter.FPCommView;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.ShadowViewCard3;
import com.obterex.sdk.account.view.widget.ToolbarViewNew;

/**
 * The verification-code form: the address the code was sent to, the six-digit code with the
 * resend countdown beside it, and the login button. The form is the same for email and phone
 * (loginType). The page owns the countdown and the requests.
 */
public class InputCodeView extends FPCommView {
    private final FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT);
    /**
     * Created in init, which the constructor runs, so refreshCountDownText may be called at any
     * time after construction.
     */
    private TextView tvTime;
    /**
     * Null until setOnViewListener is called; every forward checks it, so earlier taps reach no
     * one.
     */
    private OnViewListener onViewListener;

    public InputCodeView(Context context, ConstantInternal.LoginType loginType, String content) {
        super(context);
        init(context, content);
    }

    private void init(Context context, String content) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ToolbarViewNew toolbarView = new ToolbarViewNew(context, funSizeAdapter, true);
        // Each view that another view is placed BELOW gets a generated id, so the BELOW rule has a
        // view to refer to.
        toolbarView.setId(FunResUtil.generateViewId());
        toolbarView.setOnClosedListener(v -> {
            if (onViewListener != null) {
                onViewListener.onToolbarClosed();
            }
        });
        // Back is reported through its own callback, onBack, separate from close.
        toolbarView.setOnBackListener(v -> {
            if (onViewListener != null) {
                onViewListener.onBack();
            }
        });
        addView(toolbarView);

        TextView tvTitle = new TextView(context);
        tvTitle.setId(FunResUtil.generateViewId());
        tvTitle.setText(FunResUtil.getString("fp_account_ui__input_verify_code"));
        tvTitle.setTextColor(Color.parseColor(Constant.color.COLOR_TEXT_CODE_TITLE));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(32));
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.BELOW, toolbarView.getId());
        titleParams.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(20), funSizeAdapter.realSize(60), 0);
        addView(tvTitle, titleParams);

        TextView tvContent = new TextView(context);
        tvContent.setId(FunResUtil.generateViewId());
        // The content is shown exactly as given.
        tvContent.setText(content);
        tvContent.setTextColor(Color.parseColor(Constant.color.COLOR_HINT));
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(26));
        LayoutParams contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contentParams.addRule(RelativeLayout.BELOW, tvTitle.getId());
        contentParams.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(10), funSizeAdapter.realSize(60), 0);
        addView(tvContent, contentParams);

        ShadowViewCard3 codeCard = new ShadowViewCard3(context);
        codeCard.setId(FunResUtil.generateViewId());
        LayoutParams cardParams = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80));
        cardParams.addRule(RelativeLayout.BELOW, tvContent.getId());
        cardParams.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(30), funSizeAdapter.realSize(60), 0);
        addView(codeCard, cardParams);

        LinearLayout codeLayout = new LinearLayout(context);
        codeLayout.setOrientation(LinearLayout.HORIZONTAL);
        codeLayout.setGravity(Gravity.CENTER_VERTICAL);
        codeCard.addView(codeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The hint reuses the title's verify-code string.
        EditText etCode = createInput(context, InputType.TYPE_CLASS_NUMBER, FunResUtil.getString("fp_account_ui__input_verify_code"));
        // Width 0 with weight 1 gives the field all the row width left after the 1-unit divider
        // and the countdown text.
        codeLayout.addView(etCode, new LinearLayout.LayoutParams(0, funSizeAdapter.realSize(80), 1));

        View line = new View(context);
        line.setBackgroundColor(Color.parseColor(Constant.color.COLOR_LINE));
        codeLayout.addView(line, new LinearLayout.LayoutParams(funSizeAdapter.realSize(1), funSizeAdapter.realSize(50)));

        tvTime = new TextView(context);
        tvTime.setGravity(Gravity.CENTER);
        tvTime.setPadding(funSizeAdapter.realSize(20), 0, funSizeAdapter.realSize(20), 0);
        // The first text is the send label, shown before any countdown.
        refreshCountDownText(FunResUtil.getString("fp_account_ui__send"));
        // Every tap is forwarded, even while a countdown is shown; any blocking is up to the
        // listener.
        tvTime.setOnClickListener(v -> {
            if (onViewListener != null) {
                onViewListener.onTimeViewClick();
            }
        });
        codeLayout.addView(tvTime, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

        ButtonView nextView = new ButtonView(context, FunResUtil.getString("fp_account_ui__login"), funSizeAdapter);
        nextView.setId(FunResUtil.generateViewId());
        LayoutParams nextParams = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80));
        nextParams.addRule(RelativeLayout.BELOW, codeCard.getId());
        nextParams.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(40), funSizeAdapter.realSize(60), 0);
        addView(nextView, nextParams);
        // Only a six-digit code is sent; the button stops 2000 ms after a submit whatever the
        // outcome, as on the login pages.
        nextView.setOnButtonClickListener(v -> {
            // Only the length is checked. "12345" or "1234567" stops the button and shows the
            // verify-code prompt without calling onNext, while "123456" is sent.
            if (etCode.length() != 6) {
                nextView.stop();
                FPToast.show(FunResUtil.getString("fp_account_ui__input_verify_code"), false);
                return;
            }
            if (onViewListener != null) {
                onViewListener.onNext(etCode.getText().toString());
            }
            // The stop is posted after onNext returns and runs even when no listener is set.
            postDelayed(nextView::stop, 2000);
        });
    }

    /**
     * Shows the countdown text, or the send text once it has run out.
     */
    public void refreshCountDownText(String text) {
        // Hands tvTime to FPCommView's two-argument refreshCountDownText.
        refreshCountDownText(text, tvTime);
    }

    public void setOnViewListener(OnViewListener onViewListener) {
        this.onViewListener = onViewListener;
    }

    /**
     * onNext submits the code, onTimeViewClick asks for a new one, onBack goes back one page.
     */
    public interface OnViewListener extends OnToolbarListener {
        void onNext(String code);

        void onTimeViewClick();

        void onBack();
    }
}
