/*
 * Builds a registry of social login helpers from configuration and forwards auth and logout calls
 * to them by login type. init turns each key of fpInfo.socialConfig into a helper class name, gets
 * the instance by reflection, and keeps it only if its login type is listed in
 * config.bindSupportTypeList and its own init succeeds. auth, logout, getSocialLogin and support
 * all read the resulting map, so they only find helpers that an earlier init registered. Access to
 * the map is synchronized on the class.
 */
package com.obterex.sdk.account.social;

import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunReflect;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.FPInfo;
import com.obterex.sdk.account.bean.FPConfig;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.impl.ConstantInternal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SocialFactory {
    /**
     * The key is inserted before "Helper". For example, a key "Xyz" resolves to
     * com.obterex.sdk.account.social.impl.XyzHelper.
     */
    private static final String SOCIAL_CLASS_NAME = "com.obterex.sdk.account.social.impl.%1$sHelper";

    /**
     * Keyed by login type, so if two config keys resolve to helpers with the same type, the later
     * one replaces the earlier.
     */
    private static final Map<ConstantInternal.LoginType, ISocialLogin> SOCIAL_TYPES = new HashMap<>();

    public static synchronized void init(final FPInfo fpInfo, final FPConfig config) {
        // If either argument is null, nothing is registered and the registry is left as it was.
        if (fpInfo == null || config == null) {
            return;
        }

        List<ConstantInternal.LoginType> bindSupportList = config.bindSupportTypeList;

        for (Map.Entry<String, JSONObject> stringJSONObjectEntry : fpInfo.socialConfig.entrySet()) {
            String className = stringJSONObjectEntry.getKey();
            if (TextUtils.isEmpty(className)) {
                continue;
            }

            // Calls the helper's static getInstance method; a null result skips that key.
            Object object = FunReflect.callStatic(String.format(SOCIAL_CLASS_NAME, className), "getInstance");
            if (object == null) {
                continue;
            }

            ISocialLogin iSocialLogin = (ISocialLogin) object;
            // A helper whose type is not in the bind-support list is skipped even though its class
            // was found.
            if (!bindSupportList.contains(iSocialLogin.loginType())) {
                continue;
            }

            try {
                iSocialLogin.init(stringJSONObjectEntry.getValue());
                // The helper is stored only after its init returns; if init throws, the error is
                // logged and the type stays unsupported.
                SOCIAL_TYPES.put(iSocialLogin.loginType(), iSocialLogin);
            } catch (Exception e) {
                FunLog.i("SocialFactory add " + className + " login err");
            }
        }
    }

    /**
     * Auth runs on the UI thread, and any exception is passed to the listener as result 111103. An
     * unsupported type reports the same code; both only when a listener is given.
     */
    public static void auth(final ConstantInternal.LoginType loginType, final AuthResultListener authResultListener) {
        final ISocialLogin iSocialLogin = getSocialLogin(loginType);
        if (iSocialLogin != null) {
            ThreadUtil.runOnUI(() -> {
                try {
                    iSocialLogin.auth(authResultListener);
                } catch (Exception e) {
                    if (authResultListener != null) {
                        authResultListener.onResult(new FPResult<>(111103, "auth err " + e.getMessage()));
                    }
                }
            });
        } else {
            if (authResultListener != null) {
                authResultListener.onResult(new FPResult<>(111103, "Not supported yet"));
            }
        }
    }

    /**
     * Does nothing for an unregistered type. Logout runs on the UI thread, and its exceptions are
     * only logged.
     */
    public static void logout(final ConstantInternal.LoginType loginType) {
        final ISocialLogin iSocialLogin = getSocialLogin(loginType);
        if (iSocialLogin != null) {
            ThreadUtil.runOnUI(() -> {
                try {
                    iSocialLogin.logout();
                } catch (Exception e) {
                    FunLog.i("SocialFactory logout " + iSocialLogin.loginType().title + " login err");
                }
            });
        }
    }

    public static synchronized ISocialLogin getSocialLogin(final ConstantInternal.LoginType loginType) {
        return SOCIAL_TYPES.get(loginType);
    }

    public static synchronized boolean support(final ConstantInternal.LoginType loginType) {
        return SOCIAL_TYPES.containsKey(loginType);
    }

    public static String getFailedMsg(final ConstantInternal.LoginType loginType) {
        // A null type gives an empty string; otherwise the type's title is put into the localized
        // failure text.
        if (loginType == null) {
            return "";
        }

        return String.format(FunResUtil.getString("fp__account_ui_social_login_fail"), loginType.title);
    }
}
