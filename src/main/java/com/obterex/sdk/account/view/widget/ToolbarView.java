/*
 * Lays out a toolbar entirely in code, with every size passed through funSizeAdapter so that
 * design units become pixels. The close button's click handler reads the listener field at tap
 * time, so setOnClosedListener can be called before or after construction. The handler runs that
 * listener first and then hides the soft keyboard.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.img_loader.ImgLoader;

/**
 * A bar 90 units high with a centred title and a close button on the end edge; with isShowIcon
 * the default logo sits on the start edge.
 */
public class ToolbarView extends RelativeLayout {
    /**
     * Null until setOnClosedListener is called; a null listener means a tap only hides the
     * keyboard.
     */
    private OnClickListener onClosedListener;

    public ToolbarView(Context context, String title, FunSizeAdapter funSizeAdapter, boolean isShowIcon) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(90)));

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setSingleLine();
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.parseColor(Constant.color.COLOR_TEXT_TOAST));
        // COMPLEX_UNIT_PX keeps the text on the same pixel scale as the adapter's layout sizes; an
        // sp unit would scale it again with the font setting.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(32));
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        titleParams.addRule(CENTER_IN_PARENT);
        // The 90-unit side margins keep the title clear of the 90-unit close box and of the icon,
        // whose 30-unit start margin plus 60-unit width also ends at 90. The margins stay the same
        // when the icon is hidden, so the title keeps the same centre.
        titleParams.setMargins(funSizeAdapter.realSize(90), 0, funSizeAdapter.realSize(90), 0);
        addView(titleView, titleParams);

        ImageView closeView = new ImageView(context);
        ImgLoader.load(Constant.image.IMG_BAR_CLOSE).into(closeView);
        // 33 units of padding in the 90-unit box leave a 24-unit icon with a 90-unit touch target.
        closeView.setPadding(funSizeAdapter.realSize(33), funSizeAdapter.realSize(33), funSizeAdapter.realSize(33), funSizeAdapter.realSize(33));
        LayoutParams closeParams = new LayoutParams(funSizeAdapter.realSize(90), funSizeAdapter.realSize(90));
        closeParams.addRule(CENTER_VERTICAL);
        closeParams.addRule(ALIGN_PARENT_END);
        closeView.setOnClickListener(v -> {
            if (onClosedListener != null) {
                onClosedListener.onClick(v);
            }
            // The keyboard is hidden after the listener has run. HIDE_NOT_ALWAYS leaves a keyboard
            // that was shown with SHOW_FORCED.
            hideKeyBoard(closeView);
        });
        addView(closeView, closeParams);

        if (isShowIcon) {
            ImageView iconView = new ImageView(context);
            ImgLoader.load(Constant.image.IMG_ICON_DEFAULT).into(iconView);
            LayoutParams iconParams = new LayoutParams(funSizeAdapter.realSize(60), funSizeAdapter.realSize(60));
            iconParams.addRule(CENTER_VERTICAL);
            iconParams.addRule(ALIGN_PARENT_START);
            iconParams.setMarginStart(funSizeAdapter.realSize(30));
            addView(iconView, iconParams);
        }
    }

    private void hideKeyBoard(View view) {
        // getSystemService may return null here, and then no keyboard is hidden.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void setOnClosedListener(OnClickListener listener) {
        this.onClosedListener = listener;
    }
}
