/*
 * Builds analytics events as nested maps, serializes them to JSON and hands each one to BIReport
 * as a ReportEvent. Every traceEvent overload leads to the eight-argument form, which picks one of
 * two layouts. The standard layout combines a header from generateBasic, the caller's params, and
 * a properties map that BaseFieldManager fills with device, user and hardware fields chosen per
 * event name. The RUM layout uses a smaller header and a fixed set of properties. Session and
 * launch ids in the header are read from the CoreComponent singleton when the call is made, so
 * they show its state at that moment. trackCustom skips all of this and reports the caller's data
 * with only event_tag added.
 */
package com.obterex.sdk.bi.component;

import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.AppUtils;
import com.milavia.sdk.base.utils.DeviceUtils;
import com.milavia.sdk.base.utils.FunChannelReader;
import com.milavia.sdk.base.utils.FunDevice;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.obterex.sdk.bi.BIReport;
import com.obterex.sdk.bi.FPCacheManager;
import com.obterex.sdk.bi.FunLogAgent;
import com.obterex.sdk.bi.bean.ReportEvent;
import com.obterex.sdk.bi.util.DeviceData;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class BaseComponent {

    private String appsFlyers_id;

    /**
     * The JVM creates the instance once, on first access of InstanceImpl, so every caller shares
     * the same object.
     */
    public static BaseComponent getInstance() {
        return BaseComponent.InstanceImpl.mInstance;
    }

    /**
     * Standard (non-RUM) event, not flagged immediate, with an empty params map so the header
     * stays as generateBasic builds it.
     */
    public void traceEvent(String eventName, String tag, Map<String, Object> detail, Map<String, Object> properties) {
        traceEvent(eventName, tag,false, detail, properties, new HashMap<>());
    }

    /**
     * Same as above, but params are merged into the header and may replace its fields.
     */
    public void traceEvent(String eventName, String tag,
                           Map<String, Object> detail, Map<String, Object> properties, Map<String, Object> params) {
        traceEvent(eventName, tag,false, detail, properties, params);
    }

    public void traceEvent(String eventName, String tag, boolean immediately,
                           Map<String, Object> detail, Map<String, Object> properties,
                           Map<String, Object> params) {
        traceEvent(eventName, tag, immediately, detail, properties, params, false);
    }

    /**
     * 组装事件数据并上报
     */
    public void traceEvent(String eventName, String tag, boolean immediately,
                           Map<String, Object> detail, Map<String, Object> properties,
                           Map<String, Object> params, boolean isRUM) {
        // Every header and property builder reads this config, so without one the event is dropped
        // here and is not kept for later.
        if (FunLogAgent.getInstance().getConfig() == null) {
            return;
        }
        // Null detail or properties become empty maps, so the "detail" and "properties" keys
        // always appear in the JSON, as {} when the caller gave nothing.
        if (detail == null ) {
            detail = new ConcurrentHashMap<>();
        }
        if (properties == null) {
            properties = new ConcurrentHashMap<>();
        }
        Map<String, Object> jsonObj = null;
        Map<String, Object>  eventDetail;
        // RUM events ignore params entirely; only the standard branch merges them.
        if (isRUM) {
            jsonObj = generateRum(eventName, tag);
            // generateRUMProperties writes into the map it is given and returns that same map, so
            // a properties map supplied by the caller gains the RUM keys.
            eventDetail = generateRUMProperties(properties);
        } else {
            jsonObj = generateBasic(eventName, tag);
            // Params are merged after the header is built, so they replace header values with the
            // same key. launchFix relies on this: params {event_ts=5000, launch_id=L} replace the
            // current System time and CoreComponent.mLaunchId in the header.
            mapPutAll(jsonObj, params);
            eventDetail = generateProperties(eventName, properties);
        }
        jsonObj.put("properties", eventDetail);
        jsonObj.put("detail", detail);

        ReportEvent reportEvent = new ReportEvent();
        reportEvent.setTag(tag);
        reportEvent.setEventName(eventName);
        // org.json turns the nested properties and detail maps into JSON objects, so the whole
        // event becomes one JSON string.
        JSONObject jsonData = new JSONObject(jsonObj);
        reportEvent.setEventData(jsonData.toString());
        reportEvent.setImmediately(immediately);

        BIReport.getInstance().report(reportEvent);
    }

    /**
     * params must hold a Map or JSONObject under "data"; any other value, including a missing key,
     * is logged and dropped. A null params map or a JSONException ends in the catch block, so no
     * exception reaches the caller.
     */
    public void trackCustom(String eventTag, Map<String, Object> params) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (params.get("data") instanceof java.util.Map) {
                jsonObject = new JSONObject((java.util.Map)params.get("data"));
            } else if (params.get("data") instanceof java.util.HashMap) {
                jsonObject = new JSONObject((java.util.Map)params.get("data"));
            } else if (params.get("data") instanceof JSONObject){
                jsonObject = (JSONObject) params.get("data");
            }  else  {
                FunLog.w("trackCustom data is not json");
                return;
            }
            // event_tag is written into the data itself, so a JSONObject passed by the caller is
            // changed in place. This ReportEvent gets no tag or event name and is not flagged
            // immediate.
            jsonObject.put("event_tag", eventTag);
            ReportEvent reportEvent = new ReportEvent();
            reportEvent.setEventData(jsonObject.toString());
            reportEvent.setImmediately(false);
            BIReport.getInstance().report(reportEvent);
        } catch (Exception e) {
            FunLog.w("trackCustom data is not json" + e.getMessage());
        }
    }


    /**
     * Standard header with data_version "1.0". mapPut stores null values as "", for example the
     * session id when no session is active.
     */
    private Map<String, Object> generateBasic(String eventName, String tag) {
        ConcurrentHashMap<String, Object> jsonObject = new ConcurrentHashMap<>();
        mapPut(jsonObject, "app_id", FunLogAgent.getInstance().getConfig().getLogAgentAppId());
        mapPut(jsonObject, "event_ts", System.currentTimeMillis());
        mapPut(jsonObject, "event", eventName);
        mapPut(jsonObject, "log_source", getLogSource(eventName, tag));
        mapPut(jsonObject, "data_version", "1.0");
        mapPut(jsonObject, "event_tag", tag);
        // Both ids are read from CoreComponent's public fields at call time, not at the time the
        // event happened.
        mapPut(jsonObject, "session_id", CoreComponent.getInstance().mSessionId);
        mapPut(jsonObject, "launch_id", CoreComponent.getInstance().mLaunchId);
        mapPut(jsonObject, "fpid", FPCacheManager.getInstance().getFpid());
        return jsonObject;
    }

    /**
     * RUM header with data_version "2.0". Unlike generateBasic it carries no log_source, launch_id
     * or fpid.
     */
    private Map<String, Object> generateRum(String eventName, String tag) {
        ConcurrentHashMap<String, Object> jsonObject = new ConcurrentHashMap<>();
        mapPut(jsonObject, "event_tag", tag);
        mapPut(jsonObject, "app_id", FunLogAgent.getInstance().getConfig().getLogAgentAppId());
        mapPut(jsonObject, "data_version", "2.0");
        mapPut(jsonObject, "event", eventName);
        mapPut(jsonObject, "event_ts", System.currentTimeMillis());
        mapPut(jsonObject, "session_id", CoreComponent.getInstance().mSessionId);
        return jsonObject;
    }

    /**
     * The "custom" tag is checked first, then the three named events. For example, tag "core" with
     * event "loading" gives "app", and tag "core" with "launch_start" gives "sdk". equals is
     * called on tag and eventName, so both must be non-null.
     */
    private String getLogSource(String eventName, String tag) {
        if (tag.equals("custom")) {
            return "app";
        } else if ((eventName.equals("tutorial") || eventName.equals("tutorial_complete")
                || eventName.equals("loading"))) {
            return "app";
        } else {
            return "sdk";
        }
    }

    /**
     * BaseFieldManager picks the field groups by event name, and an event may get none, one or
     * several of them. Caller properties are merged last, so a caller value replaces an automatic
     * field with the same key.
     */
    private Map<String, Object> generateProperties(String eventName, Map<String, Object> jsonObject) {
        ConcurrentHashMap<String, Object> properties = new ConcurrentHashMap<>();
        if (BaseFieldManager.isP0(eventName)) {
            insertP0Fields(properties);
        }
        if (BaseFieldManager.isP1(eventName)) {
            insertP1Fields(properties);
        }
        if (BaseFieldManager.isP2(eventName)) {
            insertP2Fields(properties);
        }

        mapPutAll(properties, jsonObject);
        return properties;
    }

    private void insertP0Fields(Map<String, Object> properties) {
        mapPut(properties, "bundle_id", AppUtils.getPackageName(FunSdk.getActivity()));
        mapPut(properties, "device_id", DeviceUtils.getAndroidId());
        mapPut(properties, "fp_device_id", FunDevice.getFpDeviceId());
        mapPut(properties, "android_id", DeviceUtils.getDeviceInfo().androidId);
        mapPut(properties, "idfa", "");
        mapPut(properties, "idfv", "");
        mapPut(properties, "imei", DeviceUtils.getDeviceInfo().imei);
        mapPut(properties, "device_type", DeviceUtils.getDeviceType());
        mapPut(properties, "device_lang", DeviceUtils.getDeviceLang());
        mapPut(properties, "os_version", DeviceUtils.getOsVersion());
        mapPut(properties, "sdk_version", "1.5.0");
        mapPut(properties, "app_install_ts", DeviceUtils.getAppInstallTs());
        mapPut(properties, "channel_id", FunLogAgent.getInstance().getConfig().getChannelId());
        mapPut(properties, "sub_channel_id", FunLogAgent.getInstance().getConfig().getSubChannelId());
        // Fallback chain: the sub channel code, then the TT channel code, then "00000000". The
        // result is joined to the package channel, so package channel "abc" with no codes gives
        // "abc.00000000".
        String subChannel = FunChannelReader.getSubChannelCode();
        if (TextUtils.isEmpty(subChannel)) {
            subChannel = FunChannelReader.getTTChannelCode();
        }
        if (TextUtils.isEmpty(subChannel)) {
            subChannel = "00000000";
        }

        mapPut(properties, "sub_channel_code", FunLogAgent.getInstance().getConfig().getPkgChannel() + "." + subChannel);
        mapPut(properties, "app_instance_id", FunDevice.getAppInstanceId());
        mapPut(properties, "appsflyer_id", FunDevice.getAppsflyerId());
        mapPut(properties, "du_cdid", "");
        mapPut(properties, "du_idfa", "");
        mapPut(properties, "du_oaid", "");
        mapPut(properties, "oaid", FunDevice.getOaid());
        mapPut(properties, "gaid", DeviceUtils.getDeviceInfo().gaid);
        mapPut(properties, "ip", DeviceUtils.getDeviceInfo().clientIP);
        mapPut(properties, "os", DeviceUtils.getDeviceInfo().os);
        mapPut(properties, "lang", FunLanguageUtils.getLocale().getLanguage());
        mapPut(properties, "app_version", DeviceUtils.getVersionName());
        mapPut(properties, "pkg_channel", FunLogAgent.getInstance().getConfig().getPkgChannel());
    }

    private void insertP1Fields(Map<String, Object> properties) {
        mapPut(properties, "fpid_create_ts", FPCacheManager.getInstance().getUserCreateTimeTs());
        mapPut(properties, "game_uid", FPCacheManager.getInstance().getGameUid());
        mapPut(properties, "game_uid_create_ts", FPCacheManager.getInstance().getGameUidCreateTs());
        mapPut(properties, "level", FPCacheManager.getInstance().getLevel());
        mapPut(properties, "vip_level", FPCacheManager.getInstance().getVipLevel());
        mapPut(properties, "aid", FPCacheManager.getInstance().getAid());
        mapPut(properties, "gameserver_id", FPCacheManager.getInstance().getGameServerId());
    }

    private void insertP2Fields(Map<String, Object> properties) {
        mapPut(properties, "battery_info", DeviceUtils.getBatteryInfo());
        mapPut(properties, "cpu_max_freq_khz", DeviceUtils.getDeviceInfo().cpuMaxFreqKHz);
        mapPut(properties, "cpu_rate", DeviceUtils.getCpuRate());
        mapPut(properties, "cpu_type", DeviceUtils.getDeviceInfo().cpuType);
        mapPut(properties, "gpu_type", DeviceUtils.getDeviceInfo().gpuType);
        mapPut(properties, "device_level", DeviceUtils.getDeviceInfo().deviceLevel);
        mapPut(properties, "graphics_api", DeviceUtils.getDeviceInfo().graphicsAPI);
        mapPut(properties, "available_memory", DeviceUtils.getAvailableMemory(FunSdk.getActivity()));

        try {
            // Total memory in bytes is converted to whole mebibytes as a string, so 4294967296
            // bytes gives "4096". Any Throwable from the lookup stores "0" instead, so one failing
            // probe does not abort the event.
            mapPut(properties, "ram_mb", "" + DeviceUtils.getTotalMemory() / 1024L / 1024L);
        } catch (Throwable ex) {
            mapPut(properties, "ram_mb", "0");
        }

        mapPut(properties, "rom_gb", DeviceUtils.getDeviceInfo().romGB);
        mapPut(properties, "product_name", DeviceUtils.getDeviceType());
        // A display size of "unknown" is sent as an empty string; resolution below is handled the
        // same way.
        if (DeviceUtils.getDisplaySize().equals("unknown")) {
            mapPut(properties, "display_size", "");
        } else {
            mapPut(properties, "display_size", DeviceUtils.getDisplaySize());
        }
        if (DeviceUtils.getResolution().equals("unknown")) {
            mapPut(properties, "resolution", "");
        } else {
            mapPut(properties, "resolution", DeviceUtils.getResolution());
        }
        mapPut(properties, "network", DeviceUtils.getDeviceInfo().networkInfo);
        // Both flags are sent as 1 or 0, not as booleans.
        mapPut(properties, "is_emulator", DeviceUtils.isDeviceEmulate() ? 1 : 0);
        mapPut(properties, "is_root", DeviceUtils.getDeviceInfo().isRoot ? 1 : 0);
    }

    /**
     * These nine SDK values overwrite any caller value with the same key, which is the reverse of
     * generateProperties, where caller values win.
     */
    private Map<String, Object> generateRUMProperties(Map<String, Object> properties) {
        properties.put("app_version", DeviceUtils.getVersionName());
        properties.put("sdk_version", "1.5.0");
        properties.put("device_id", DeviceUtils.getAndroidId());
        properties.put("device_lang", DeviceUtils.getDeviceLang());
        properties.put("device_type", DeviceUtils.getDeviceType());
        properties.put("os", DeviceUtils.getDeviceInfo().os);
        properties.put("os_version", DeviceUtils.getOsVersion());
        properties.put("pkg_channel", FunLogAgent.getInstance().getConfig().getPkgChannel());
        properties.put("network_info", DeviceData.getNetworkType());
        return  properties;
    }

    /**
     * A null map or key is ignored. A null value is stored as "" because ConcurrentHashMap throws
     * on null values, and this also keeps the field present in the JSON as an empty string.
     */
    public void mapPut(Map<String, Object> targetMap, String key, Object value) {
        if (targetMap == null || key == null) {
            return;
        }

        if (value == null ) {
            value = "";
        }
        targetMap.put(key, value);
    }

    /**
     * Copies every entry that has a non-null key and overwrites existing keys; a null or empty
     * source does nothing. Unlike mapPut, values are copied as given, with no null-to-""
     * conversion.
     */
    public void mapPutAll(Map<String, Object> targetMap, Map<String, Object> value) {
        if (targetMap == null || value == null || value.isEmpty()) {
            return;
        }
        Set<Map.Entry<String, Object>> entries = value.entrySet();
        for (Map.Entry<String, Object> entry: entries) {
            if (entry.getKey() == null) {
                continue;
            }
            targetMap.put(entry.getKey(), entry.getValue());
        }
    }


    /**
     * Holder class: class initialization builds mInstance lazily and only once, on the first
     * getInstance call.
     */
    private static class InstanceImpl {
        private InstanceImpl() {
        }

        static final BaseComponent mInstance = new BaseComponent();
    }

}
