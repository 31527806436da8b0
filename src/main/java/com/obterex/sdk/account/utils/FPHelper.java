package com.obterex.sdk.account.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.privacy.FPPrivacy;

/**
 * Opens the links of the login pages: a web page in the browser, and the privacy policy and user
 * agreement through the privacy module.
 */
public class FPHelper {

    /** An empty url or a device with no browser opens nothing. */
    public static void openBrowser(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable t) {
            FunLog.w("[FPHelper|openBrowser] cannot open {0}", url, t);
        }
    }

    public static void openPrivacyAgreement(Context context) {
        FPPrivacy.openPrivacyPolicy();
    }

    public static void openUserAgreement(Context context) {
        FPPrivacy.openUserAgreement();
    }
}
