package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.img_loader.ImgLoader;

/**
 * Builds the centred row of other login-type icons in a login page, below a given view. Each icon
 * is tagged with its asset path. Any icon tap tells the row listener first, then the icon's own.
 */
public class ThirdView {
    private final FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT);
    private LinearLayout thirdLayout;
    private OnThirViewListener onThirViewListener;

    /**
     * Told of a tap on any icon of the row.
     */
    public interface OnThirViewListener {
        void onClick();
    }

    /**
     * Adds the empty row to parent, below the view with belowViewId.
     */
    public void createView(Context context, RelativeLayout parent, int belowViewId) {
        thirdLayout = new LinearLayout(context);
        thirdLayout.setId(FunResUtil.generateViewId());
        thirdLayout.setOrientation(LinearLayout.HORIZONTAL);
        thirdLayout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, belowViewId);
        params.topMargin = funSizeAdapter.realSize(20);
        parent.addView(thirdLayout, params);
    }

    /**
     * The row's id, for rules that place other views below it.
     */
    public int getId() {
        return thirdLayout.getId();
    }

    /**
     * Adds an icon to the row and returns it.
     */
    public View addThird(String iconUrl, int gravity, View.OnClickListener listener) {
        ImageView icon = new ImageView(thirdLayout.getContext());
        icon.setTag(iconUrl);
        ImgLoader.load(iconUrl).into(icon);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(funSizeAdapter.realSize(70), funSizeAdapter.realSize(70));
        params.gravity = gravity;
        params.setMargins(funSizeAdapter.realSize(20), 0, funSizeAdapter.realSize(20), 0);
        icon.setOnClickListener(v -> {
            if (onThirViewListener != null) {
                onThirViewListener.onClick();
            }
            if (listener != null) {
                listener.onClick(v);
            }
        });
        thirdLayout.addView(icon, params);
        return icon;
    }

    public void setOnThirViewListener(OnThirViewListener listener) {
        this.onThirViewListener = listener;
    }
}
