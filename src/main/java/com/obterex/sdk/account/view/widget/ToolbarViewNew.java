/*
 * Builds a 90-unit-tall header bar with a logo centered horizontally, a close icon on the end edge
 * and, when isShowIcon is true, a back icon on the start edge. Taps on the icons go to listeners
 * set through setOnClosedListener and setOnBackListener. These listeners are read at click time,
 * so they may be set after construction. A close tap also hides the soft keyboard.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.img_loader.ImgLoader;

public class ToolbarViewNew extends RelativeLayout {
    /**
     * Null until set; a close tap then only hides the keyboard.
     */
    private OnClickListener onClosedListener;
    private OnClickListener backListener;

    public ToolbarViewNew(Context context, FunSizeAdapter funSizeAdapter, boolean isShowIcon) {
        super(context);
        init(context, funSizeAdapter, isShowIcon);
    }

    /**
     * Adds new children on each call, and the constructor already calls it once.
     */
    public void init(Context context, FunSizeAdapter funSizeAdapter, boolean isShowIcon) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(90));
        setLayoutParams(layoutParams);

        ImageView logoView = new ImageView(context);

        // The 268x90 logo box gets 90-unit side margins, the same width as the close icon's box,
        // and a 20-unit top margin.
        LayoutParams logoParams = new LayoutParams(funSizeAdapter.realSize(268), funSizeAdapter.realSize(90));
        logoParams.addRule(CENTER_HORIZONTAL);
        logoParams.setMargins(funSizeAdapter.realSize(90), funSizeAdapter.realSize(20), funSizeAdapter.realSize(90), 0);
        // subjectId 1 selects one logo asset and any other value the default asset, the same
        // choice SloganView makes.
        if(ConfigManager.getInstance().getBuildInfo().subjectId == 1){
            ImgLoader.load("android_asset://fp_res/fp__logo.png").into(logoView);
        }else{
            ImgLoader.load("android_asset://fp_res/fp__logo_default.png").into(logoView);
        }
        addView(logoView, logoParams);

        ImageView closeView = new ImageView(context);

        ImgLoader.load("android_asset://fp_res/fp__toolbar_close.png").into(closeView);
        LayoutParams closeParams = new LayoutParams(funSizeAdapter.realSize(90), funSizeAdapter.realSize(90));
        // A padding of 33 on each side of the 90-unit box leaves 24 units (90 - 2*33) for the
        // icon, while the whole 90x90 area stays tappable.
        closeView.setPadding(funSizeAdapter.realSize(33), funSizeAdapter.realSize(33), funSizeAdapter.realSize(33), funSizeAdapter.realSize(33));
        closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        // The listener runs first, then the keyboard is hidden using the close icon's window
        // token.
        closeView.setOnClickListener(v -> {
            if (onClosedListener != null) {
                onClosedListener.onClick(v);
            }
            hideKeyBoard(closeView);
        });
        addView(closeView, closeParams);

        if (isShowIcon) {
            ImageView backView = new ImageView(context);
            ImgLoader.load("android_asset://fp_res/fp__back.png").autoMirrored().into(backView);
            // Unlike the close icon, this 20x33 box has no padding, so the tap area is only as
            // large as the icon.
            LayoutParams backParams = new LayoutParams(funSizeAdapter.realSize(20), funSizeAdapter.realSize(33));
            backParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // ALIGN_PARENT_START and setMarginStart put the back icon on the leading edge, which
            // is the right side in right-to-left layouts.
            backParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            backParams.setMarginStart(funSizeAdapter.realSize(33));
            backView.setOnClickListener(v -> {
                if (backListener != null) {
                    backListener.onClick(v);
                }
            });
            addView(backView, backParams);
        }
    }

    private void hideKeyBoard(View view) {
        // getSystemService can return null, and the hide call is then skipped; HIDE_NOT_ALWAYS
        // leaves open a keyboard that was shown with SHOW_FORCED.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Only reached when the bar was built with isShowIcon true, because otherwise no back icon
     * exists to call it.
     */
    public void setOnBackListener(OnClickListener listener) {
        this.backListener = listener;
    }

    public void setOnClosedListener(OnClickListener listener) {
        this.onClosedListener = listener;
    }

}
