/*
 * Builds a vertical white panel: toolbar, a tips text that fills the free height, then cancel
 * above confirm, with both rows sized by buttonParams. The name is read once from fpUser. Cancel,
 * confirm and toolbar close go to the one listener set by setOnViewListener; with none set, taps
 * do nothing.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.ToolbarView;

/**
 * Asks whether to switch to the signed-in account, which already has game data: its name, then
 * cancel and confirm.
 */
public class SwitchAccountConfirmView extends LinearLayout {

    private final FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT);
    /**
     * Null until setOnViewListener is called; each tap handler checks it.
     */
    private OnViewListener listener;

    public SwitchAccountConfirmView(Context context, FPUser fpUser) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor(Constant.color.COLOR_WHITE));

        ToolbarView toolbarView = new ToolbarView(context, FunResUtil.getString("fp_account_ui__switch_account"), funSizeAdapter, false);
        toolbarView.setOnClosedListener(v -> {
            if (listener != null) {
                listener.onToolbarClosed();
            }
        });
        addView(toolbarView);

        // A null user or display name gives "", so the format never receives null.
        String name = fpUser != null && fpUser.userDisplayName != null ? fpUser.userDisplayName : "";
        TextView tips = new TextView(context);
        tips.setText(String.format(FunResUtil.getString("fp_account_uc__switch_confirm_tips"), name));
        tips.setTextColor(Color.parseColor(Constant.color.COLOR_TEXT_DESC));
        tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(28));
        tips.setGravity(Gravity.CENTER);
        // Height 0 with weight 1 gives the tips all the leftover height, which keeps the two
        // buttons at the bottom.
        LayoutParams tipsParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        tipsParams.setMargins(funSizeAdapter.realSize(40), 0, funSizeAdapter.realSize(40), 0);
        addView(tips, tipsParams);

        // Unlike confirm, cancel is a plain TextView, but it shares the same row size.
        TextView cancel = new TextView(context);
        cancel.setText(FunResUtil.getString("fp_account_ui__social_bind_cancel"));
        cancel.setTextColor(Color.parseColor(Constant.color.COLOR_MORE_GREY));
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(30));
        cancel.setGravity(Gravity.CENTER);
        cancel.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
        addView(cancel, buttonParams());

        ButtonView confirm = new ButtonView(context, FunResUtil.getString("fp_account_ui__confirm"), funSizeAdapter);
        confirm.setTextColor(Color.parseColor(Constant.color.COLOR_WHITE));
        confirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(32));
        confirm.setOnButtonClickListener(v -> {
            if (listener != null) {
                listener.onConfirm();
            }
        });
        LayoutParams confirmParams = buttonParams();
        // Only the last row gets the 40-unit bottom gap; both rows have a 20-unit top gap.
        confirmParams.bottomMargin = funSizeAdapter.realSize(40);
        addView(confirm, confirmParams);
    }

    /**
     * Returns a new object on each call, so setting confirm's bottom margin does not also change
     * cancel's.
     */
    private LayoutParams buttonParams() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80));
        params.setMargins(funSizeAdapter.realSize(40), funSizeAdapter.realSize(20), funSizeAdapter.realSize(40), 0);
        return params;
    }

    public void setOnViewListener(OnViewListener listener) {
        this.listener = listener;
    }

    public interface OnViewListener extends OnToolbarListener {
        /**
         * onCancel and onConfirm come from the two buttons; onToolbarClosed, from
         * OnToolbarListener, comes from the close.
         */
        void onCancel();

        void onConfirm();
    }
}
