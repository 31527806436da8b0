package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.view.Constant;

/**
 * A white rounded card with a thin grey edge and a small shadow, holding an input row.
 */
public class ShadowViewCard3 extends RelativeLayout {

    public ShadowViewCard3(Context context) {
        super(context);
        FunSizeAdapter sizeAdapter = FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(sizeAdapter.realSize(15));
        background.setColor(Color.parseColor(Constant.color.COLOR_WHITE));
        background.setStroke(Math.max(1, sizeAdapter.realSize(2)), Color.parseColor(Constant.color.COLOR_LINE));
        setBackground(background);
        setElevation(sizeAdapter.realSize(4));
    }
}
