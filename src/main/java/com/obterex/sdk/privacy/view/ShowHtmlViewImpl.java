/*
 * Shows a full-screen white page with a title bar holding back and close icons, and the supplied
 * FunWebView below a divider. Sizes come from a portrait or landscape reference design picked from
 * the configuration captured at construction. initView builds the bar, places the web view, wires
 * both icons, then sets the title from mTitleText and loads mHtmlPath. Back steps through web
 * history while the view has history and the account-deletion success flag is unset; otherwise it
 * closes the view, as close always does.
 */
package com.obterex.sdk.privacy.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.widget.fun_view.FunWebView;
import com.obterex.sdk.img_loader.ImgLoader;
import com.obterex.sdk.privacy.delete_account.DeleteCallbackManager;

final class ShowHtmlViewImpl extends ShowHtmlView {

    /**
     * Captured when the object is built; setSizeAdapter re-fetches it only if it is null.
     */
    private Configuration configuration = FunSdk.getActivity().getResources().getConfiguration();

    protected ShowHtmlViewImpl(Context context, Object[] args) {
        super(context, args);
    }

    @Override
    protected void setSizeAdapter() {
        if (configuration == null) {
            configuration = FunSdk.getActivity().getResources().getConfiguration();
        }
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setAxureSize(750, 1334);
        } else {
            setAxureSize(1334, 750);
        }
    }

    @Override
    protected void setRootBackground(View rootView) {
        rootView.setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void initView(Context context, FunWebView webView) {
        LinearLayout ll_title = new LinearLayout(context);
        ll_title.setGravity(Gravity.CENTER);
        ll_title.setOrientation(LinearLayout.HORIZONTAL);
        // The title bar is 100 reference units tall; line_2's top margin uses the same 100, so the
        // divider lies along the bar's bottom edge.
        addView(ll_title, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, realSize(100)));

        ImageView iv_logo = new ImageView(context);
        iv_logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(realSize(208), realSize(57));
        ll_title.addView(iv_logo, logoParams);
        ImgLoader.load("android_asset://privacy_policy/fp__logo.png")
                .size(logoParams.width,logoParams.height).into(iv_logo);
        // The logo and its separator are loaded and added but set GONE, which frees their space,
        // so the centred bar shows only the title.
        iv_logo.setVisibility(View.GONE);

        View line_1 = new View(context);
        line_1.setBackgroundColor(Color.rgb(17, 17, 17));
        LinearLayout.LayoutParams logoLineParams = new LinearLayout.LayoutParams(realSize(1), realSize(27));
        logoLineParams.leftMargin = logoLineParams.rightMargin = realSize(15 * 2);
        ll_title.addView(line_1, logoLineParams);
        line_1.setVisibility(View.GONE);

        TextView tv_title = new TextView(context);
        tv_title.setSingleLine();
        tv_title.setIncludeFontPadding(false);
        tv_title.setTextColor(Color.rgb(17, 17, 17));
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(32));
        tv_title.setTypeface(Typeface.DEFAULT_BOLD);
        ll_title.addView(tv_title, new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        ImageView iv_back = new ImageView(context);
        iv_back.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int hPadding = realSize(12.5f);
        // The 36 right padding shrinks the drawn icon toward the left of its 50-unit box, and the
        // 12.5 top and bottom padding leaves 25 units of height for it.
        iv_back.setPadding(0, hPadding, realSize(36), hPadding);
        int backSize = realSize(50);
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(backSize, backSize);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // A 25 top margin on a 50-unit icon in a 100-unit bar gives (100 - 50) / 2 = 25, so the
        // icon is vertically centred.
        backParams.topMargin = realSize(25);
        backParams.leftMargin = realSize(40);
        addView(iv_back, backParams);
        ImgLoader.load("android_asset://privacy_policy/fp__back.png").size(backSize).into(iv_back);

        ImageView iv_close = new ImageView(context);
        iv_close.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int hPadding2 = realSize(13);
        // Mirrors the back icon: 26 units of left padding push the icon toward the right of its
        // box, with 13 above and below.
        iv_close.setPadding(hPadding2 * 2, hPadding2, 0, hPadding2);
        int closeSize = realSize(50);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(closeSize, closeSize);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.topMargin = realSize(25);
        closeParams.rightMargin = realSize(40);
        addView(iv_close, closeParams);
        ImgLoader.load("android_asset://privacy_policy/fp__close.png").size(closeSize).into(iv_close);

        View line_2 = new View(context);
        line_2.setId(FunResUtil.generateViewId());
        line_2.setBackgroundColor(Color.rgb(225, 225, 225));
        RelativeLayout.LayoutParams line2Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, realSize(1));
        line2Params.topMargin = realSize(50 * 2);
        addView(line_2, line2Params);

        // Overscroll is turned off so the page shows no edge glow when dragged past its ends.
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Anchoring below line_2 with MATCH_PARENT makes the web view fill everything under the
        // title bar.
        webParams.addRule(RelativeLayout.BELOW, line_2.getId());
        addView(webView, webParams);

        iv_back.setOnClickListener(v -> {
            // Once DeleteCallbackManager reports a successful account deletion, back closes the
            // view even if history exists, so the user cannot return to earlier pages.
            if (webView.canGoBack() &&
                    !DeleteCallbackManager.getInstance().getDeleteAccountSuccessState()) {
                webView.goBack();
            } else {
                closeCurrentView();
            }
        });

        iv_close.setOnClickListener(v -> closeCurrentView());

        // The title and URL are applied only after the web view is attached and both listeners are
        // set.
        tv_title.setText(mTitleText);
        // 加载网页链接
        webView.loadUrl(mHtmlPath);
    }

    @Override
    protected void onDetached() {

    }
}
