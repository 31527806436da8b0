package com.milavia.sdk.base.widget.fun_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView for plain web pages: JavaScript is on, and links open in this view, so its history can
 * be walked back.
 */
public class FunWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public FunWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
    }
}
