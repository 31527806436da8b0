/*
 * Adapts the AppsFlyer SDK to the AdvertTemplate plugin contract. attachBaseContext reads the dev
 * key, store name and an event-id mapping from the plugin's "extr" JSON. init needs those values:
 * it starts the SDK against the game activity, copies the AppsFlyer UID into FunDevice, and
 * registers a listener that reports logins. track maps each incoming event id through the mapping.
 * It reports purchases with the user and device fields that addCommonParams adds, and reports
 * other mapped events with no values.
 */
package com.obterex.sdk.fpx.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.DeviceUtils;
import com.milavia.sdk.base.utils.FunDevice;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.fpx.advert.AdvertTemplate;
import com.obterex.sdk.fpx.advert.AdvertWrapperInternal;
import com.obterex.sdk.fpx.core.base.ActivityStackManager;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.msg_notify.FPXEventHandler;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertAppsflyer extends AdvertTemplate {
    private String mKey;
    private Activity mActivity;
    /**
     * Keys are incoming event ids and values are the names reported to AppsFlyer. The map starts
     * empty, so until attachBaseContext parses a mapping every id counts as unmapped.
     */
    private Map<String, String> eventMap = new HashMap<>();
    private String appStore;
    private String appsFlyerId;

    /**
     * Holder class giving a lazily created, thread-safe single instance through getInstance.
     */
    private static class InstanceImpl {
        private static final AdvertAppsflyer mInstance = new AdvertAppsflyer();
    }

    public static AdvertAppsflyer getInstance() {
        return InstanceImpl.mInstance;
    }

    @Override
    public void attachBaseContext(final Context context, final String config) {
        FunLog.d("AdvertAppsflyer|attachBaseContext");
        //参数获取
        if (TextUtils.isEmpty(config)) {
            FunLog.e("配置参数获取失败!");
            return;
        }
        try {
            final JSONObject jsonObject = new JSONObject(config);
            // The key, store and mapping are read from the nested "extr" object, not from the
            // entry's top level.
            final JSONObject extrOb = FunJson.optJObject(jsonObject, "extr");

            mKey = extrOb.optString("appsflyers_key");
            appStore = extrOb.optString("app_store");
            // parseMapping returns a new map that replaces the old one outright rather than
            // merging into it.
            eventMap = AdvertWrapperInternal.getInstance().parseMapping(extrOb.optString("ad_mapping"));

        } catch (JSONException e) {
            // A parse failure is only logged; any fields assigned before the failure keep their
            // new values.
            FunLog.e("配置参数获取失败：" + e.getMessage());
        }
    }

    @Override
    public void init() {
        super.init();
        // The game activity is captured once and reused by every later logEvent, including those
        // from the login listener.
        mActivity = ActivityStackManager.getInstance().getGameActivity();
        AppsFlyerLib.getInstance().init(mKey, null, mActivity);
        AppsFlyerLib.getInstance().start(mActivity);
        // Enable debug logging
        AppsFlyerLib.getInstance().setDebugLog(true);

        AppsFlyerLib.getInstance().setCollectAndroidID(true);
        AppsFlyerLib.getInstance().setCollectIMEI(true);

        // The UID is read right after start and copied into FunDevice.
        appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(mActivity);
        FunLog.d("AdvertAppsflyer ID:" + appsFlyerId);

        FunDevice.setAppsflyerId(appsFlyerId);

        // A new listener is registered on each init call. It acts only on the "platform_login"
        // tag: it sets the customer user id to the account id, logs "Login", and also logs "App
        // First Launch" when the user data marks the account as new.
        FPXEventHandler.register(event -> {
            if (event.tag().equals("platform_login")) {
                AppsFlyerLib.getInstance().setCustomerUserId(FPXData.getInstance().getUserData().accountId);
                AppsFlyerLib.getInstance().logEvent(mActivity, "Login", new HashMap<>());
                if (FPXData.getInstance().getUserData().isNew) {
                    AppsFlyerLib.getInstance().logEvent(mActivity, "App First Launch", new HashMap<>());
                    FunLog.d("AdvertAppsflyer App First Launch report");
                }
            }
        });
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void track(String eventId, Map<String, Object> eventInfo) {
        FunLog.d("AdvertAppsflyer trace eventId:" + eventId + "   eventInfo:" + eventInfo.toString());

        //1.eventId映射真实事件
        String eventPoint = eventMap.get(eventId);
        // An id with no mapping is used as its own point name, so it can still match "PURCHASE".
        // An unmapped "PURCHASE" id is reported as a purchase, while an unmapped "LEVEL_UP" falls
        // to the default branch and is only logged locally.
        if (eventPoint == null) {
            eventPoint = eventId;
        }
        switch (eventPoint) {
            case "PURCHASE":
                Map<String, Object> eventValues = new HashMap<>();
                // Revenue, content id and currency are copied as given from "amount", "goods_id"
                // and "currency", and are null when absent. addCommonParams then adds the shared
                // fields to this same map.
                eventValues.put("af_revenue", eventInfo.get("amount"));
                eventValues.put("af_content_type", "inapp");
                eventValues.put("af_content_id", eventInfo.get("goods_id"));
                eventValues.put("af_currency", eventInfo.get("currency"));
                AppsFlyerLib.getInstance().logEvent(mActivity, "af_purchase", addCommonParams(eventValues));
                break;
            default:
                // Any other mapped id is logged under its mapped name (the eventId itself when the
                // name is empty), with empty values and no common params. Unmapped ids are only
                // logged locally.
                if (eventMap.containsKey(eventId)) {//需要上报的事件Key
                    Map<String, Object> eventValue = new HashMap<>();
                    AppsFlyerLib.getInstance().logEvent(mActivity, TextUtils.isEmpty(eventPoint) ? eventId : eventPoint, eventValue);
                } else {
                    FunLog.d("AdvertAppsflyer: eventID :" + eventId + " not found,plz check 「event_id」");
                }
                break;
        }
    }

    private Map<String, Object> addCommonParams(Map<String, Object> eventValue) {
        // Fills the passed map in place and returns it, creating a new map only for null.
        // Same-named keys already present are overwritten, "oaid" is always empty and "att" is
        // always "0".
        if (eventValue == null) {
            eventValue = new HashMap<>();
        }

        eventValue.put("app_store", appStore);
        eventValue.put("platform", "android");//设备平台
        eventValue.put("customer_user_id", FPXData.getInstance().getUserData().accountId);//fpUid
        eventValue.put("oaid", "");//OAID
        eventValue.put("advertising_id", DeviceUtils.getDeviceInfo().gaid); //Google AD_ID
        eventValue.put("android_id", DeviceUtils.getDeviceInfo().androidId); //ANDROID_ID
        eventValue.put("imei", DeviceUtils.getDeviceInfo().imei); //IMEI
        eventValue.put("device_type", DeviceUtils.getDeviceInfo().deviceType); //设备型号
        eventValue.put("lang", DeviceUtils.getDeviceInfo().deviceLang); //设备系统语言
        eventValue.put("device_model", DeviceUtils.getDeviceInfo().deviceModelCode);
        eventValue.put("os", DeviceUtils.getDeviceInfo().os);//os系统版本
        eventValue.put("sdk_version", this.getAdvertVersion());//SDK_VERSION
        eventValue.put("att", "0");//AppTracking
        return eventValue;
    }

    @Override
    public String getAdvertName() {
        return "appsflyer-advert";
    }

    @Override
    public String getAdvertVersion() {
        // This version string is also sent as "sdk_version" with every purchase event.
        return "6.3.2";
    }

    @Override
    public List<PermissionInfo> providerPermission() {
        // Returns a new empty list, so this plugin adds nothing to the permissions that
        // AdvertWrapperInternal gathers.
        return new ArrayList<>();
    }
}
