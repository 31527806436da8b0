package com.obterex.sdk.account.impl;

import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.FPInfo;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.risk.FPRiskSDK;

/**
 * The captcha the account server asks for (code 110011). The risk module shows it with the
 * build info's Shumei ids; its rid is checked by the account server (behavior_verify), and only
 * a passed check runs the retry of the request that was refused.
 */
public class SMCaptchaManager {

    private static final SMCaptchaManager sInstance = new SMCaptchaManager();

    private SMCaptchaManager() {
    }

    public static SMCaptchaManager getInstance() {
        return sInstance;
    }

    /**
     * Shows the captcha over the host page; onPass retries the refused request.
     */
    public void showSmCaptcha(Context context, FunViewGroup<?> host, FunSizeAdapter sizeAdapter, Runnable onPass) {
        showSmCaptchaWithView(onPass);
    }

    /**
     * Shows the captcha as its own page; onPass retries the refused request.
     */
    public void showSmCaptchaWithView(Runnable onPass) {
        FPInfo info = ConfigManager.getInstance().getBuildInfo();
        FPRiskSDK.getInstance().initWithOrganization(info.SmVOrganization, info.SmVAppid);
        FPRiskSDK.getInstance().showRiskWithLever(2, (code, msg) -> {
            FunLog.i("[SMCaptchaManager|showSmCaptcha] captcha code:{0}", code);
            if (code != 0) {
                FPAccountAPI.riskVerification(false);
                FPToast.show(msg, false);
                return;
            }
            FPAccountAPI.verifySmCaptcha(msg, result -> {
                FPAccountAPI.riskVerification(result.code == 0);
                if (result.code == 0) {
                    onPass.run();
                } else {
                    FPToast.show(result.msg, false);
                }
            });
        });
    }
}
