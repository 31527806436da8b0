package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.img_loader.ImgLoader;

/**
 * One account row: the login-type icon on the start edge, a title with a smaller subtitle (such
 * as the last login time) beside it, and a small icon on the end edge.
 */
public class LoginIconView extends RelativeLayout {

    public LoginIconView(Context context, FunSizeAdapter funSizeAdapter, String iconUrl, String closeIconUrl,
                         String title, String subtitle) {
        super(context);
        ImageView iconView = new ImageView(context);
        iconView.setId(FunResUtil.generateViewId());
        ImgLoader.load(iconUrl).into(iconView);
        LayoutParams iconParams = new LayoutParams(funSizeAdapter.realSize(80), funSizeAdapter.realSize(80));
        iconParams.addRule(CENTER_VERTICAL);
        iconParams.addRule(ALIGN_PARENT_START);
        iconParams.setMarginStart(funSizeAdapter.realSize(30));
        addView(iconView, iconParams);

        ImageView closeView = new ImageView(context);
        closeView.setId(FunResUtil.generateViewId());
        ImgLoader.load(closeIconUrl).into(closeView);
        LayoutParams closeParams = new LayoutParams(funSizeAdapter.realSize(41), funSizeAdapter.realSize(41));
        closeParams.addRule(CENTER_VERTICAL);
        closeParams.addRule(ALIGN_PARENT_END);
        closeParams.setMarginEnd(funSizeAdapter.realSize(30));
        addView(closeView, closeParams);

        TextView titleView = new TextView(context);
        titleView.setId(FunResUtil.generateViewId());
        titleView.setSingleLine();
        titleView.setText(title);
        titleView.setTextColor(Color.parseColor(Constant.color.COLOR_TITLE));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(30));
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(END_OF, iconView.getId());
        titleParams.addRule(START_OF, closeView.getId());
        titleParams.addRule(ALIGN_TOP, iconView.getId());
        titleParams.setMarginStart(funSizeAdapter.realSize(25));
        addView(titleView, titleParams);

        TextView subtitleView = new TextView(context);
        subtitleView.setSingleLine();
        subtitleView.setText(subtitle);
        subtitleView.setTextColor(Color.parseColor(Constant.color.COLOR_HINT));
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(24));
        LayoutParams subtitleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        subtitleParams.addRule(ALIGN_START, titleView.getId());
        subtitleParams.addRule(BELOW, titleView.getId());
        subtitleParams.topMargin = funSizeAdapter.realSize(12);
        addView(subtitleView, subtitleParams);
    }
}
