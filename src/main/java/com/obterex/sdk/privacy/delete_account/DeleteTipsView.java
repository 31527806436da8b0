package com.obterex.sdk.privacy.delete_account;

import android.net.Uri;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.sdk.privacy.PrivacyInternal;
import com.obterex.sdk.privacy.view.ShowHtmlView;

/**
 * Shows the privacy server's account page for one account in the html page view; the page reports
 * its result to the callback through DeleteCallbackManager.
 */
public class DeleteTipsView {

    public static void showView(String accountId, String sessionKey, String extras, OnDeleteCallback callback) {
        String url = Uri.parse(PrivacyInternal.Impl.mBaseUrl).buildUpon()
                .appendQueryParameter("app_id", PrivacyInternal.Impl.mAppId)
                .appendQueryParameter("account_id", accountId)
                .appendQueryParameter("session_key", sessionKey)
                .appendQueryParameter("extras", extras)
                .appendQueryParameter("os", "android")
                .build().toString();
        DeleteCallbackManager.getInstance().setDeleteCallback(callback);
        ShowHtmlView.show(FunSdk.getActivity(), FunResUtil.getString("fp_privacy_policy__delete_account_action_title"), url);
    }
}
