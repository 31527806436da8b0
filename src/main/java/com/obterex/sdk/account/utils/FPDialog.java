/*
 * Builds the dialog's view tree in code when it is constructed. The constructor fixes the design
 * size, ids, back handling and text direction, then initView lays out the card and createButton
 * styles each button. Every size is in design pixels passed through realSize or realSizeF.
 * showView here and in FP2ButtonDialog builds it on the UI thread and hands it to FunViewManager,
 * and closeCurrentView removes it.
 */
package com.obterex.sdk.account.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.view.Constant;

/**
 * A message in a white card over a dimmed page, in the "fp-user-center" group. With no confirm
 * action it has one confirm button that only closes it; with one it also has a cancel button, and
 * confirm runs the action before closing (see FP2ButtonDialog). Back closes it.
 */
public class FPDialog extends FunViewGroup<FPDialog> {

    protected FPDialog(Context context, String viewId, String message, Runnable onConfirm) {
        super(context);
        // Set before initView, since every size built there is given in design pixels of this
        // Constant.size page through realSize.
        super.setAxureSize(Constant.size.WIDTH, Constant.size.HEIGHT);
        // The group is shared by the account pages; the view id tells this one-button dialog
        // ("fp-dialog") from a subclass such as "fp-2button-dialog".
        setGroupAndViewId("fp-user-center", viewId);
        setCancelable(true);
        // Right-to-left languages mirror the row, so the cancel button, added first, sits at the
        // start edge: left in LTR, right in RTL.
        setLayoutDirection(FunLanguageUtils.isLTR() ? View.LAYOUT_DIRECTION_LTR : View.LAYOUT_DIRECTION_RTL);
        initView(message, onConfirm);
    }

    /**
     * Shows the message with one confirm button, on the UI thread.
     */
    public static void showView(String message) {
        // A null action is what gives the single-button form.
        ThreadUtil.runOnUI(() -> FunViewManager.showView(new FPDialog(FunSdk.getActivity(), "fp-dialog", message, null)));
    }

    private void initView(String message, Runnable onConfirm) {
        // ARGB: alpha 0x88 over black, so the page below shows through about half dimmed.
        setBackgroundColor(Color.parseColor("#88000000"));
        // Taps on the dim area are taken here, so the page below does not get them.
        setClickable(true);

        LinearLayout card = new LinearLayout(getContext());
        card.setOrientation(LinearLayout.VERTICAL);
        // 40 design pixels on the top and sides, 30 at the bottom, since the button row already
        // has its own 40 top margin.
        card.setPadding(realSize(40), realSize(40), realSize(40), realSize(30));
        GradientDrawable cardBackground = new GradientDrawable();
        cardBackground.setCornerRadius(realSize(30));
        cardBackground.setColor(Color.parseColor(Constant.color.COLOR_WHITE));
        card.setBackground(cardBackground);
        // Fixed 600 design pixels wide, as tall as its content, centred in the dim layer.
        RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(realSize(600), LayoutParams.WRAP_CONTENT);
        cardParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(card, cardParams);

        TextView messageView = new TextView(getContext());
        messageView.setText(message);
        messageView.setTextColor(Color.parseColor(Constant.color.COLOR_TEXT_DESC));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(28));
        card.addView(messageView);

        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // The row spans the card's inner width at 80 design pixels tall.
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, realSize(80));
        buttonsParams.topMargin = realSize(40);
        card.addView(buttons, buttonsParams);

        // Only the two-button form gets a cancel button, and it closes without running the action.
        if (onConfirm != null) {
            TextView cancel = createButton(FunResUtil.getString("fp_account_ui__social_bind_cancel"), false);
            cancel.setOnClickListener(v -> closeCurrentView());
            // Width 0 with weight 1: two buttons split the row equally, and a lone confirm fills
            // it.
            LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            cancelParams.setMarginEnd(realSize(20));
            buttons.addView(cancel, cancelParams);
        }
        // The main, filled style marks confirm in both forms.
        TextView confirm = createButton(FunResUtil.getString("fp_account_ui__confirm"), true);
        // The action runs first, then the dialog closes.
        confirm.setOnClickListener(v -> {
            if (onConfirm != null) {
                onConfirm.run();
            }
            closeCurrentView();
        });
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * The main button is filled orange with white text, the other outlined with orange text.
     */
    private TextView createButton(String text, boolean main) {
        // Text size uses the pixel unit, so the system font scale does not change it; 28 design
        // pixels keeps it in step with the message.
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(28));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(realSize(15));
        if (main) {
            button.setTextColor(Color.parseColor(Constant.color.COLOR_WHITE));
            button.setTypeface(Typeface.DEFAULT_BOLD);
            background.setColor(Color.parseColor(Constant.color.COLOR_ORANGE));
        } else {
            button.setTextColor(Color.parseColor(Constant.color.COLOR_ORANGE));
            background.setColor(Color.parseColor(Constant.color.COLOR_WHITE));
            // The outline is 2 design pixels wide.
            background.setStroke(realSize(2), Color.parseColor(Constant.color.COLOR_BIND_LINE));
        }
        button.setBackground(background);
        return button;
    }
}
