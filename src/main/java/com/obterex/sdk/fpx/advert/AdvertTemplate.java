package com.obterex.sdk.fpx.advert;

import android.content.Context;

import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;

import java.util.List;
import java.util.Map;

/**
 * Base of an advert (attribution) template. AdvertWrapperInternal creates it from its sdk_list
 * entry, inits it with the module, forwards the activity's lifecycle and sends it every tracked
 * event.
 */
public abstract class AdvertTemplate extends WrapperLifecycleTemplate {

    /**
     * Gets the template's whole sdk_list entry as JSON text.
     */
    public abstract void attachBaseContext(Context context, String config);

    public void init() {
    }

    public abstract void track(String eventId, Map<String, Object> eventInfo);

    public abstract String getAdvertName();

    public abstract String getAdvertVersion();

    /**
     * Permissions the template wants asked for at init.
     */
    public abstract List<PermissionInfo> providerPermission();
}
