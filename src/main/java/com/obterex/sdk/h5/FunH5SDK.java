package com.obterex.sdk.h5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.privacy.delete_account.DeleteCallbackManager;

/**
 * The bridge between the SDK's web pages and the app: a page calls
 * window.FunH5.deleteAccountResult(code) to report an account deletion.
 */
public class FunH5SDK {

    /**
     * The name of the bridge object in the page's window.
     */
    public static final String BRIDGE_NAME = "FunH5";

    private static class InstanceImpl {
        private static final FunH5SDK mInstance = new FunH5SDK();
    }

    public static FunH5SDK getInstance() {
        return InstanceImpl.mInstance;
    }

    private Activity mActivity;

    private FunH5SDK() {
    }

    /**
     * The activity whose UI thread the page's reports are handed to.
     */
    public void init(Activity activity) {
        mActivity = activity;
    }

    /**
     * Adds the bridge object to the pages of the web view (a FunWebView, whose JavaScript is on).
     */
    @SuppressLint("JavascriptInterface")
    public void bind(WebView webView) {
        webView.addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    private class Bridge {
        @JavascriptInterface
        public void deleteAccountResult(int code) {
            FunLog.i("[FunH5SDK|deleteAccountResult] code {0}", code);
            Runnable report = () -> DeleteCallbackManager.getInstance().onDeleteResult(code);
            if (mActivity != null) {
                mActivity.runOnUiThread(report);
            } else {
                report.run();
            }
        }
    }
}
