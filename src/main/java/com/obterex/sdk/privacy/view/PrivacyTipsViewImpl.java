/*
 * Shows the privacy-terms prompt: a card with a title, a body with privacy-policy and
 * user-agreement links, and Disagree and Agree buttons. Sizes come from a reference design that is
 * portrait or landscape by the orientation captured at construction. A shared-preferences flag
 * picks the body: the first-time text while it is unset or true, the update text once an agreement
 * has written it false. Agreeing clears the flag, reports true through mSelectedCallback and
 * closes. Disagreeing hides the prompt and opens FPDialogView, whose two listeners either finish
 * the agree path or report false.
 */
package com.obterex.sdk.privacy.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.DensityUtil;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.FunTvUtil;
import com.obterex.sdk.privacy.FPPrivacy;
import com.obterex.sdk.privacy.listener.FPClickListener;

final class PrivacyTipsViewImpl extends PrivacyTipsView {

    /**
     * Preference key read with default true; only the agree paths write it, always to false.
     */
    private final static String Key_Sp_Is_Privacy_First = "Key_Sp_Is_Privacy_First";

    /**
     * Read once when the object is built, so orientation is fixed at that moment; a later rotation
     * does not change the sizes chosen here or in initView.
     */
    private Configuration configuration = FunSdk.getActivity().getResources().getConfiguration();

    protected PrivacyTipsViewImpl(Context context) {
        super(context);
    }

    @Override
    protected void setSizeAdapter() {
        // Re-fetches from FunSdk's activity if the configuration is null, so the orientation check
        // below has a value.
        if (configuration == null) {
            configuration = FunSdk.getActivity().getResources().getConfiguration();
        }
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait uses a 750 by 1334 reference and landscape swaps it to 1334 by 750; the
            // realSize arguments in initView are meant against this pair.
            setAxureSize(750, 1334);
        } else {
            setAxureSize(1334, 750);
        }
    }

    @Override
    protected void setRootBackground(View rootView) {
        // Alpha is (int)(255 * 0.3) = 76 over black, a 30 percent dim behind the card.
        rootView.setBackgroundColor(Color.argb((int) (255 * 0.3), 0, 0, 0));
    }

    @Override
    protected void initView(Context context) {
        int agreement_width, agreement_height;
        // Portrait gives a square 640 by 640 card; landscape a wider 920 by 600 one.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            agreement_width = realSize(640);
            agreement_height = realSize(640);
        } else {
            agreement_width = realSize(920);
            agreement_height = realSize(600);
        }
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(DensityUtil.dip2px(getContext(), 2));
        gd.setColor(Color.parseColor("#FFFFFF"));
        // ll_parent is a bare View that only paints the card and serves as an anchor: every other
        // widget is added to the root as its sibling and placed with ALIGN rules against its id,
        // so a new widget must also be anchored to it.
        View ll_parent = new View(context);
        ll_parent.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(agreement_width, agreement_height);
        llParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ll_parent.setBackground(gd);
        addView(ll_parent, llParams);


        TextView tv_title = new TextView(context);
        tv_title.setId(FunResUtil.generateViewId());
        tv_title.setIncludeFontPadding(false);
        tv_title.setTextColor(Color.parseColor("#111111"));
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(32));
        tv_title.setTypeface(Typeface.DEFAULT_BOLD);
        tv_title.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams titleParams =
                new RelativeLayout.LayoutParams(
                        agreement_width - 100,
                        realSize(80));
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParams.addRule(RelativeLayout.ALIGN_TOP, ll_parent.getId());
        addView(tv_title, titleParams);
        // autoFitText gets the same width and height as the title's layout params, so the text is
        // fitted to the box it actually occupies.
        FunTvUtil.autoFitText(tv_title,
                FunResUtil.getString("fp_privacy_policy__user_agreement_and_privacy_policy_tips"),
                agreement_width - 100, realSize(80)
        );

        View line1 = new View(context);
        line1.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams lineParams =
                new RelativeLayout.LayoutParams(agreement_width, realSize(1));
        line1.setBackgroundColor(Color.rgb(225, 225, 225));
        lineParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lineParams.addRule(RelativeLayout.ALIGN_TOP, ll_parent.getId());
        // The top margin equals the title's realSize(80) height, so this divider sits directly
        // under the title.
        lineParams.topMargin = realSize(80);
        addView(line1, lineParams);

        View line2 = new View(context);
        line2.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams lineParams2 =
                new RelativeLayout.LayoutParams(agreement_width, realSize(1));
        line2.setBackgroundColor(Color.rgb(225, 225, 225));
        lineParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lineParams2.addRule(RelativeLayout.ALIGN_BOTTOM, ll_parent.getId());
        // The 109 bottom margin equals the button height, so this divider marks the top edge of
        // the button row.
        lineParams2.bottomMargin = realSize(100 + 9);
        addView(line2, lineParams2);

        TextView tv_disagree = new TextView(context);
        tv_disagree.setId(FunResUtil.generateViewId());
        tv_disagree.setIncludeFontPadding(false);
        tv_disagree.setTextColor(Color.parseColor("#666666"));
        tv_disagree.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tv_disagree.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams disagreeParams =
                new RelativeLayout.LayoutParams((agreement_width - realSize(1)) / 2, realSize(100 + 9));
        disagreeParams.addRule(RelativeLayout.ALIGN_LEFT, ll_parent.getId());
        disagreeParams.addRule(RelativeLayout.ALIGN_BOTTOM, ll_parent.getId());
        addView(tv_disagree, disagreeParams);
        tv_disagree.setText(FunResUtil.getString("fp_privacy_policy__disagree"));
        // Disagree does not refuse at once: the prompt is hidden and the second dialog decides the
        // result.
        tv_disagree.setOnClickListener(v -> {

            // 隐藏掉前一个dialog，等待确定后，在关闭这个隐藏页面
            hideInvisible();
            FPDialogView.show(new FPClickListener<FPDialogView>() {
                @Override
                public void onClick(FPDialogView view, View v) {
                    // Repeats the agree path: clear the first-time flag, report true, close this
                    // hidden prompt.
                    FunSPref.putBool(getContext(), Key_Sp_Is_Privacy_First, false);
                    mSelectedCallback.onSelected(true);
                    closeCurrentView();
                }
            }, new FPClickListener<FPDialogView>() {
                @Override
                public void onClick(FPDialogView view, View v) {
                    // Reports a refusal and closes the hidden prompt; the flag stays as it was, so
                    // the next prompt shows the same text variant.
                    mSelectedCallback.onSelected(false);
                    closeCurrentView();
                }
            });
        });

        TextView tv_confirm = new TextView(context);
        tv_confirm.setId(FunResUtil.generateViewId());
        tv_confirm.setIncludeFontPadding(false);
        tv_confirm.setTextColor(Color.parseColor("#FF5A00"));
        tv_confirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(34));
        tv_confirm.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams confirmParams =
                new RelativeLayout.LayoutParams((agreement_width - realSize(1)) / 2, realSize(100 + 9));
        confirmParams.addRule(RelativeLayout.ALIGN_RIGHT, ll_parent.getId());
        confirmParams.addRule(RelativeLayout.ALIGN_BOTTOM, ll_parent.getId());
        addView(tv_confirm, confirmParams);
        tv_confirm.setText(FunResUtil.getString("fp_privacy_policy__agreed_and_continued"));
        tv_confirm.setOnClickListener(v -> {
            // The flag is written before the callback, so anything the callback triggers already
            // reads the agreed state.
            FunSPref.putBool(getContext(), Key_Sp_Is_Privacy_First, false);
            mSelectedCallback.onSelected(true);
            closeCurrentView();
        });

        View centerLine = new View(context);
        centerLine.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams centerLineParams =
                new RelativeLayout.LayoutParams(realSize(1), realSize(50));
        centerLineParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        centerLineParams.addRule(RelativeLayout.ALIGN_BOTTOM, ll_parent.getId());
        // The line is 50 tall inside a 109-tall row, so a margin of (109 - 50) / 2 = 29.5 centres
        // it vertically.
        centerLineParams.bottomMargin = realSize(29.5f);
        centerLine.setBackgroundColor(Color.rgb(225, 225, 225));
        addView(centerLine, centerLineParams);

        TextView tv_content = new TextView(context);
        tv_content.setId(FunResUtil.generateViewId());
        tv_content.setIncludeFontPadding(false);
        tv_content.setTextColor(Color.rgb(102, 102, 102));
        tv_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(32));
        // realSize(15) is added as extra space between lines, with the multiplier left at 1.
        tv_content.setLineSpacing(realSize(15), 1.f);
        tv_content.setLinkTextColor(Color.rgb(102, 142, 206));
        tv_content.setHighlightColor(Color.TRANSPARENT);
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        int contentPadding = realSize(50);
        // The bottom padding is 0 because the content box already ends at line2.
        tv_content.setPadding(contentPadding, contentPadding, contentPadding, 0);
        RelativeLayout.LayoutParams contentParams =
                new RelativeLayout.LayoutParams(agreement_width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentParams.addRule(RelativeLayout.ALIGN_LEFT, ll_parent.getId());
        contentParams.addRule(RelativeLayout.BELOW, line1.getId());
        // BELOW line1 and ABOVE line2 together fix the content's height to the gap between the
        // dividers, whatever WRAP_CONTENT would measure.
        contentParams.addRule(RelativeLayout.ABOVE, line2.getId());
        addView(tv_content, contentParams);

        String content_string;
        // A missing preference counts as true, so a first run shows
        // fp_privacy_policy__tips_content; after any agreement the update text is used.
        if (FunSPref.getBool(getContext(), Key_Sp_Is_Privacy_First, true)) {
            content_string = FunResUtil.getString("fp_privacy_policy__tips_content");
        } else {
            content_string = FunResUtil.getString("fp_privacy_policy__tips_content_update");
        }

        SpannableStringBuilder text = new SpannableStringBuilder();

        // Same five-part '#' format as in FPDialogViewImpl: fewer than five parts after split,
        // including a trailing empty part, throw ArrayIndexOutOfBoundsException.
        String[] infoArray = content_string.split("#");
        text.append(infoArray[0]);
        text.setSpan(new ForegroundColorSpan(Color.rgb(153, 153, 153)), 0, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int start = text.length();
        text.append(infoArray[1]);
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
    }
}
