/*
 * Defines what every module wrapper provides: optional start hooks, a required name, version,
 * template and function dispatch, an optional permission list, and lifecycle hooks. Each lifecycle
 * hook asks getWrapperLifecycleTemplate() again on every call and drops the event when it returns
 * null, so a template may be created late or not at all. A subclass that overrides a hook replaces
 * this forwarding unless it calls super.
 */
package com.obterex.sdk.fpx.core.wrapper;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of every module wrapper. BaseWrapperManager creates the wrapper from its module config,
 * runs attachBaseContext, appOnCreate and init, routes calls to callFunction and forwards the
 * lifecycle, which by default goes to the wrapper's lifecycle template when it has one.
 */
public abstract class BaseCoreWrapper {

    /**
     * The manager calls this right after creating the wrapper, with the module's entry as JSON
     * text; built-in wrappers get "{}".
     */
    public void attachBaseContext(Application application, Context context, String config) {
    }

    public void appOnCreate(Context context) {
    }

    /**
     * The manager calls this at most once, after privacy consent and the permission step, with an
     * empty map and a null listener; it never calls it for the privacy or permission wrapper.
     */
    public void init(Map<String, String> params, OnWrapperListener listener) {
    }

    public abstract String getWrapperName();

    /**
     * May return null; every lifecycle hook below checks for that.
     */
    public abstract WrapperLifecycleTemplate getWrapperLifecycleTemplate();

    public abstract String getWrapperVersion();

    public abstract Object callFunction(String funcName, Map<String, Object> params);

    /**
     * Permissions the module wants asked for at init; none by default.
     */
    public List<PermissionInfo> providerPermission() {
        // Returns an empty list rather than null, since the manager adds every wrapper's list into
        // one with no null check.
        return new ArrayList<>();
    }

    public void onStart() {
        WrapperLifecycleTemplate template = getWrapperLifecycleTemplate();
        if (template != null) {
            template.onStart();
        }
    }

    public void onResume() {
        WrapperLifecycleTemplate template = getWrapperLifecycleTemplate();
        if (template != null) {
            template.onResume();
        }
    }

    public void onPause() {
        WrapperLifecycleTemplate template = getWrapperLifecycleTemplate();
        if (template != null) {
            template.onPause();
        }
    }

    public void onStop() {
        WrapperLifecycleTemplate template = getWrapperLifecycleTemplate();
        if (template != null) {
            template.onStop();
        }
    }

    public void onRestart() {
        WrapperLifecycleTemplate template = getWrapperLifecycleTemplate();
        if (template != null) {
            template.onRestart();
        }
    }

    public void onNewIntent(Intent intent) {
        WrapperLifecycleTemplate template = getWrapperLifecycleTemplate();
        if (template != null) {
            template.onNewIntent(intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        WrapperLifecycleTemplate template = getWrapperLifecycleTemplate();
        if (template != null) {
            template.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        WrapperLifecycleTemplate template = getWrapperLifecycleTemplate();
        if (template != null) {
            template.onConfigurationChanged(newConfig);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        WrapperLifecycleTemplate template = getWrapperLifecycleTemplate();
        if (template != null) {
            template.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Like every hook here, this only forwards; the wrapper stays registered with the manager
     * afterwards.
     */
    public void onDestroy() {
        WrapperLifecycleTemplate template = getWrapperLifecycleTemplate();
        if (template != null) {
            template.onDestroy();
        }
    }
}
