/*
 * Exposes the privacy SDK as static calls, each forwarding to the shared PrivacyInternal.Impl
 * instance, which holds the configuration that attach stores. The agreement, policy and document
 * calls are resolved there. The two account-deletion entry points read that attached configuration
 * directly. One builds a web page URL from it and shows it in ShowHtmlView. The other hands off to
 * DeleteTipsView only if a base URL was attached.
 */
package com.obterex.sdk.privacy;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunDevice;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.sdk.h5.FunH5SDK;
import com.obterex.sdk.privacy.delete_account.DeleteCallbackManager;
import com.obterex.sdk.privacy.delete_account.DeleteTipsView;
import com.obterex.sdk.privacy.delete_account.OnDeleteCallback;
import com.obterex.sdk.privacy.listener.FPCallback;
import com.obterex.sdk.privacy.view.ShowHtmlView;

import java.util.Locale;

public final class FPPrivacy {

    public static final String VIEW_GROUP = FPPrivacy.class.getName();

    /**
     * 必须进行Attach 才能使用其他功能
     */
    public static void attach(String appId, String baseUrl) {
        PrivacyInternal.Impl.attach(appId, baseUrl);
        // Each attach overload first stores the configuration in PrivacyInternal.Impl and only
        // then initializes the H5 SDK with whatever activity FunSdk holds at that moment.
        FunH5SDK.getInstance().init(FunSdk.getActivity());
    }


    public static void attach(String appId, String baseUrl, String channelId, String subChannelId, String packageId) {
        PrivacyInternal.Impl.attach(appId, baseUrl, channelId, subChannelId, packageId);
        FunH5SDK.getInstance().init(FunSdk.getActivity());
    }

    public static void attach(String appId, String baseUrl, String channelId, String subChannelId, String packageId, String companyId) {
        PrivacyInternal.Impl.attach(appId, baseUrl, channelId, subChannelId, packageId, companyId);
        FunH5SDK.getInstance().init(FunSdk.getActivity());
    }

    /**
     * 配置 隐私政策 和 用户协议 的详细信息
     */
    public static void setDefaultUrl(String privacyUrl, String userAgreementUrl) {
        PrivacyInternal.Impl.setDefaultUrl(privacyUrl, userAgreementUrl);
    }

    public static void setDefaultUrl(String privacyUrl, String userAgreementUrl, String childUrl, String thirdSdkUrl) {
        PrivacyInternal.Impl.setDefaultUrl(privacyUrl, userAgreementUrl, childUrl, thirdSdkUrl);
    }

    /**
     * 用户协议与隐私政策
     */
    public static void openPrivacy(FPCallback callback) {
        // The callback may be answered at once from the cached agreement flag, or later, after the
        // user answers the tips dialog; see PrivacyInternal.checkPrivacy.
        PrivacyInternal.Impl.checkPrivacy(callback);
    }

    /**
     * 打开隐私政策
     */
    public static void openPrivacyPolicy() {
        PrivacyInternal.Impl.gotoPrivacyPolicy();
    }

    public static void gotoChildren() {
        PrivacyInternal.Impl.gotoChildren();
    }

    public static void gotoThirdSDK() {
        PrivacyInternal.Impl.gotoThirdSDK();
    }


    /**
     * 打开用户协议
     */
    public static void openUserAgreement() {
        PrivacyInternal.Impl.gotoUserAgreement();
    }

    /**
     * 显示注销页面
     */
    public static void deleteAccountWithAccount(String sessionKey, OnDeleteCallback callback) {
        // The base URL comes from attach; when it is empty the method returns without registering
        // the callback or showing any page.
        String baseUrl = PrivacyInternal.Impl.mBaseUrl;
        if (baseUrl.isEmpty()) {
            return;
        }
        // Query parameters are appended in this fixed order: attached config, the caller's session
        // key, device locale country, device id, app language and os. Under Java string
        // concatenation, an id that was never attached appears as the text null.
        baseUrl = baseUrl + "?app_id=" + PrivacyInternal.Impl.mAppId;
        baseUrl = baseUrl + "&channel_id=" + PrivacyInternal.Impl.mChannelId;
        baseUrl = baseUrl + "&sub_channel_id=" + PrivacyInternal.Impl.mSubChannelId;
        baseUrl = baseUrl + "&package_id=" + PrivacyInternal.Impl.mPackageId;
        baseUrl = baseUrl + "&session_key=" + sessionKey;
        baseUrl = baseUrl + "&country_code=" + Locale.getDefault().getCountry();
        baseUrl = baseUrl + "&device_id=" + FunDevice.getDeviceId();
        baseUrl = baseUrl + "&lang=" + FunLanguageUtils.getLocaleLang();
        baseUrl = baseUrl + "&os=android";
        // The callback is handed to the singleton DeleteCallbackManager before the page is shown.
        DeleteCallbackManager.getInstance().setDeleteCallback(callback);
        FunLog.d("[DeleteAccount] url:" + baseUrl);
        ShowHtmlView.show(FunSdk.getActivity(), FunResUtil.getString("fp_privacy_policy__delete_account_action_title"), baseUrl);
    }

    /**
     * 显示注销页面
     */
    public static void showRelieveAccountWithAccountId(String accountId, String sessionKey, String extras, OnDeleteCallback callback) {
        // Unlike deleteAccountWithAccount, this checks for null as well as empty before showing
        // the tips view; otherwise it only logs and the callback is never called.
        if (PrivacyInternal.Impl.mBaseUrl != null && !PrivacyInternal.Impl.mBaseUrl.isEmpty()) {
            DeleteTipsView.showView(accountId, sessionKey, extras, callback);
            return;
        }
        FunLog.d("[FPPrivacy] must init!");
    }
}
