/*
 * Builds the confirmation dialog with a title, a body with two tappable links, and a two-button
 * bar, all inside a centred card over a translucent backdrop. initView creates the whole view tree
 * and keeps the two buttons in fields. The listener setters later attach click handlers to those
 * stored buttons, so they need initView to have run first. Confirming runs the caller's listener
 * and closes the dialog. Cancelling runs the listener, closes the dialog, then finishes the app's
 * tasks and ends the process.
 */
package com.obterex.sdk.privacy.view;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.DensityUtil;
import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.sdk.privacy.FPPrivacy;
import com.obterex.sdk.privacy.listener.FPClickListener;

import java.util.List;

public class FPDialogViewImpl extends FPDialogView {

    /**
     * Both buttons are assigned only in initView and are kept so the listener setters can reach
     * them; until initView runs they are null.
     */
    private TextView tv_cancel;
    private TextView tv_confirm;

    /**
     * Takes its context from FunSdk.getActivity(), so that call must already return a live
     * activity when this constructor runs.
     */
    public FPDialogViewImpl() {
        this(FunSdk.getActivity());
    }

    public FPDialogViewImpl(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        // The card is fixed at 300 by 200 in the units DensityUtil.dip2px converts from; the
        // content area and button bar below share this height.
        int parent_width = DensityUtil.dip2px(getContext(), 300);
        int parent_height = DensityUtil.dip2px(getContext(), 200);

        // The root view paints the backdrop behind the card, filling whatever area the root
        // covers.
        setBackgroundColor(Color.parseColor("#50000000"));

        int id_rel_parent = FunResUtil.generateViewId();
        int id_tv_title = FunResUtil.generateViewId();

        RelativeLayout rel_parent = new RelativeLayout(getContext());
        rel_parent.setId(id_rel_parent);
        rel_parent.setId(id_tv_title);
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(DensityUtil.dip2px(getContext(), 2));
        gd.setColor(Color.parseColor("#F9F9F9"));
        rel_parent.setBackground(gd);
        rel_parent.setPadding(DensityUtil.dip2px(getContext(), 0), DensityUtil.dip2px(getContext(), 12), DensityUtil.dip2px(getContext(), 0), DensityUtil.dip2px(getContext(), 0));
        RelativeLayout.LayoutParams mRootParams = new RelativeLayout.LayoutParams(parent_width, parent_height);
        // CENTER_IN_PARENT keeps the card centred on the backdrop whatever the root's size.
        mRootParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(rel_parent, mRootParams);

        int title_text_color = Color.parseColor("#333333");

        TextView tv_title = new TextView(getContext());
        tv_title.setId(FunResUtil.generateViewId());
        tv_title.setIncludeFontPadding(false);
        tv_title.setSingleLine();
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tv_title.setTextColor(title_text_color);
        tv_title.setGravity(Gravity.CENTER);
        tv_title.getPaint().setFakeBoldText(true);
        RelativeLayout.LayoutParams tvTitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rel_parent.addView(tv_title, tvTitleParams);
        tv_title.setText(FunResUtil.getString("fp_privacy_policy__user_agreement_and_privacy_policy_tips"));

        View line_top = new View(getContext());
        line_top.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams lineTopParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 0.5f));
        lineTopParams.addRule(RelativeLayout.BELOW, tv_title.getId());
        // The 12 dp gap below the title mirrors the card's 12 dp top padding, so the title sits
        // between equal spaces.
        lineTopParams.topMargin = DensityUtil.dip2px(getContext(), 12);
        line_top.setBackgroundColor(Color.parseColor("#E1E1E1"));
        rel_parent.addView(line_top, lineTopParams);

        TextView tv_content = new TextView(getContext());
        tv_content.setId(FunResUtil.generateViewId());
        tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv_content.setTextColor(Color.rgb(102, 102, 102));
        tv_content.setLinkTextColor(Color.rgb(102, 142, 206));
        tv_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(getContext(), 14));
        tv_content.getPaint().setFakeBoldText(false);
        // With a transparent highlight, tapping a link leaves no coloured selection block behind.
        tv_content.setHighlightColor(Color.TRANSPARENT);
        // LinkMovementMethod is what routes taps to the ClickableSpan objects built below; without
        // it the links would draw but never fire.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        RelativeLayout.LayoutParams tvContentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        tvContentParams.addRule(RelativeLayout.BELOW, line_top.getId());
        // The 45 dp bottom margin equals the button bar's height, so the content stops at the bar
        // instead of running under it.
        tvContentParams.bottomMargin = DensityUtil.dip2px(getContext(), 45);
        tvContentParams.leftMargin = DensityUtil.dip2px(getContext(), 20);
        tvContentParams.rightMargin = DensityUtil.dip2px(getContext(), 20);
        tv_content.setPadding(0, DensityUtil.dip2px(getContext(), 15), 0, 0);
        rel_parent.addView(tv_content, tvContentParams);

        String content_string = FunResUtil.getString("fp_privacy_policy__tips_content_confirm");

        SpannableStringBuilder text = new SpannableStringBuilder();

        // The resource text must hold at least five '#'-separated parts: "A#B#C#D#E" gives grey A,
        // privacy link B, grey C, agreement link D, grey E. Fewer parts throw
        // ArrayIndexOutOfBoundsException, and because split drops trailing empty strings,
        // "A#B#C#D#" also yields only four and fails. Parts past the fifth are ignored.
        String[] infoArray = content_string.split("#");
        text.append(infoArray[0]);
        // Each span runs from the length before the append to the length after it;
        // EXCLUSIVE_EXCLUSIVE keeps later appends from widening an earlier span.
        text.setSpan(new ForegroundColorSpan(Color.rgb(153, 153, 153)), 0, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int start = text.length();
        text.append(infoArray[1]);
        // Overriding updateDrawState with only the colour change draws the link in the colour from
        // setLinkTextColor without the underline the default ClickableSpan adds.
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                FPPrivacy.openPrivacyPolicy();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
            }
        }, start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        start = text.length();
        text.append(infoArray[2]);
        text.setSpan(new ForegroundColorSpan(Color.rgb(153, 153, 153)), start, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        start = text.length();
        text.append(infoArray[3]);
        // Same styling as the first link, but tapping opens the user agreement instead.
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                FPPrivacy.openUserAgreement();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
            }
        }, start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        start = text.length();
        text.append(infoArray[4]);
        text.setSpan(new ForegroundColorSpan(Color.rgb(153, 153, 153)), start, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_content.setText(text);

        LinearLayout mLinearLayout = new LinearLayout(getContext());
        mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        mLinearLayout.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams mLinearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 45));
        // The bar is pinned to the card's bottom at 45 dp, the height reserved by the content's
        // bottom margin.
        mLinearParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rel_parent.addView(mLinearLayout, mLinearParams);

        tv_cancel = new TextView(getContext());
        tv_cancel.setId(FunResUtil.generateViewId());
        tv_cancel.setSingleLine();
        tv_cancel.setGravity(Gravity.CENTER);
        tv_cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(getContext(), 15));
        tv_cancel.setTextColor(Color.parseColor("#666666"));
        tv_cancel.setText(FunResUtil.getString("fp_privacy_policy__exit_game"));
        LinearLayout.LayoutParams tvCancelParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Cancel and confirm both carry weight 1, so they split the width left after the divider
        // into equal halves.
        tvCancelParams.weight = 1;
        mLinearLayout.addView(tv_cancel, tvCancelParams);

        View center_line = new View(getContext());
        RelativeLayout.LayoutParams centerLineParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(getContext(), 0.5f),
                RelativeLayout.LayoutParams.MATCH_PARENT);
        center_line.setBackgroundColor(Color.parseColor("#E1E1E1"));
        // The 6 dp top and bottom margins keep the vertical divider from touching the bar's edges.
        centerLineParams.setMargins(0, DensityUtil.dip2px(getContext(), 6), 0,
                DensityUtil.dip2px(getContext(), 6));
        mLinearLayout.addView(center_line, centerLineParams);

        tv_confirm = new TextView(getContext());
        tv_confirm.setSingleLine();
        tv_confirm.setGravity(Gravity.CENTER);
        tv_confirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(getContext(), 15));
        tv_confirm.setTextColor(Color.parseColor("#FF5A00"));
        tv_confirm.setText(FunResUtil.getString("fp_privacy_policy__agreed_and_continued"));
        LinearLayout.LayoutParams tvConfirmParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        tvConfirmParams.weight = 1;
        mLinearLayout.addView(tv_confirm, tvConfirmParams);

        View line_bottom = new View(getContext());
        RelativeLayout.LayoutParams lineBottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 0.5f));
        // ALIGN_TOP against the bar puts this hairline along the bar's top edge, separating the
        // buttons from the content.
        lineBottomParams.addRule(RelativeLayout.ALIGN_TOP, mLinearLayout.getId());
        line_bottom.setBackgroundColor(Color.parseColor("#E1E1E1"));
        rel_parent.addView(line_bottom, lineBottomParams);
    }

    /**
     * Call only after initView, since tv_confirm is null before it. The caller's listener runs
     * before the dialog closes, so it still sees the dialog attached.
     */
    @Override
    public void setOnConfirmClickListener(FPClickListener<FPDialogView> listener) {
        tv_confirm.setOnClickListener(v -> {
            listener.onClick(this, v);
            closeCurrentView();
        });
    }

    @Override
    public void setOnCancelClickListener(FPClickListener<FPDialogView> listener) {
        // Order on cancel: the caller's listener, then closing the dialog, then exitApp. Anything
        // the listener starts that outlives this call may never finish, because the process is
        // torn down right after.
        tv_cancel.setOnClickListener(v -> {
            listener.onClick(this, v);
            closeCurrentView();
            exitApp(getContext());
        });
    }

    /**
     * Finishes every task of the app through ActivityManager, then kills the current process and
     * calls System.exit(0).
     */
    private void exitApp(Context context) {
        // With a null context nothing happens and the app keeps running.
        if (context != null) {
            try {
                List<ActivityManager.AppTask> appTaskList;
                appTaskList = ((ActivityManager) context.getSystemService(
                        Context.ACTIVITY_SERVICE)).getAppTasks();
                // finishAndRemoveTask also removes each task from the recent-apps list, not just
                // its activities.
                for (ActivityManager.AppTask appTask : appTaskList) {
                    appTask.finishAndRemoveTask();
                }
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            } catch (Throwable ex) {
                FunLog.d("[FunUserVerify|exitApp] fail:" + ex.getMessage());
            }
        }
    }
}
