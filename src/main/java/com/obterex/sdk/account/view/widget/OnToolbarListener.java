package com.obterex.sdk.account.view.widget;

/**
 * What every account sub-view tells its page: the toolbar's close button, and the resubmit after a
 * captcha. The three values of onCallBackNext are the page's own (account, area or code, code).
 */
public interface OnToolbarListener {
    void onToolbarClosed();

    void onCallBackNext(String a, String b, String c);
}
