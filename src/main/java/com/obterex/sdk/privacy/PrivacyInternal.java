/*
 * Keeps the privacy configuration and the user's agreement state, and decides when the agreement
 * dialog must be shown. checkPrivacy answers the caller from a cached agreement flag or from
 * PrivacyTipsView. It then asks the server for the current policy version and the document links.
 * A newer version clears the cached flag, so the next check shows the dialog again. Document links
 * live in FunSPref, written by setDefaultUrl and by the server response. The goto methods read
 * them and fall back to fixed pages when nothing is stored.
 */
package com.obterex.sdk.privacy;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.privacy.delete_account.DeleteAccountAPI;
import com.obterex.sdk.privacy.listener.FPCallback;
import com.obterex.sdk.privacy.view.PrivacyTipsView;
import com.obterex.sdk.privacy.view.ShowHtmlView;

import org.json.JSONObject;

public class PrivacyInternal {

    /**
     * Single shared instance used by FPPrivacy; its config fields are public so FPPrivacy can read
     * them directly.
     */
    public static final PrivacyInternal Impl = new PrivacyInternal();

    /**
     * Agreement flag and last seen remote policy version, both kept in FunSPref under the app
     * context.
     */
    private static final String KEY_CACHE_PRIVACY_RESULT = "FP__CACHE_PRIVACY_RESULT";
    private static final String KEY_CACHE_PRIVACY_VERSION = "FP__CACHE_PRIVACY_VERSION";
    /**
     * Document link keys, written by setDefaultUrl and by the remote response, and read by the
     * goto methods.
     */
    private static final String Key_Sp_Privacy_Policy = "Key_Sp_Privacy_Policy";
    private static final String Key_Sp_User_Agreement = "Key_Sp_User_Agreement";
    private static final String Key_Sp_Children_Agreement = "Key_Sp_Children_Agreement";
    private static final String Key_Sp_ThirdSDK_Agreement = "Key_Sp_ThirdSDK_Agreement";

    /**
     * Set by attach; fields that a shorter overload does not take keep their earlier values.
     */
    public String mAppId;
    public String mBaseUrl;
    public String mPkgChannel;
    public String mChannelId;
    public String mSubChannelId;
    public String mPackageId;
    public String mCompanyId;

    PrivacyInternal() {
    }

    public void attach(String appId, String baseUrl) {
        mAppId = appId;
        mBaseUrl = baseUrl;
        // Same fixed value in every overload, sent as pkg_channel in the version request.
        mPkgChannel = "golbal_android";
    }

    public void attach(String appId, String baseUrl, String channelId, String subChannelId, String packageId) {
        mAppId = appId;
        mBaseUrl = baseUrl;
        mPkgChannel = "golbal_android";
        mChannelId = channelId;
        mSubChannelId = subChannelId;
        mPackageId = packageId;
    }

    public void attach(String appId, String baseUrl, String channelId, String subChannelId, String packageId, String companyId) {
        mAppId = appId;
        mBaseUrl = baseUrl;
        mPkgChannel = "golbal_android";
        mChannelId = channelId;
        mSubChannelId = subChannelId;
        mPackageId = packageId;
        mCompanyId = companyId;
    }

    /**
     * Writes the same keys that a remote response overwrites, so the later write wins; this
     * overload leaves the children and third-party links as they were.
     */
    public void setDefaultUrl(String privacyUrl, String userAgreementUrl) {
        FunSPref.putStr(FunSdk.getActivity(), Key_Sp_Privacy_Policy, privacyUrl);
        FunSPref.putStr(FunSdk.getActivity(), Key_Sp_User_Agreement, userAgreementUrl);
    }

    public void setDefaultUrl(String privacyUrl, String userAgreementUrl, String childrenAgreementUrl, String thirdAgreementUrl) {
        FunSPref.putStr(FunSdk.getActivity(), Key_Sp_Privacy_Policy, privacyUrl);
        FunSPref.putStr(FunSdk.getActivity(), Key_Sp_User_Agreement, userAgreementUrl);
        FunSPref.putStr(FunSdk.getActivity(), Key_Sp_Children_Agreement, childrenAgreementUrl);
        FunSPref.putStr(FunSdk.getActivity(), Key_Sp_ThirdSDK_Agreement, thirdAgreementUrl);
    }


    void checkPrivacy(FPCallback callback) {

        // With no stored agreement the dialog is shown; otherwise success is reported immediately
        // and stored again.
        boolean privacyResult = FunSPref.getBool(FunSdk.getAppContext(), KEY_CACHE_PRIVACY_RESULT);
        if (!privacyResult) {
            showPrivacyTipsView(callback);
        } else {
            backResult(callback, true);
        }
        // The remote check runs on every call, whichever branch ran above, so its effect only
        // shows on the next call.
        checkRemoteVersion((result) -> {
            int localVer = FunSPref.getInt(FunSdk.getAppContext(), KEY_CACHE_PRIVACY_VERSION);
            if (result.code == 0
                    && result.data != null
                    && result.data > localVer) {
                // Example: stored version 3, remote id 4 clears the agreement flag and stores 4,
                // so the next openPrivacy shows the dialog. A stored version of 0 skips the clear,
                // so recording the first version never revokes an agreement.
                if (localVer != 0) {
                    FunSPref.putBool(FunSdk.getAppContext(), KEY_CACHE_PRIVACY_RESULT, false);
                }
                FunSPref.putInt(FunSdk.getAppContext(), KEY_CACHE_PRIVACY_VERSION, result.data);
            }
        });

    }

    private void showPrivacyTipsView(FPCallback callback) {
        // Whatever the user picks goes through backResult, so a decline stores false and the
        // dialog appears again next time.
        PrivacyTipsView.show(FunSdk.getActivity(), (agreed) -> backResult(callback, agreed));
    }

    private void backResult(FPCallback callback, boolean result) {
        // The flag is stored before the callback is posted, and onResult always runs on the UI
        // thread, whichever thread called.
        FunSPref.putBool(FunSdk.getAppContext(), KEY_CACHE_PRIVACY_RESULT, result);
        ThreadUtil.runOnUI(() -> {
            callback.onResult(result);
        });
    }


    private void checkRemoteVersion(ResultCallback callback) {
        JSONObject wrapJson = new JSONObject();

        FunJson.put(wrapJson, "app_id", mAppId);
        FunJson.put(wrapJson, "pkg_channel", mPkgChannel);
        FunJson.put(wrapJson, "os", "android");
        // Language is always cn here, unlike the delete-account URL, which uses the app language.
        FunJson.put(wrapJson, "lang", "cn");
        FunJson.put(wrapJson, "company_id", mCompanyId);
        FunHttpHelper.send(DeleteAccountAPI.buildAccountRequest("/api/privacy/privacy", wrapJson), new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                FunLog.i("[PrivacyController] response: [{0}]", response.bodyString());
                JSONObject body = response.bodyJson();
                // A missing code reads as -1, which fails checkPrivacy's code == 0 test.
                int code = FunJson.optInt(body, "code", -1);
                String msg = FunJson.optString(body, "msg");
                JSONObject dataJson = FunJson.optJObject(body, "data");

                // The id is the policy version that checkPrivacy compares with the stored one.
                int id = FunJson.optInt(dataJson, "id");
                String user_agreement_link = FunJson.optString(dataJson, "user_agreement_link");
                String privacy_agreement_link = FunJson.optString(dataJson, "privacy_agreement_link");

                //儿童隐私政策
                String children_agreement_link = FunJson.optString(dataJson, "children_agreement_link");
                //第三方SDK协议和信息清单
                String third_agreement_link = FunJson.optString(dataJson, "third_agreement_link");

                // Only non-empty links overwrite stored ones, so an empty field keeps whatever
                // setDefaultUrl or an earlier response saved.
                if (!user_agreement_link.isEmpty()) {
                    FunSPref.putStr(FunSdk.getActivity(), Key_Sp_User_Agreement, user_agreement_link);
                }
                if (!privacy_agreement_link.isEmpty()) {
                    FunSPref.putStr(FunSdk.getActivity(), Key_Sp_Privacy_Policy, privacy_agreement_link);
                }

                if (!children_agreement_link.isEmpty()) {
                    FunSPref.putStr(FunSdk.getActivity(), Key_Sp_Children_Agreement, children_agreement_link);
                }

                if (!third_agreement_link.isEmpty()) {
                    FunSPref.putStr(FunSdk.getActivity(), Key_Sp_ThirdSDK_Agreement, third_agreement_link);
                }

                FPPrivacyResult<Integer> result = new FPPrivacyResult<>(code, msg);
                result.setData(id);
                callback.onResult(result);
            }

            @Override
            public void onFailure(FunHttpException e) {
                FunLog.w("[PrivacyController] get remote version failed, {0}", e.httpInfo(), e);
                // Failure uses code -1000 and sets no data, so checkPrivacy changes neither the
                // flag nor the version.
                FPPrivacyResult<Integer> result = new FPPrivacyResult<>(-1000, e.getMessage());
                callback.onResult(result);
            }
        });
    }

    interface ResultCallback {
        void onResult(FPPrivacyResult<Integer> result);
    }

    /**
     * 打开隐私政策
     */
    void gotoPrivacyPolicy() {
        String title = FunResUtil.getString("fp_privacy_policy__privacy_policy");
        String url = FunSPref.getStr(FunSdk.getActivity(), Key_Sp_Privacy_Policy, "");
        FunLog.d("gotoPrivacyPolicy:" + url);
        // An empty stored link falls back to a fixed page; the other three goto methods follow the
        // same pattern.
        if (url.isEmpty()) {
            url = "https://www.publisher.example/privacy-policy.html?lang=cn";
        }
        ShowHtmlView.show(FunSdk.getActivity(), title, url);
    }

    /**
     * 打开用户协议
     */
    void gotoUserAgreement() {
        String title = FunResUtil.getString("fp_privacy_policy__user_agreement");
        String url = FunSPref.getStr(FunSdk.getActivity(), Key_Sp_User_Agreement, "");
        FunLog.d("gotoUserAgreement:" + url);
        if (url.isEmpty()) {
            url = "https://www.publisher.example/terms-conditions.html?lang=cn";
        }
        ShowHtmlView.show(FunSdk.getActivity(), title, url);
    }

    void gotoChildren() {
        String title = FunResUtil.getString("fp_privacy_policy__child_agreement");
        String url = FunSPref.getStr(FunSdk.getActivity(), Key_Sp_Children_Agreement, "");
        if (url.isEmpty()) {
            url = "https://www.publisher.example/children-policy.html?lang=cn";
        }
        ShowHtmlView.show(FunSdk.getActivity(), title, url);
    }

    void gotoThirdSDK() {
        String title = FunResUtil.getString("fp_privacy_policy__third_agreement");
        String url = FunSPref.getStr(FunSdk.getActivity(), Key_Sp_ThirdSDK_Agreement, "");
        if (url.isEmpty()) {
            url = "https://www.publisher.example/information-list.html?lang=cn";
        }
        ShowHtmlView.show(FunSdk.getActivity(), title, url);
    }
}
