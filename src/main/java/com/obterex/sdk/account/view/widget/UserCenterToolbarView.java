/*
 * Builds a 100-unit-tall header with a centered title, a close icon on the end edge, a back icon
 * on the start edge and a 1-unit divider along the bottom. Taps on the icons go to listeners set
 * through setOnClosedListener and setOnBackListener, which are read at click time. A close tap
 * also hides the soft keyboard. Unlike ToolbarViewNew, the back icon is always present and the
 * center shows text rather than a logo.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.img_loader.ImgLoader;

public class UserCenterToolbarView extends RelativeLayout {
    private OnClickListener onClosedListener;
    private OnClickListener backListener;

    public UserCenterToolbarView(Context context, FunSizeAdapter funSizeAdapter, String title) {
        super(context);
        init(context, funSizeAdapter, title);
    }

    /**
     * Adds the children in the order title, close, back, divider, so later ones draw over earlier
     * ones wherever they overlap, and each call adds another full set.
     */
    public void init(Context context, FunSizeAdapter funSizeAdapter, String title) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(100));
        setLayoutParams(layoutParams);

        TextView textView = new TextView(context);
        // The title is sized to its text width in a fixed 45-unit-tall box, centered in the bar,
        // with its font set in raw pixels from 32 design units.
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, funSizeAdapter.realSize(45));
        titleParams.addRule(CENTER_IN_PARENT);
        titleParams.setMargins(0, funSizeAdapter.realSize(23), 0, 0);
        textView.setText(title);
        textView.setTextColor(Color.parseColor("#FF303030"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(32f));
        addView(textView, titleParams);

        ImageView closeView = new ImageView(context);

        ImgLoader.load("android_asset://fp_res/fp__toolbar_close.png").into(closeView);
        LayoutParams closeParams = new LayoutParams(funSizeAdapter.realSize(90), funSizeAdapter.realSize(90));
        // The 33-unit padding on a 90-unit box leaves 24 units for the close icon while keeping
        // the full box tappable.
        closeView.setPadding(funSizeAdapter.realSize(33), funSizeAdapter.realSize(33), funSizeAdapter.realSize(33), funSizeAdapter.realSize(33));
        closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        // The close listener runs before the keyboard is hidden, and the keyboard is hidden even
        // when no listener is set.
        closeView.setOnClickListener(v -> {
            if (onClosedListener != null) {
                onClosedListener.onClick(v);
            }
            hideKeyBoard(closeView);
        });
        addView(closeView, closeParams);

        ImageView backView = new ImageView(context);
        ImgLoader.load("android_asset://fp_res/fp__back.png").autoMirrored().into(backView);
        // Same 90-unit box and 33-unit padding as the close icon, plus a 33-unit start margin, so
        // the arrow is drawn 66 units (33 + 33) from the start edge.
        LayoutParams backParams = new LayoutParams(funSizeAdapter.realSize(90), funSizeAdapter.realSize(90));
        backView.setPadding(funSizeAdapter.realSize(33), funSizeAdapter.realSize(33), funSizeAdapter.realSize(33), funSizeAdapter.realSize(33));
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        backParams.setMarginStart(funSizeAdapter.realSize(33));
        // With no backListener a back tap does nothing, and unlike close it never hides the
        // keyboard.
        backView.setOnClickListener(v -> {
            if (backListener != null) {
                backListener.onClick(v);
            }
        });
        addView(backView, backParams);

        View dividerView = new View(context);
        dividerView.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        // Spans the full width at 1 unit tall, pinned to the bottom of the 100-unit bar.
        LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
        dividerParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(dividerView, dividerParams);
    }

    private void hideKeyBoard(View view) {
        // The hide call is skipped if the input service is unavailable; HIDE_NOT_ALWAYS leaves a
        // keyboard shown with SHOW_FORCED open.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Replaces any earlier back listener; null makes back taps do nothing.
     */
    public void setOnBackListener(OnClickListener listener) {
        this.backListener = listener;
    }

    /**
     * Replaces any earlier close listener; null leaves close taps only hiding the keyboard.
     */
    public void setOnClosedListener(OnClickListener listener) {
        this.onClosedListener = listener;
    }

}
