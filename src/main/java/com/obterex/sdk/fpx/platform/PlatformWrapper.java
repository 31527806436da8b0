/*
 * Adapts the platform module to the core wrapper framework as a shared singleton. Setup calls
 * (attachBaseContext, appOnCreate, init) run the BaseCoreWrapper step first and then hand off to
 * PlatformWrapperInternal. Activity lifecycle events, permission queries and callFunction go
 * straight to PlatformWrapperInternal without calling super.
 */
package com.obterex.sdk.fpx.platform;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;

import java.util.List;
import java.util.Map;

public class PlatformWrapper extends BaseCoreWrapper {

    private PlatformWrapper() {

    }

    private static class InstanceImpl {
        private static final PlatformWrapper mInstance = new PlatformWrapper();
    }

    public static PlatformWrapper getInstance() {
        return PlatformWrapper.InstanceImpl.mInstance;
    }

    /**
     * Returns null, so this wrapper supplies no lifecycle template of its own.
     */
    @Override
    public WrapperLifecycleTemplate getWrapperLifecycleTemplate() {
        return null;
    }

    @Override
    public String getWrapperVersion() {
        return "0.0.1-beta";
    }

    @Override
    public void attachBaseContext(Application application, Context context, String config) {
        // super runs first, so the base wrapper's setup finishes before the internal layer
        // attaches with the same context and config.
        super.attachBaseContext(application, context, config);
        PlatformWrapperInternal.getInstance().attachBaseContext(context, config);
    }

    @Override
    public void appOnCreate(Context context) {
        super.appOnCreate(context);
        PlatformWrapperInternal.getInstance().appOnCreate(context);
    }

    @Override
    public void init(Map<String, String> config, OnWrapperListener onWrapperListener) {
        // The config map and listener go only to super; PlatformWrapperInternal.init takes no
        // arguments.
        super.init(config, onWrapperListener);
        PlatformWrapperInternal.getInstance().init();
    }

    @Override
    public String getWrapperName() {
        // Returns the fully qualified runtime class name, e.g.
        // com.obterex.sdk.fpx.platform.PlatformWrapper.
        return this.getClass().getName();
    }

    @Override
    public Object callFunction(String name, Map<String, Object> msgMap) {
        // Named calls from the game are dispatched by PlatformWrapperInternal, and its return
        // value is passed back unchanged.
        return PlatformWrapperInternal.getInstance().callFunction(name, msgMap);
    }

    @Override
    public void onStart() {
        // This and the lifecycle overrides below skip super and only forward, so base-class
        // handling of these events does not run.
        PlatformWrapperInternal.getInstance().onStart();
    }

    @Override
    public void onResume() {
        PlatformWrapperInternal.getInstance().onResume();
    }

    @Override
    public void onPause() {
        PlatformWrapperInternal.getInstance().onPause();
    }

    @Override
    public void onStop() {
        PlatformWrapperInternal.getInstance().onStop();
    }

    @Override
    public void onRestart() {
        PlatformWrapperInternal.getInstance().onRestart();
    }

    @Override
    public void onNewIntent(Intent intent) {
        PlatformWrapperInternal.getInstance().onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PlatformWrapperInternal.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        PlatformWrapperInternal.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PlatformWrapperInternal.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        PlatformWrapperInternal.getInstance().onDestroy();
    }

    @Override
    public List<PermissionInfo> providerPermission() {
        return PlatformWrapperInternal.getInstance().providerPermission();
    }

}
