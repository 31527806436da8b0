/*
 * Picks this module's crash template from the sdk_list in attachBaseContext and runs its init
 * later. getTemplate returns that same instance, or null when no entry yielded a CrashTemplate
 * instance.
 */
package com.obterex.sdk.fpx.crash;

import android.app.Application;
import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.wrapper.WrapperConstant;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the crash module's template: the first sdk_list entry whose plugin_class_name is a
 * CrashTemplate.
 */
public class WrapperInternal {
    private CrashTemplate mTemplate;

    void attachBaseContext(Application application, Context context, String config) {
        JSONArray sdkList = FunJson.toJObject(config).optJSONArray(WrapperConstant.SDK_LIST);
        // The loop stops as soon as a template is held, so later CrashTemplate entries are
        // ignored. An entry whose instance comes back null leaves mTemplate null, and the search
        // moves on to the next entry.
        for (int i = 0; sdkList != null && i < sdkList.length() && mTemplate == null; i++) {
            JSONObject sdk = sdkList.optJSONObject(i);
            String className = FunJson.optString(sdk, WrapperConstant.PLUGIN_CLASS_NAME);
            if (ClassUtils.checkClass(className, CrashTemplate.class)) {
                mTemplate = ClassUtils.getInstance(className, CrashTemplate.class);
                if (mTemplate != null) {
                    mTemplate.attachBaseContext(context, sdk.toString());
                }
            }
        }
        if (mTemplate == null) {
            FunLog.e("[WrapperInternal|attachBaseContext] crash: no template in {0}", config);
        }
    }

    void init(Map<String, String> params, OnWrapperListener listener) {
        // Without a template, init does nothing.
        if (mTemplate != null) {
            mTemplate.init();
        }
    }

    /**
     * The loaded template, or null.
     */
    CrashTemplate getTemplate() {
        return mTemplate;
    }
}
