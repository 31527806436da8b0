/*
 * Forwards tracking events to Facebook App Events through one lazily created instance.
 * attachBaseContext stores the context and loads a mapping from event ids to Facebook event names
 * out of the config JSON. track then looks each id up, logging a purchase for the name
 * "ad_payment" and a generic event for any other mapped name. Until attachBaseContext has loaded a
 * mapping, track finds no name and logs nothing.
 */
package com.obterex.sdk.fpx.facebook;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.advert.AdvertTemplate;
import com.obterex.sdk.fpx.advert.AdvertWrapperInternal;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertFacebook extends AdvertTemplate {
    private Context mContext;
    /**
     * Starts empty and is replaced whole by each successful parse in attachBaseContext.
     */
    private Map<String,String> eventMap = new HashMap<String,String>();

    private static class InstanceImpl {
        private static final AdvertFacebook mInstance = new AdvertFacebook();
    }

    public static AdvertFacebook getInstance() {
        return InstanceImpl.mInstance;
    }

    @Override
    public String getAdvertName() {
        return "facebook-advert";
    }

    @Override
    public String getAdvertVersion() {
        return "1.0.1[4.5]";
    }

    @Override
    public void attachBaseContext(Context context, String config) {
        // Stored before any check, so the context is kept even when the config is empty or
        // invalid.
        mContext = context;
        if(TextUtils.isEmpty(config)){
            FunLog.e("配置参数获取失败!");
            return;
        }
        try {
            JSONObject sdkConfig = new JSONObject(config);
            // A missing "extr" object throws and the previous mapping stays; a missing
            // "ad_mapping" reaches parseMapping as an empty string, since optString returns ""
            // then.
            JSONObject extr = sdkConfig.getJSONObject("extr");
            String mappingRaw = extr.optString("ad_mapping");
            eventMap = AdvertWrapperInternal.getInstance().parseMapping(mappingRaw);
        } catch (JSONException e) {
            FunLog.e("配置参数获取失败："+e.getMessage());
        }
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public List<PermissionInfo> providerPermission() {
        return new ArrayList<>();
    }

    @Override
    public void track(String eventId, Map<String, Object> content) {
        AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
        String eventName = eventMap.get(eventId);
        FunLog.d("AD AdvertFacebook track  eventName==" + eventName);
        if (eventName==null)return;
        // The switch tests the mapped name, not the id: mapping "pay_ok" to "ad_payment" makes
        // eventId "pay_ok" a purchase.
        switch (eventName){
            case "ad_payment":
                Bundle params = new Bundle();
                // The item count is fixed at 1 whatever the content holds.
                params.putInt("fb_num_items", 1);
                params.putString("fb_content_type", String.valueOf(content.get("productName")));
                params.putString("fb_content_id", String.valueOf(content.get("productId")));
                params.putString("fb_currency", String.valueOf(content.get("currency")));
                // content must be non-null and hold a numeric "price" such as "4.99" and an ISO
                // 4217 "currency" such as "USD"; otherwise BigDecimal or Currency.getInstance
                // throws and the exception reaches the caller.
                logger.logPurchase(new BigDecimal(String.valueOf(content.get("price"))), Currency.getInstance(String.valueOf(content.get("currency"))), params);
                break;
            default:
                if(eventMap.containsKey(eventId)){
                    Bundle eventVal = new Bundle();
                    // Logged under the mapped name, or the raw eventId when that name is empty.
                    // The whole map goes in as one string, e.g. {level=3}.
                    eventVal.putString(eventId, String.valueOf(content));
                    logger.logEvent(TextUtils.isEmpty(eventName) ? eventId : eventName, eventVal);
                }else{
                    FunLog.d("AdvertFacebook: eventID :"+eventId+" not found,plz check 「event_id」");
                }
                break;
        }
    }
}
