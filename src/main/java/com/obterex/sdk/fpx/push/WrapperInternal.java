/*
 * Loads push plugins from the "sdk_list" array in the module config and fans calls out to them.
 * attachBaseContext instantiates each listed PushTemplate class and hands it its own config entry.
 * init and every activity lifecycle callback are then forwarded to each plugin in list order.
 * callFunction calls the named method on every plugin by reflection, so one request such as
 * registerDeviceToken reaches all loaded plugins.
 */
package com.obterex.sdk.fpx.push;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.utils.JsonUtils;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WrapperInternal extends WrapperLifecycleTemplate {
    /**
     * Filled only in attachBaseContext, in sdk_list order; that order also decides the order of
     * init, lifecycle and function calls.
     */
    private final List<PushTemplate> pushTemplateList = new ArrayList<>();

    /*package*/
    void attachBaseContext(Application application, Context context, String configJson) {
        JSONObject jsonObject = JsonUtils.parseObject(configJson);
        // An unparsable config or a missing or empty sdk_list leaves the list empty; later calls
        // then do nothing instead of failing.
        if (jsonObject == null) {
            FunLog.e("notice module init failed, please check config file");
            return;
        }
        JSONArray array = jsonObject.optJSONArray("sdk_list");
        if (array == null || array.length() == 0) {
            FunLog.e("notice module init failed, please check config file");
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            // Entries that are not JSON objects are skipped without logging.
            JSONObject sdkObj = array.optJSONObject(i);
            if (sdkObj == null) {
                continue;
            }
            String className = sdkObj.optString("plugin_class_name");
            PushTemplate pushTemplate = null;
            // A plugin is kept only if ClassUtils.checkClass accepts the name for PushTemplate and
            // getInstance returns non-null. A missing "plugin_class_name" gives an empty name from
            // optString.
            if (ClassUtils.checkClass(className, PushTemplate.class)) {
                pushTemplate = ClassUtils.getInstance(className, PushTemplate.class);
            }
            if (pushTemplate == null) {
                continue;
            }
            // Each plugin receives only its own sdk_list entry as a JSON string, not the whole
            // config.
            pushTemplate.attachBaseContext(context, sdkObj.toString());
            pushTemplateList.add(pushTemplate);
        }
    }

    /*package*/
    void init(Map<String, String> extra, OnWrapperListener listener) {
        // extra and listener are not passed on; plugins read their settings from the static
        // sources they use in init.
        for (PushTemplate channelHelper : pushTemplateList) {
            channelHelper.init();
        }
    }

    @Override
    public void onStart() {
        // Each lifecycle callback goes to every plugin in load order.
        for (PushTemplate channelHelper : pushTemplateList) {
            channelHelper.onStart();
        }
    }

    @Override
    public void onResume() {
        for (PushTemplate channelHelper : pushTemplateList) {
            channelHelper.onResume();
        }
    }

    @Override
    public void onPause() {
        for (PushTemplate channelHelper : pushTemplateList) {
            channelHelper.onPause();
        }
    }

    @Override
    public void onStop() {
        for (PushTemplate channelHelper : pushTemplateList) {
            channelHelper.onStop();
        }
    }

    @Override
    public void onRestart() {
        for (PushTemplate channelHelper : pushTemplateList) {
            channelHelper.onRestart();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        for (PushTemplate channelHelper : pushTemplateList) {
            channelHelper.onNewIntent(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (PushTemplate channelHelper : pushTemplateList) {
            channelHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        for (PushTemplate channelHelper : pushTemplateList) {
            channelHelper.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (PushTemplate channelHelper : pushTemplateList) {
            channelHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onDestroy() {
        for (PushTemplate channelHelper : pushTemplateList) {
            channelHelper.onDestroy();
        }
    }

    public Object callFunction(String functionName, Map<String, Object> param) {
        for (PushTemplate pushTemplate : pushTemplateList) {
            // Any return value from the invoked method is dropped, and the call always returns
            // null. Results reach the caller only through PushCallback.
            ClassUtils.invoke(pushTemplate, "push", functionName, param);
        }
        return null;
    }
}
