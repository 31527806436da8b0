package com.obterex.sdk.fpx.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.OnFPXListener;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

import java.util.Map;

/**
 * What a game calls. In its Application it calls attach; in its activity it calls init with a
 * listener that gets every result as (module, action, {"code","msg","data"}), forwards the
 * activity's lifecycle, and calls functions by name with call(module, function, params).
 */
public class FPX {

    /**
     * Loads the config and creates every module; call it from Application.onCreate.
     */
    public static void attach(Application application, Context context) {
        BaseWrapperManager.getInstance().attachBaseContext(application, context);
        BaseWrapperManager.getInstance().appOnCreate(context);
    }

    public static void init(Activity activity, OnFPXListener listener) {
        BaseWrapperManager.getInstance().init(activity, listener);
    }

    /**
     * Calls function func of the module and returns its result; null when the module is not
     * loaded or has no such function.
     */
    public static Object call(String module, String func, Map<String, Object> params) {
        BaseCoreWrapper wrapper = BaseWrapperManager.getInstance().getWrapper(module);
        if (wrapper == null) {
            FunLog.w("[FPX|call] module {0} not loaded", module);
            return null;
        }
        return wrapper.callFunction(func, params);
    }

    public static void onStart() {
        BaseWrapperManager.getInstance().onStart();
    }

    public static void onResume() {
        BaseWrapperManager.getInstance().onResume();
    }

    public static void onPause() {
        BaseWrapperManager.getInstance().onPause();
    }

    public static void onStop() {
        BaseWrapperManager.getInstance().onStop();
    }

    public static void onRestart() {
        BaseWrapperManager.getInstance().onRestart();
    }

    public static void onNewIntent(Intent intent) {
        FunSdk.onNewIntent(intent);
        BaseWrapperManager.getInstance().onNewIntent(intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        FunSdk.onActivityResult(requestCode, resultCode, data);
        BaseWrapperManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        BaseWrapperManager.getInstance().onConfigurationChanged(newConfig);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BaseWrapperManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void onDestroy() {
        BaseWrapperManager.getInstance().onDestroy();
    }
}
