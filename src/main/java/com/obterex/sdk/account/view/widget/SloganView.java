/*
 * Builds a full-size RelativeLayout that shows a centered logo only when the build's game area is
 * CN, and returns it empty for every other area. The logo asset follows subjectId: 1 picks one
 * image and any other value picks the default image.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.img_loader.ImgLoader;

public class SloganView {
    public View create(Context context, FunSizeAdapter funSizeAdapter) {
        RelativeLayout container = new RelativeLayout(context);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Non-CN builds still get the bare container back, never null.
        if (ConfigManager.getInstance().getBuildInfo().gameArea == FPAccountAreaEnum.CN) {
            //logo
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The logo box is 580x106 design units and FIT_XY stretches the image to fill it
            // without keeping its aspect ratio.
            RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(580), funSizeAdapter.realSize(106));
            logoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            if(ConfigManager.getInstance().getBuildInfo().subjectId == 1){
                ImgLoader.load("android_asset://fp_res/fp__logo.png").into(imageView);
            }else{
                ImgLoader.load("android_asset://fp_res/fp__logo_default.png").into(imageView);
            }
            container.addView(imageView, logoParams);
        }

        return container;
    }
}
