/*
 * Keeps one lazily created risk checker for the process. initWithOrganization must be called
 * before showRiskWithLever; if it was not, or either value is null or empty, the callback gets -1
 * at once. Level 2 opens SMCaptchaView with the stored values and passes it the callback. Level 3
 * only shows a short toast and never calls the callback. Any other level does nothing.
 */
package com.obterex.sdk.risk;

import android.widget.Toast;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunResUtil;

public class FPRiskSDK {


    private static FPRiskSDK instance;

    private String organization;
    private String smAppId;

    public static FPRiskSDK getInstance() {
        if (instance == null) {
            instance = new FPRiskSDK();
        }
        return instance;
    }

    /**
     * @param org   fun org
     * @param appId sm app id
     */
    public void initWithOrganization(String org, String appId) {
        this.organization = org;
        this.smAppId = appId;
    }

    public void showRiskWithLever(int level, OnRiskCallback callback) {
        // Both values are tested for null and empty, so a blank argument to initWithOrganization
        // fails here too.
        if (organization == null || organization.isEmpty() || smAppId == null || smAppId.isEmpty()) {
            callback.callback(-1, "risk check fail[-1009]");
            return;
        }
        // level 2: captcha check, level 3: high risk tips
        if (level == 2) {
            SMCaptchaView.showView(this.organization, this.smAppId, callback);
        } else if (level == 3) {
            Toast.makeText(FunSdk.getActivity(), FunResUtil.getString("fp_risk__level_high_tips"), Toast.LENGTH_SHORT).show();
        }
    }


}
