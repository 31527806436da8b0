/*
 * Connects the privacy SDK FPPrivacy to the wrapper framework as one shared singleton.
 * attachBaseContext reads default policy and agreement URLs from the startup config and caches the
 * company id. init must run after it, because it passes that company id and those defaults to
 * FPPrivacy and then opens the privacy prompt at once. The prompt's result goes to the stored
 * listener and is broadcast as a "privacy" event. deleteAccount clears local user data and reports
 * a logout when the SDK returns success.
 */
package com.obterex.sdk.fpx.privacy;

import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;
import com.obterex.sdk.fpx.core.msg_notify.FPXEventHandler;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.core.wrapper.privacy.OnPrivacyWrapperListener;
import com.obterex.sdk.privacy.FPPrivacy;

import java.util.Map;

import org.json.JSONObject;

/**
 * Obterex Global Privacy
 */
public final class ObterexPrivacy extends PrivacyTemplate {

    /**
     * Eagerly created, so each getInstance call returns this single object. The listener and
     * config stored by attachBaseContext and init live on it.
     */
    private final static ObterexPrivacy sInstance = new ObterexPrivacy();

    private Config platformConfig;
    private String companyId;
    private OnPrivacyWrapperListener listener;

    public static ObterexPrivacy getInstance() {
        FunLog.v("---------- ObteRexPrivacyGlobal  ----------");
        return sInstance;
    }


    @Override
    public void attachBaseContext(Context context, String configJson) {
        FunLog.v("---------- ObteRexPrivacyGlobal | attachBaseContext ----------");
        // Only the "extr" object of the config JSON is searched for the defaults below.
        JSONObject jConfig = FunJson.toJObject(configJson);
        jConfig = FunJson.optJObject(jConfig, "extr");
        platformConfig = new Config();
        try {
            // The company id is read as a string and also kept for FPPrivacy.attach in init.
            companyId = BaseWrapperManager.getInstance().getFpxConfig("company_id").toString();
            if(!companyId.isEmpty()) {
                // The company entry is a JSON string keyed by the company id, which is then parsed
                // as its own object.
                String company = FunJson.optString(jConfig, companyId);
                if(company != null && !company.isEmpty()) {
                    JSONObject jCompany = FunJson.toJObject(company);
                    platformConfig.defaultPrivacyPolicy = FunJson.optString(jCompany, "default_privacy_policy", "");
                    platformConfig.defaultUserAgreement = FunJson.optString(jCompany, "default_user_agreement", "");
                }
            }
            // If either company URL is empty, both are replaced by the top-level "extr" values.
            // For example, company "7" has only a policy while "extr" has a policy P and an
            // agreement U, so the result is P and U, never a mix.
            if (platformConfig.defaultPrivacyPolicy.isEmpty() || platformConfig.defaultUserAgreement.isEmpty()) {
                platformConfig.defaultPrivacyPolicy = FunJson.optString(jConfig, "default_privacy_policy", "");
                platformConfig.defaultUserAgreement = FunJson.optString(jConfig, "default_user_agreement", "");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init(OnPrivacyWrapperListener listener) {
        super.init(listener);
        this.listener = listener;

        FunLog.v("---------- ObteRexPrivacyGlobal | init ----------");


        FPPrivacy.attach(BaseWrapperManager.getInstance().getFpxConfig("app_id").toString(), BaseWrapperManager.getInstance().getHttpDomainUrl("privacy"),
                BaseWrapperManager.getInstance().getFpxConfig("channel_id").toString(), BaseWrapperManager.getInstance().getFpxConfig("sub_channel_id").toString(),
                BaseWrapperManager.getInstance().getFpxConfig("package_id").toString(), companyId);
        // Defaults are handed to FPPrivacy only when both URLs are non-empty.
        if (platformConfig != null && !platformConfig.defaultUserAgreement.isEmpty() && !platformConfig.defaultPrivacyPolicy.isEmpty()){
            FPPrivacy.setDefaultUrl(platformConfig.defaultPrivacyPolicy, platformConfig.defaultUserAgreement);
            FunLog.v("[ObteRexPrivacyGlobal | defaultPrivacyPolicy]:" + platformConfig.defaultPrivacyPolicy);
            FunLog.v("[ObteRexPrivacyGlobal | defaultPrivacyPolicy]:" + platformConfig.defaultUserAgreement);
        }

        // The privacy prompt opens as part of init, with no params.
        open(null);
    }


    public void open(Map<String, Object> params) {
        FunLog.v("---------- ObteRexPrivacyGlobal | open ----------");
        // params is not read. The agreement result goes to the listener, if one was set by init,
        // and is also posted as a "privacy" event with an "isAgree" field.
        FPPrivacy.openPrivacy((isAgree) -> {

            FunLog.i("[ObteRexPrivacyGlobal] isAgree:[{0}]", isAgree);

            if (listener != null) {
                listener.onNext(isAgree);
            }

            FPXEventHandler.buildEvent().setTag("privacy").put("isAgree", isAgree).post();

        });
    }


    /**
     * Always reports that account deletion is available.
     */
    public boolean hasDeleteAccount(Map<String, Object> params) {
        return true;
    }

    public void deleteAccount(Map<String, Object> params) {

        // The deletion uses the session key of the current user. Only result code 1 clears local
        // data, switches the log agent's account and reports a successful platform logout with
        // code 1. Any other code changes nothing.
        FPPrivacy.deleteAccountWithAccount(FPXData.getInstance().getUserData().sessionKey, code -> {
            if (code == 1) {
                FPXData.getInstance().clear();
                FPXLogAgent.getInstance().switchAccount();
                BaseWrapperManager.getInstance().wrapperCallback("platform", "logout", 1, "logout success", null);
            }
        });
    }


    @Override
    public String getName() {
        return "ObteRexPrivacyGlobal";
    }

    @Override
    public String getVersion() {
        return "1.0.0";
    }
}
