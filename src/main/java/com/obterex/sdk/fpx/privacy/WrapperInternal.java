/*
 * Reads the privacy module's config JSON, walks its sdk_list and keeps the first entry whose
 * plugin_class_name yields a PrivacyTemplate through ClassUtils, handing that template its own
 * entry as JSON. attachBaseContext has to run before init, which either passes the listener to the
 * template or, with none loaded, answers yes at once.
 */
package com.obterex.sdk.fpx.privacy;

import android.app.Application;
import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.utils.JsonUtils;
import com.obterex.sdk.fpx.core.wrapper.privacy.OnPrivacyWrapperListener;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the privacy template named in the module config's sdk_list (the first that loads) and
 * starts it.
 */
public final class WrapperInternal {

    private PrivacyTemplate mTemplate;

    void attachBaseContext(Application application, Context context, String configJson) {
        JSONObject config = JsonUtils.parseObject(configJson);
        // Unparseable config and a missing sdk_list both end here, leaving no template.
        JSONArray array = config == null ? null : config.optJSONArray("sdk_list");
        if (array == null) {
            FunLog.e("[PrivacyWrapperInternal|attachBaseContext] no sdk_list in {0}", configJson);
            return;
        }
        // The loop stops once a template loads. For a list [bad, A, B], the bad entry yields null,
        // A is kept, and B is never created.
        for (int i = 0; i < array.length() && mTemplate == null; i++) {
            JSONObject sdkObj = array.optJSONObject(i);
            if (sdkObj == null) {
                continue;
            }
            mTemplate = ClassUtils.getInstance(sdkObj.optString("plugin_class_name"), PrivacyTemplate.class);
            if (mTemplate != null) {
                mTemplate.attachBaseContext(context, sdkObj.toString());
            }
        }
    }

    void appOnCreate(Context context) {
    }

    /**
     * Without a template nothing asks the user, so the listener is told yes at once.
     */
    void init(Map<String, String> config, OnPrivacyWrapperListener listener) {
        if (mTemplate == null) {
            FunLog.w("[PrivacyWrapperInternal|init] no privacy template loaded");
            if (listener != null) {
                listener.onNext(true);
            }
            return;
        }
        mTemplate.init(listener);
    }

    PrivacyTemplate getTemplateImp() {
        return mTemplate;
    }
}
