/*
 * Builds "eagle"-tagged monitoring events and reports each one immediately through BIReport. A
 * header from generateBasic and a detail map from generateDetail, which adds SDK and device fields
 * and then merges the caller's detail, are serialized into one JSON string. The map helpers here
 * drop null values instead of storing "" as BaseComponent's do, so absent values are left out of
 * the JSON.
 */
package com.obterex.sdk.bi.component;

import com.milavia.sdk.base.utils.DeviceUtils;
import com.obterex.sdk.bi.BIReport;
import com.obterex.sdk.bi.FunLogAgent;
import com.obterex.sdk.bi.bean.ReportEvent;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class MonitorComponent {



    public static MonitorComponent getInstance() {
        return MonitorComponent.InstanceImpl.mInstance;
    }

    /**
     * 组装监控事件数据并立即上报
     */
    public void traceMonitoring(String eventName, Map<String, Object> detail) {
        // 基本字段
        Map<String, Object> jsonObj = generateBasic(eventName);
        // A null caller detail is skipped by mapPutAll, so only the default fields are sent.
        jsonObj.put("detail", generateDetail(detail));

        ReportEvent reportEvent = new ReportEvent();
        JSONObject jsonData = new JSONObject(jsonObj);
        reportEvent.setEventData(jsonData.toString());
        reportEvent.setTag("eagle");
        reportEvent.setImmediately(true);
        reportEvent.setEventName(eventName);
        BIReport.getInstance().report(reportEvent);
    }


    private Map<String, Object> generateBasic(String eventName) {
        ConcurrentHashMap<String, Object> jsonObject = new ConcurrentHashMap<>();
        // mUserId comes from CoreComponent; when it is null, mapPut leaves the key out entirely.
        mapPut(jsonObject, "user_id", CoreComponent.getInstance().mUserId);
        mapPut(jsonObject, "event", eventName);
        mapPut(jsonObject, "event_tag", "eagle");
        mapPut(jsonObject, "app_id", FunLogAgent.getInstance().getConfig().getLogAgentAppId());
        mapPut(jsonObject, "data_version", "1.0");
        mapPut(jsonObject, "event_ts", System.currentTimeMillis());
        mapPut(jsonObject, "log_source", "sdk");
        return jsonObject;
    }

    private Map<String, Object> generateDetail(Map<String, Object> params) {
        ConcurrentHashMap<String, Object> detail = new ConcurrentHashMap<>();
        mapPut(detail, "sdk_version", "1.5.0");
        mapPut(detail, "os", DeviceUtils.getDeviceInfo().os);
        mapPut(detail, "os_version", "1.0");
        mapPut(detail, "user_id", CoreComponent.getInstance().mUserId);
        mapPut(detail, "device_type", DeviceUtils.getDeviceInfo().deviceType);
        mapPut(detail, "app_version", DeviceUtils.getVersionName());
        mapPut(detail, "pkg_channel", FunLogAgent.getInstance().getConfig().getPkgChannel());
        // Caller entries are merged last and replace the defaults. A null value removes the
        // default field, so {"os": null} sends no os field at all.
        mapPutAll(detail, params);
        return detail;
    }

    public void mapPut(Map<String, Object> targetMap, String key, Object value) {

        if (targetMap == null || key == null) {
            return;
        }

        // Removing the key keeps it absent from the JSON, since ConcurrentHashMap cannot hold a
        // null value.
        if (value == null) {
            targetMap.remove(key);
        } else {
            targetMap.put(key, value);
        }
    }

    public void mapPutAll(Map<String, Object> targetMap, Map<String, Object> value) {

        if (targetMap == null || value == null || value.isEmpty()) {
            return;
        }
        Set<Map.Entry<String, Object>> entries = value.entrySet();
        for (Map.Entry<String, Object> entry: entries) {
            if (entry.getKey() == null) {
                continue;
            }
            if (entry.getValue() == null) {
                targetMap.remove(entry.getKey());
            } else {
                targetMap.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Holder class: mInstance is created once, lazily, on the first getInstance call.
     */
    private static class InstanceImpl {
        private InstanceImpl() {
        }

        static final MonitorComponent mInstance = new MonitorComponent();
    }


}
