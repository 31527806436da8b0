package com.obterex.sdk.privacy.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.milavia.sdk.base.widget.fun_view.FunWebView;
import com.obterex.sdk.h5.FunH5SDK;
import com.obterex.sdk.privacy.FPPrivacy;

/**
 * A full-screen page with a title bar that shows a web page; its pages can talk to the app through
 * FunH5SDK's bridge.
 */
public abstract class ShowHtmlView extends FunViewGroup<ShowHtmlView> {

    protected String mTitleText;
    protected String mHtmlPath;

    /**
     * args are the title and the URL.
     */
    protected ShowHtmlView(Context context, Object[] args) {
        super(context);
        mTitleText = (String) args[0];
        mHtmlPath = (String) args[1];
        setGroupAndViewId(FPPrivacy.VIEW_GROUP, "privacy-html");
        setSizeAdapter();
        setRootBackground(this);
        FunWebView webView = new FunWebView(context);
        FunH5SDK.getInstance().bind(webView);
        initView(context, webView);
    }

    public static void show(Activity activity, String title, String url) {
        ThreadUtil.runOnUI(() -> FunViewManager.showView(new ShowHtmlViewImpl(activity, new Object[]{title, url})));
    }

    /**
     * Sets the design canvas with setAxureSize.
     */
    protected abstract void setSizeAdapter();

    protected abstract void setRootBackground(View rootView);

    protected abstract void initView(Context context, FunWebView webView);

    /**
     * Called once the page has left the window.
     */
    protected abstract void onDetached();

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onDetached();
    }
}
