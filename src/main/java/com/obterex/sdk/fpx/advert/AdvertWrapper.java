/*
 * Exposes the advert module as a process-wide singleton that forwards host setup, lifecycle and
 * activity callbacks to AdvertWrapperInternal, which holds the loaded ad plugins.
 * attachBaseContext, appOnCreate and init first run the BaseCoreWrapper behaviour and then
 * forward. The activity callbacks only forward. Calls by name from outside go through
 * callFunction, which passes the function name and parameters to ClassUtils.invoke together with
 * the internal singleton and the "advert" tag.
 */
package com.obterex.sdk.fpx.advert;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;

import java.util.List;
import java.util.Map;

public class AdvertWrapper extends BaseCoreWrapper {

    /**
     * Holder class: the JVM builds the single instance on the first getInstance call, and class
     * initialisation makes that thread-safe without explicit locking.
     */
    private static class InstanceImpl {
        private static final AdvertWrapper mInstance = new AdvertWrapper();
    }

    public static AdvertWrapper getInstance() {
        return InstanceImpl.mInstance;
    }

    /**
     * Private so that getInstance is the only way to obtain the wrapper.
     */
    private AdvertWrapper() {
    }

    @Override
    public void attachBaseContext(final Application application, final Context context, final String config) {
        // The base class sees the application, context and config before AdvertWrapperInternal
        // parses the config and creates the plugins.
        super.attachBaseContext(application, context, config);
        AdvertWrapperInternal.getInstance().attachBaseContext(application, context, config);
    }

    @Override
    public void appOnCreate(final Context context) {
        super.appOnCreate(context);
        AdvertWrapperInternal.getInstance().appOnCreate(context);
    }

    @Override
    public void init(final Map<String, String> params, final OnWrapperListener listener) {
        super.init(params, listener);
        AdvertWrapperInternal.getInstance().init(params, listener);
    }

    @Override
    public String getWrapperName() {
        // Reports the runtime class name, so a subclass would report its own name rather than this
        // one.
        return this.getClass().getName();
    }

    @Override
    public String getWrapperVersion() {
        return "0.0.1-beta";
    }

    @Override
    public Object callFunction(final String funcName, final Map<String, Object> params) {
        // The internal singleton is the target, so calls by name reach the plugin-managing object,
        // not this wrapper.
        return ClassUtils.invoke(AdvertWrapperInternal.getInstance(), "advert", funcName, params);
    }

    @Override
    public WrapperLifecycleTemplate getWrapperLifecycleTemplate() {
        // Returns null, so this wrapper supplies no lifecycle template.
        return null;
    }

    @Override
    public void onStart() {
        // Unlike the three setup methods, the lifecycle callbacks do not call super; they only
        // forward to the internal singleton.
        AdvertWrapperInternal.getInstance().onStart();
    }

    @Override
    public void onResume() {
        AdvertWrapperInternal.getInstance().onResume();
    }

    @Override
    public void onPause() {
        AdvertWrapperInternal.getInstance().onPause();
    }

    @Override
    public void onStop() {
        AdvertWrapperInternal.getInstance().onStop();
    }

    @Override
    public void onRestart() {
        AdvertWrapperInternal.getInstance().onRestart();
    }

    @Override
    public void onNewIntent(final Intent intent) {
        AdvertWrapperInternal.getInstance().onNewIntent(intent);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        AdvertWrapperInternal.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        AdvertWrapperInternal.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        AdvertWrapperInternal.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        AdvertWrapperInternal.getInstance().onDestroy();
    }

    @Override
    public List<PermissionInfo> providerPermission() {
        // Returns whatever the loaded plugins declare, which is an empty list when none were
        // loaded.
        return AdvertWrapperInternal.getInstance().providerPermission();
    }

}
