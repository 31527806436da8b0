/*
 * Builds a white, rounded card listing permissions, with a row whose main button carries the
 * go-to-setting text and an optional close button. create assembles everything in one pass: title,
 * divider, a 350 by 130 dp scroll area (its inner list kept in listView), another divider, then
 * the 40dp button row. refresh replaces just the list rows. setSettingClickListener and
 * setClosedClickListener reach the button views create saved, so they only work after create, and
 * the close one only if create got isClosed true.
 */
package com.obterex.sdk.fpx.permission.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.milavia.sdk.base.utils.DensityUtil;
import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;

import java.util.Set;

public class PermissionSettingGuideView extends LinearLayout {

    /**
     * Vertical list inside the ScrollView; null until create assigns it, and the only part refresh
     * touches.
     */
    private LinearLayout listView;
    private View buttonView;
    /**
     * Left null unless create is called with isClosed true.
     */
    private View closedView;

    public PermissionSettingGuideView(Context context) {
        super(context);
    }

    /**
     * Returns this after filling it; rows appear in the set's iteration order, and with an empty
     * set the scroll area still keeps its fixed 130dp height. Calling it twice appends a second
     * title, list and button row, since no child is cleared.
     */
    public View create(Set<PermissionInfo> permissionInfoList, boolean isClosed) {
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(params);
        setGravity(Gravity.CENTER);
        GradientDrawable drawable = getCornerDrawable(getContext(), 4);
        drawable.setColor(Color.parseColor("#FFFFFFFF"));
        setBackground(drawable);
        addView(createTitleView());
        addView(createLineView());
        // createScrollView attaches the ScrollView to this on its own, which is why it is called
        // between the two addView(createLineView()) calls rather than wrapped in addView.
        listView = createScrollView();
        for (PermissionInfo info : permissionInfoList) {
            listView.addView(createPermissionItem(info));
        }
        addView(createLineView());
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp2px(getContext(), 40)
        ));
        addView(linearLayout);
        // Only in this case does the row get a 0.5dp divider with 6dp top and bottom margins,
        // followed by the close button, both before the setting button.
        if (isClosed) {
            View line = new View(getContext());
            RelativeLayout.LayoutParams paramsItemLine = new RelativeLayout.LayoutParams(
                    DensityUtil.dip2px(getContext(), 0.5f),
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            line.setBackgroundColor(Color.parseColor("#E1E1E1"));
            paramsItemLine.setMargins(
                    0,
                    DensityUtil.dip2px(getContext(), 6.0f),
                    0,
                    DensityUtil.dip2px(getContext(), 6.0f)
            );
            linearLayout.addView(line, paramsItemLine);
            closedView = createCloseButton();
            linearLayout.addView(closedView);
        }
        // Always created and added last, so the setting button exists whatever isClosed was.
        buttonView = createButton();
        linearLayout.addView(buttonView);
        return this;
    }

    /**
     * Relies on create having set listView; called first, it throws NullPointerException. Old rows
     * are removed before the new set is added, so rows are not duplicated across calls.
     */
    public void refresh(Set<PermissionInfo> permissionInfoList) {
        listView.removeAllViews();
        for (PermissionInfo info : permissionInfoList) {
            listView.addView(createPermissionItem(info));
        }
    }

    /**
     * Silently ignored before create, since buttonView is still null then.
     */
    public void setSettingClickListener(View.OnClickListener listener) {
        if (buttonView != null) {
            buttonView.setOnClickListener(listener);
        }
    }

    /**
     * No close button exists when isClosed was false, so the listener is dropped.
     */
    public void setClosedClickListener(View.OnClickListener listener) {
        if (closedView != null) {
            closedView.setOnClickListener(listener);
        }
    }

    private View createLineView() {
        View line = new View(getContext());
        line.setId(FunResUtil.generateViewId());
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(getContext(), 0.5f)
        );
        line.setBackgroundColor(Color.parseColor("#E1E1E1"));
        line.setLayoutParams(params);
        return line;
    }

    private View createTitleView() {
        TextView textView = new TextView(getContext());
        // dip units keep the title size fixed regardless of the font scale setting, while the
        // buttons use sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Color.parseColor("#111111"));
        textView.setText(FunResUtil.getString("fpx_permission__tips_title"));
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp2px(getContext(), 40)
        ));
        return textView;
    }

    private LinearLayout createScrollView() {
        ScrollView scrollView = new ScrollView(getContext());
        LinearLayout linearLayout = new LinearLayout(getContext());
        // Fixed at 350dp wide, it is the only child that sets a width, so the whole card takes
        // this width; content past 130dp tall scrolls. At density 2.625: 350 × 2.625 + 0.5 =
        // 919.25 gives 919 px.
        scrollView.setLayoutParams(new LayoutParams(
                dp2px(getContext(), 350),
                dp2px(getContext(), 130)
        ));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(linearLayout);
        addView(scrollView);
        return linearLayout;
    }

    private View createPermissionItem(PermissionInfo permissionInfo) {
        LinearLayout root = new LinearLayout(getContext());
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Horizontal padding of 15dp insets both texts; only the top gets 8dp, which spaces
        // consecutive rows.
        root.setPadding(dp2px(getContext(), 15), dp2px(getContext(), 8), dp2px(getContext(), 15), 0);
        root.setLayoutParams(layoutParams);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView textView = new TextView(getContext());
        // Reads nickName for the 15dip heading line and desc for the 12dip grey line set 3dp below
        // it.
        textView.setText(permissionInfo.nickName);
        textView.setTextColor(Color.parseColor("#FF333333"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        root.addView(textView);
        textView = new TextView(getContext());
        LayoutParams layoutParamsDesc = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParamsDesc.setMargins(0, dp2px(getContext(), 3), 0, 0);
        textView.setLayoutParams(layoutParamsDesc);
        textView.setText(permissionInfo.desc);
        textView.setTextColor(Color.parseColor("#FF999999"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        root.addView(textView);
        return root;
    }

    private View createTipsView() {
        TextView textView = new TextView(getContext());
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(0, dp2px(getContext(), 16),0 ,0);
        textView.setLayoutParams(layoutParams);
        textView.setTextColor(Color.parseColor("#FF999999"));
        // Without a unit argument setTextSize uses sp, so this follows the system font scale.
        textView.setTextSize(12);
        textView.setText(FunResUtil.getString("fpx_permission__tips_content"));
        return textView;
    }

    private View createButton() {
        TextView textView = new TextView(getContext());
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // Equal weight 1 on this and the close button splits the row between them.
        layoutParams.weight = 1;
        textView.setLayoutParams(layoutParams);
        textView.setText(FunResUtil.getString("fpx_permission__go_to_setting"));
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#FF5A00"));
        return textView;
    }

    private View createCloseButton() {
        TextView textView = new TextView(getContext());
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        layoutParams.weight = 1;
        textView.setLayoutParams(layoutParams);
        textView.setText(FunResUtil.getString("fpx_permission__close"));
        textView.setTextSize(16);
        textView.setTextColor(Color.parseColor("#666666"));
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    /**
     * cornerDp passes through dp2px, so it is read as dp: 4 gives a 4dp radius, 11px at density
     * 2.625.
     */
    public GradientDrawable getCornerDrawable(Context context, int cornerDp) {
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setShape(GradientDrawable.RECTANGLE);
        bgDrawable.setCornerRadius(dp2px(context, cornerDp));
        return bgDrawable;
    }

    /**
     * The width is applied as raw pixels; it is not converted through dp2px.
     */
    public void setStroke(GradientDrawable drawable, int width, int color) {
        drawable.setStroke(width, color);
    }

    /**
     * Scales dp by display density and adds 0.5 so the truncating cast rounds to nearest: 130dp at
     * density 2.625 is 341.25, plus 0.5 is 341.75, cast to 341.
     */
    public int dp2px(Context context, int dp) {
        float scale=context.getResources().getDisplayMetrics().density;
        return (int) (dp*scale +0.5f);
    }

}
