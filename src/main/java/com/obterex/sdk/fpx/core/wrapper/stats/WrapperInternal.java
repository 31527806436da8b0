/*
 * Sets up event logging and device fingerprinting, and turns tracking requests from StatsWrapper
 * into calls on the log agents and the advert module. init reads the "tracking" domain config and
 * the core config, starts FPXLogAgent, then starts the device fingerprint; track picks the BI,
 * advert or RUM path from a numeric type, and each path first merges the request's extra and
 * detail maps. getTrackingInfo builds a JSON snapshot of session and device fields, using mapPut
 * so absent values become empty strings.
 */
package com.obterex.sdk.fpx.core.wrapper.stats;

import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.AppUtils;
import com.milavia.sdk.base.utils.DeviceUtils;
import com.milavia.sdk.base.utils.FunChannelReader;
import com.milavia.sdk.base.utils.FunDevice;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.obterex.device.fingerprint.DeviceFingerCallback;
import com.obterex.device.fingerprint.FPDeviceFinger;
import com.obterex.sdk.bi.FPCacheManager;
import com.obterex.sdk.bi.FunLogAgent;
import com.obterex.sdk.bi.component.CoreComponent;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.bitest.BITestManager;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;
import com.obterex.sdk.fpx.core.utils.StringUtil;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.core.wrapper.WrapperConstant;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class WrapperInternal {

    /**
     * Any throwable from these steps, such as a null domain config or a core config value that is
     * not a String, is logged and swallowed, so init does not throw; a failure in an earlier step
     * also skips the fingerprint setup.
     */
    public void init() {
        try {
            BITestManager.getInstance().init(FunSdk.getActivity());
            JSONObject httpDomainConfig = BaseWrapperManager.getInstance().getHttpDomainConfig(WrapperConstant.stats.WRAPPER_NAME);
            // optString yields an empty string for a missing key, so absent ids reach
            // FPXLogAgent.init as "" rather than null.
            String logagentAppId = httpDomainConfig.optString("logagent_app_id");
            String logagentAppKey = httpDomainConfig.optString("logagent_app_key");
            String uploadServerUrl = BaseWrapperManager.getInstance().getHttpDomainUrl(WrapperConstant.stats.WRAPPER_NAME);

            String channelId = (String) BaseWrapperManager.getInstance().getFpxConfig("channel_id");
            String subChannelId = (String) BaseWrapperManager.getInstance().getFpxConfig("sub_channel_id");
            String packageId = (String) BaseWrapperManager.getInstance().getFpxConfig("package_id");
            String logAgentSamplingRate = httpDomainConfig.optString("logagent_sampling_rate");
            FPXLogAgent.getInstance().init(logagentAppId, logagentAppKey, uploadServerUrl, channelId, subChannelId, packageId, logAgentSamplingRate);

            //设备指纹
            String smOrganization = httpDomainConfig.optString("sm_organization");
            String smAppId = httpDomainConfig.optString("sm_app_id");
            String smPublicKey = httpDomainConfig.optString("sm_public_key");
            String smPrivateHost = httpDomainConfig.optString("sm_private_host");
            // The four sm_ values are packed into one JSON string, the form initDeviceFinger
            // takes.
            JSONObject jsonObject = new JSONObject();
            FunJson.put(jsonObject, "smOrganization", smOrganization);
            FunJson.put(jsonObject, "smAppId", smAppId);
            FunJson.put(jsonObject, "smPublicKey", smPublicKey);
            FunJson.put(jsonObject, "smPrivateHost", smPrivateHost);
            // The callbacks only log the id, token or error; nothing here stores them.
            FPDeviceFinger.initDeviceFinger(jsonObject.toString(), new DeviceFingerCallback() {
                @Override
                public void onDeviceId(String fpDeviceId) {
                    FunLog.d("设备指纹 fp_device_id:" + fpDeviceId);
                }

                @Override
                public void onDeviceToken(String deviceToken) {
                    FunLog.d("设备指纹 onDeviceToken:" + deviceToken);
                }

                @Override
                public void onError(String errorMsg) {
                    FunLog.e("设备指纹 onError:" + errorMsg);
                }
            });
        } catch (Throwable t) {
            FunLog.e("logAgent init fail:" + t.getMessage());
            t.printStackTrace();
        }
    }

    /**
     * Only a String "rate" is accepted and converted with StringUtil.toInt; a numeric value such
     * as Integer 10 is ignored and FunLogAgent.setRUMFrequency is not called.
     */
    public void setRUMFrequency(Map<String, Object> params) {
        if (params != null && params.get("rate") != null && params.get("rate") instanceof String) {
            FunLogAgent.getInstance().setRUMFrequency(StringUtil.toInt((String) params.get("rate")));
        }
    }

    /**
     * params must not be null. The event name defaults to "", "event_name" is read first and
     * "event" overrides it when both exist; an "event" key mapped to null leaves event null.
     */
    public void track(Map<String, Object> params) {
        String event = "";
        if (params.containsKey("event_name")) {
            event = (String) params.get("event_name");
        }
        if (params.containsKey("event")) {
            event = (String) params.get("event");
        }
        // type is parsed from the value's toString, so Integer 2 and "2" both select the advert
        // path; a non-numeric value throws NumberFormatException to the caller.
        int type = -1;
        if (params.containsKey("type") && params.get("type") != null) {
            type = Integer.parseInt(Objects.requireNonNull(params.get("type")).toString());
        }
        // Routing: 0 sends to BI then advert, 1 to BI only, 2 to advert only, 3 to RUM only; a
        // missing type (-1) or any other number such as 5 falls back to BI only.
        switch (type) {
            case 0:
                trackBI(event, params);
                trackAdvert(event, params);
                break;
            case 1:
                trackBI(event, params);
                break;
            case 2:
                trackAdvert(event, params);
                break;
            case 3:
                trackRUM(event, params);
                break;
            default:
                trackBI(event, params);
                break;
        }
    }

    private void trackBI(final String event, final Map<String, Object> params) {
        // A HashMap, as extra and detail may hold null values. Detail is merged after extra, so
        // detail wins on duplicate keys.
        Map<String, Object> map = new HashMap<>();
        if (params.containsKey("extra") && params.get("extra") != null && params.get("extra") instanceof Map) {
            map.putAll((Map<String, Object>) params.get("extra"));
        }
        if (params.containsKey("detail") && params.get("detail") != null && params.get("detail") instanceof Map) {
            map.putAll((Map<String, Object>) params.get("detail"));
        }
        FPXLogAgent.getInstance().traceEvent(event, map);
    }

    /**
     * Merges extra then detail as trackBI does and hands the result to traceRum under the fixed
     * "rum" label.
     */
    private void trackRUM(final String event, final Map<String, Object> params) {
        Map<String, Object> map = new HashMap<>();
        if (params.containsKey("extra") && params.get("extra") != null && params.get("extra") instanceof Map) {
            map.putAll((Map<String, Object>) params.get("extra"));
        }
        if (params.containsKey("detail") && params.get("detail") != null && params.get("detail") instanceof Map) {
            map.putAll((Map<String, Object>) params.get("detail"));
        }
        FPXLogAgent.getInstance().traceRum(event, "rum", map);
    }

    private void trackAdvert(final String event, final Map<String, Object> params) {
        // Since event_id is put after the merge, it replaces any event_id that extra or detail
        // supplied.
        Map<String, Object> map = new HashMap<>();
        if (params.containsKey("extra") && params.get("extra") != null && params.get("extra") instanceof Map) {
            map.putAll((Map<String, Object>) params.get("extra"));
        }
        if (params.containsKey("detail") && params.get("detail") != null && params.get("detail") instanceof Map) {
            map.putAll((Map<String, Object>) params.get("detail"));
        }
        // A null event, for example an "event" key mapped to null, goes in as a null event_id,
        // which the advert module drops.
        map.put(WrapperConstant.advert.KEY_EVENT_ID, event);
        FPX.call(WrapperConstant.advert.WRAPPER_NAME, WrapperConstant.advert.FUNC_TRACK, map);
        // The test manager gets the same map, event_id included, after the advert call.
        BITestManager.getInstance().testToolTypeAD(event, map);
    }

    /**
     * Both event_tag and data must be present and non-null, or a warning is logged and nothing is
     * sent. data is only checked by converting it to a JSONObject and discarding the result; any
     * exception there, including an event_tag that is not a String, ends the call with a warning.
     * The whole params map, not just data, goes to FunLogAgent.trackCustom.
     */
    public void trackCustom(final Map<String, Object> params) {
        if (!params.containsKey("event_tag") || params.get("event_tag") == null) {
            FunLog.w("trackCustom event_tag is null");
            return;
        }
        if (!params.containsKey("data") || params.get("data") == null) {
            FunLog.w("trackCustom data is null");
            return;
        }
        String eventTag;
        try {
            eventTag = (String) params.get("event_tag");
            // A data value that is neither a Map nor a JSONObject, such as a String, passes
            // without a check.
            if (params.get("data") instanceof Map) {
                new JSONObject((Map<?, ?>) params.get("data"));
            } else if (params.get("data") instanceof HashMap) {
                new JSONObject((HashMap<?, ?>) params.get("data"));
            } else if (params.get("data") instanceof JSONObject) {
                new JSONObject(params.get("data").toString());
            }
        } catch (Exception e) {
            FunLog.w("trackCustom data is not json" + e.getMessage());
            return;
        }
        FunLogAgent.getInstance().trackCustom(eventTag, params);

    }

    /**
     * area_id and game_version default to "" when absent; a key present but mapped to null throws
     * NullPointerException from toString. Other values are converted, so Integer 3 becomes "3".
     */
    public void setGameInfo(final Map<String, Object> params) {
        String gameAreaId = "";
        if (params.containsKey("area_id")) {
            gameAreaId = params.get("area_id").toString();
        }
        String gameVersion = "";
        if (params.containsKey("game_version")) {
            gameVersion = params.get("game_version").toString();
        }
        FPXLogAgent.getInstance().setGameInfo(gameAreaId, gameVersion);
    }

    /**
     * params is not read. The result is one JSON object of the basic fields with the device fields
     * nested under "properties".
     */
    public String getTrackingInfo(final Map<String, Object> params) {
        Map<String, Object> basicMap = generateBasic();
        basicMap.put("properties", generateProperties());
        JSONObject jsonObject = new JSONObject(basicMap);
        return jsonObject.toString();
    }

    private Map<String, Object> generateBasic() {
        // ConcurrentHashMap rejects null values, so each entry goes through mapPut, which stores
        // "" in place of null.
        ConcurrentHashMap<String, Object> basicDatas = new ConcurrentHashMap<>();
        mapPut(basicDatas, "app_id", FunLogAgent.getInstance().getConfig().getLogAgentAppId());
        mapPut(basicDatas, "log_source", "sdk");
        mapPut(basicDatas, "data_version", "1.0");
        mapPut(basicDatas, "session_id", CoreComponent.getInstance().mSessionId);
        mapPut(basicDatas, "launch_id", CoreComponent.getInstance().mLaunchId);
        mapPut(basicDatas, "fpid", FPCacheManager.getInstance().getFpid());
        return basicDatas;
    }

    /**
     * 生成properties字段
     */
    private Map<String, Object> generateProperties() {
        ConcurrentHashMap<String, Object> propertiesData = new ConcurrentHashMap<>();

        insertP0Fields(propertiesData);
        return propertiesData;
    }

    private void insertP0Fields(Map<String, Object> propertiesData) {
        mapPut(propertiesData, "fpid_create_ts", FPCacheManager.getInstance().getUserCreateTimeTs());
        mapPut(propertiesData, "bundle_id", AppUtils.getPackageName(FunSdk.getActivity()));
        mapPut(propertiesData, "device_id", DeviceUtils.getDeviceInfo().deviceId);
        mapPut(propertiesData, "fp_device_id", FunDevice.getFpDeviceId());
        mapPut(propertiesData, "android_id", DeviceUtils.getDeviceInfo().androidId);
        // idfa, idfv and the du_ fields are fixed empty strings.
        mapPut(propertiesData, "idfa", "");
        mapPut(propertiesData, "idfv", "");
        mapPut(propertiesData, "imei", DeviceUtils.getDeviceInfo().imei);
        mapPut(propertiesData, "device_type", DeviceUtils.getDeviceType());
        mapPut(propertiesData, "device_lang", DeviceUtils.getDeviceLang());
        mapPut(propertiesData, "os_version", DeviceUtils.getOsVersion());
        mapPut(propertiesData, "sdk_version", "1.5.0");
        mapPut(propertiesData, "app_install_ts", DeviceUtils.getAppInstallTs());
        mapPut(propertiesData, "channel_id", FunLogAgent.getInstance().getConfig().getChannelId());
        mapPut(propertiesData, "sub_channel_id", FunLogAgent.getInstance().getConfig().getSubChannelId());
        // The part after the dot comes from the sub channel code, then the second channel reader,
        // then "00000000"; with package channel "abc" and both readers empty the value is
        // "abc.00000000".
        String channelCode = FunChannelReader.getSubChannelCode();
        if (TextUtils.isEmpty(channelCode)) {
            channelCode = FunChannelReader.getTTChannelCode(); //穿山甲channel code
        }
        if (TextUtils.isEmpty(channelCode)) {
            channelCode = "00000000";
        }
        mapPut(propertiesData, "sub_channel_code", FunLogAgent.getInstance().getConfig().getPkgChannel() + "." + channelCode);
        mapPut(propertiesData, "app_instance_id", FunDevice.getAppInstanceId());//google firebase instance id
        mapPut(propertiesData, "appsflyer_id", FunDevice.getAppsflyerId());//appsflyer id
        mapPut(propertiesData, "du_cdid", "");
        mapPut(propertiesData, "du_idfa", "");
        mapPut(propertiesData, "du_oaid", "");
        mapPut(propertiesData, "oaid", FunDevice.getOaid());//国内渠道oaid
        mapPut(propertiesData, "gaid", DeviceUtils.getDeviceInfo().gaid); //国外渠道gaid
        mapPut(propertiesData, "ip", DeviceUtils.getDeviceInfo().outClientIP);
        mapPut(propertiesData, "os", DeviceUtils.getDeviceInfo().os);
        mapPut(propertiesData, "lang", FunLanguageUtils.getLocale().getLanguage());
        mapPut(propertiesData, "app_version", DeviceUtils.getVersionName());
        mapPut(propertiesData, "pkg_channel", FunLogAgent.getInstance().getConfig().getPkgChannel()); // 主渠道码
    }

    /**
     * Does nothing when map or key is null, and stores "" for a null value, which keeps puts into
     * a ConcurrentHashMap from throwing.
     */
    public void mapPut(Map<String, Object> map, String key, Object value) {
        if (map == null || key == null) {
            return;
        }
        map.put(key, value == null ? "" : value);
    }

    /**
     * Copies entries whose key is not null and skips the rest; unlike mapPut it keeps null values,
     * so a ConcurrentHashMap target would throw on one.
     */
    public void mapPutAll(Map<String, Object> map, Map<String, Object> otherData) {
        if (map == null || otherData == null || otherData.isEmpty()) {
            return;
        }
        for (Map.Entry<String, Object> entry : otherData.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            map.put(entry.getKey(), entry.getValue());
        }
    }
}
