/*
 * Loads ad-tracking plugins named in a JSON config and fans calls out to them in load order.
 * attachBaseContext must run first. It reads the "sdk_list" array, creates each entry's
 * "plugin_class_name" as an AdvertTemplate, hands the plugin its own entry's JSON, and appends it
 * to a list that every later method walks. init, the lifecycle callbacks, track and
 * providerPermission all loop over that list, so before attachBaseContext, or when the config
 * yields no plugin, they do nothing or return empty results. parseMapping is a helper that plugins
 * call to read an event-id mapping.
 */
package com.obterex.sdk.fpx.advert;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.utils.JsonUtils;
import com.obterex.sdk.fpx.core.utils.StringUtil;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertWrapperInternal {
    /**
     * Only appended to, by attachBaseContext; calling that method twice loads every plugin again,
     * so each would then receive every callback twice.
     */
    private final List<AdvertTemplate> advertTemplateList = new ArrayList<>();

    private static class InstanceImpl {
        private static final AdvertWrapperInternal mInstance = new AdvertWrapperInternal();
    }

    public static final AdvertWrapperInternal getInstance() {
        return InstanceImpl.mInstance;
    }

    void appOnCreate(final Context context) {
    }

    void attachBaseContext(final Application application, final Context context, final String config) {
        // When JsonUtils.parseObject gives null, setup stops here and the plugin list stays empty.
        final JSONObject jsonObject = JsonUtils.parseObject(config);
        if (jsonObject == null) {
            FunLog.e("advert module init failed, please check config file");
            return;
        }
        final JSONArray jsonArray = jsonObject.optJSONArray("sdk_list");
        // An absent or empty "sdk_list" is handled like a bad config: logged, with no plugin
        // loaded.
        if (jsonArray == null || jsonArray.length() <= 0) {
            FunLog.e("advert module init failed, please check config file");
            return;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            final JSONObject sdkOb = jsonArray.optJSONObject(i);
            // Entries that are not JSON objects are skipped without any log.
            if (sdkOb != null) {
                final String advertClassName = sdkOb.optString("plugin_class_name");
                AdvertTemplate template = null;
                // A class is created only when ClassUtils.checkClass accepts the name against
                // AdvertTemplate. A rejected name, or getInstance returning null, silently drops
                // that entry, and loading continues with the next one.
                if (ClassUtils.checkClass(advertClassName, AdvertTemplate.class)) {
                    template = ClassUtils.getInstance(advertClassName, AdvertTemplate.class);
                }
                if (template != null) {
                    // Each plugin gets only its own entry as a string, not the whole config, and
                    // is added to the list only after its attachBaseContext returns.
                    template.attachBaseContext(context, sdkOb.toString());
                    advertTemplateList.add(template);
                }
            }
        }
    }

    // adMapping {"EVENT_ID":""}
    public Map<String, String> parseMapping(final String jsonString) {
        // Builds a new map from each top-level key to its string value. For example,
        // {"E1":"PURCHASE","E2":""} yields E1 to "PURCHASE" and E2 to the empty string. Input that
        // parses to null gives an empty map, and a key whose value getString throws on is left
        // out.
        final Map<String, String> eventConfig = new HashMap<>();
        final JSONObject jsonObject = JsonUtils.parseObject(jsonString);
        if (jsonObject == null) {
            return eventConfig;
        }
        final Iterator<String> it = jsonObject.keys();
        while (it.hasNext()) {
            final String eventId = it.next();
            try {
                final String ad = jsonObject.getString(eventId);
                eventConfig.put(eventId, ad);
            } catch (JSONException e) {
            }
        }
        return eventConfig;
    }

    public void track(final Map<String, Object> params) {
        // A missing "event_id" stops the call before any plugin sees it. Otherwise the id is
        // turned into a string, and the whole params map, event_id included, goes to each plugin.
        if (params == null || params.get("event_id") == null) {
            FunLog.d("event: params is null, finish");
            return;
        }
        if (advertTemplateList.isEmpty()) {
            FunLog.d("advert impl unload,finish");
            return;
        }

        final String eventId = StringUtil.toString(params.get("event_id"));

        for (AdvertTemplate template : advertTemplateList) {
            template.track(eventId, params);
        }
    }

    /**
     * The config map and listener are not used here; each plugin's init takes no arguments.
     */
    void init(final Map<String, String> config, final OnWrapperListener listener) {
        for (AdvertTemplate template : advertTemplateList) {
            template.init();
        }
    }

    void onStart() {
        for (AdvertTemplate template : advertTemplateList) {
            template.onStart();
        }
    }

    void onResume() {
        for (AdvertTemplate template : advertTemplateList) {
            template.onResume();
        }
    }

    void onPause() {
        for (AdvertTemplate template : advertTemplateList) {
            template.onPause();
        }
    }

    void onStop() {
        for (AdvertTemplate template : advertTemplateList) {
            template.onStop();
        }
    }

    void onRestart() {
        for (AdvertTemplate template : advertTemplateList) {
            template.onRestart();
        }
    }

    void onNewIntent(final Intent intent) {
        for (AdvertTemplate template : advertTemplateList) {
            template.onNewIntent(intent);
        }
    }

    void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        for (AdvertTemplate template : advertTemplateList) {
            template.onActivityResult(requestCode, resultCode, data);
        }
    }

    void onConfigurationChanged(final Configuration newConfig) {
        for (AdvertTemplate template : advertTemplateList) {
            template.onConfigurationChanged(newConfig);
        }
    }

    void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        for (AdvertTemplate template : advertTemplateList) {
            template.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    void onDestroy() {
        for (AdvertTemplate template : advertTemplateList) {
            template.onDestroy();
        }
    }

    List<PermissionInfo> providerPermission() {
        // Concatenates the plugins' lists in load order and keeps duplicates.
        final List<PermissionInfo> permissionInfos = new ArrayList<>();
        for (AdvertTemplate template : advertTemplateList) {
            permissionInfos.addAll(template.providerPermission());
        }
        return permissionInfos;
    }
}
