/*
 * Keeps every loaded wrapper in one insertion-ordered map that all later steps walk, so config
 * order sets the order of attach, create, init and lifecycle calls, with the built-ins after the
 * configured modules. attachBaseContext must come first, since it alone reads the configs and
 * fills the map. Init then chains privacy, permission and module start through callbacks, each
 * step guarded by a one-way flag. Results come back through wrapperCallback, which builds one JSON
 * text for the game's listener and the bridge hook.
 */
package com.obterex.sdk.fpx.core.wrapper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.fpx.core.FPXInternal;
import com.obterex.sdk.fpx.core.base.ActivityStackManager;
import com.obterex.sdk.fpx.core.base.OnFPXListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionBaseWrapper;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;
import com.obterex.sdk.fpx.core.wrapper.privacy.PrivacyBaseWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads fpx_config.json and fpx_module_config.json from the assets, creates each configured
 * wrapper by its module_class_name (plus the built-in permission, stats and tools wrappers), drives
 * their start and lifecycle, and reports their results to the game.
 *
 * <p>Init runs privacy first; once the user agrees, permission gets every module's requested
 * permissions; once those are asked for, every other wrapper inits.
 */
public class BaseWrapperManager {

    private static class InstanceImpl {
        private static final BaseWrapperManager mInstance = new BaseWrapperManager();
    }

    public static BaseWrapperManager getInstance() {
        return InstanceImpl.mInstance;
    }

    /**
     * Wrappers by module name, in config order.
     */
    private final Map<String, BaseCoreWrapper> mWrappers = new LinkedHashMap<>();
    /**
     * Empty until attachBaseContext replaces it whole, so getFpxConfig and the domain lookups read
     * null before then.
     */
    private JSONObject mFpxConfig = new JSONObject();
    /**
     * Set by init; results reported before that reach only the log and the bridge hook.
     */
    private OnFPXListener mListener;
    /**
     * One-way flags that are never cleared, so permission and module start each run at most once
     * per process, even when privacy reports consent again.
     */
    private boolean mPermissionStarted;
    private boolean mModulesStarted;

    private BaseWrapperManager() {
    }

    public void attachBaseContext(Application application, Context context) {
        FunSdk.attach(application);
        mFpxConfig = FunJson.toJObject(readAsset(context, WrapperConstant.CONFIG_FPX));
        JSONArray modules = FunJson.toJArray(readAsset(context, WrapperConstant.CONFIG_WRAPPER));
        // Entries that are not objects are skipped; optString gives "" for a missing name, so a
        // nameless entry with a loadable class registers under "" and a second nameless one is
        // dropped as a duplicate.
        for (int i = 0; i < modules.length(); i++) {
            JSONObject module = modules.optJSONObject(i);
            if (module != null) {
                // The wrapper receives its whole module entry, name and class included, as its
                // config text.
                addWrapper(application, context, module.optString(WrapperConstant.MODULE_NAME),
                        module.optString(WrapperConstant.CLASS_NAME), module.toString());
            }
        }
        // The built-in wrappers load without a module entry.
        addWrapper(application, context, WrapperConstant.permission.WRAPPER_NAME, WrapperConstant.permission.WRAPPER_CLASS, "{}");
        addWrapper(application, context, WrapperConstant.stats.WRAPPER_NAME, WrapperConstant.stats.WRAPPER_CLASS, "{}");
        addWrapper(application, context, WrapperConstant.tools.WRAPPER_NAME, WrapperConstant.tools.WRAPPER_CLASS, "{}");
    }

    /**
     * A wrapper whose class is absent or not a BaseCoreWrapper is skipped, as is a module name that
     * is already loaded.
     */
    private void addWrapper(Application application, Context context, String name, String className, String config) {
        // Checked before creating, so no second instance is made; because the built-ins are added
        // last, a configured module that uses a built-in's name takes its place.
        if (mWrappers.containsKey(name)) {
            return;
        }
        // Taken from a static getInstance() when the class has one, else from its no-arg
        // constructor.
        BaseCoreWrapper wrapper = ClassUtils.getInstance(className, BaseCoreWrapper.class);
        if (wrapper == null) {
            FunLog.w("[BaseWrapperManager|addWrapper] module {0} not loaded", name);
            return;
        }
        // Registered before its attachBaseContext runs, so getWrapper already finds it during its
        // own attach.
        mWrappers.put(name, wrapper);
        wrapper.attachBaseContext(application, context, config);
    }

    private static String readAsset(Context context, String name) {
        // Reads the whole asset as UTF-8; any failure, such as a missing file, is logged and
        // returns "", so startup goes on without that config.
        try {
            return new String(FunIOUtil.readAll(context.getAssets().open(name)), FunIOUtil.UTF8_CHARSET);
        } catch (Exception e) {
            FunLog.e("[BaseWrapperManager|readAsset] read {0} failed", name, e);
            return "";
        }
    }

    public void appOnCreate(Context context) {
        for (BaseCoreWrapper wrapper : mWrappers.values()) {
            wrapper.appOnCreate(context);
        }
    }

    public void init(Activity activity, OnFPXListener listener) {
        // Stored first so that results any wrapper reports during its init already reach the game.
        mListener = listener;
        FunSdk.init(activity);
        // Recorded before any wrapper init runs, so wrappers can read the game activity through
        // ActivityStackManager while they start.
        ActivityStackManager.getInstance().setGameActivity(activity);
        // Privacy exists only if the module config supplies it; without a PrivacyBaseWrapper under
        // that name, consent is skipped and permissions start at once.
        BaseCoreWrapper privacy = mWrappers.get(WrapperConstant.privacy.WRAPPER_NAME);
        if (privacy instanceof PrivacyBaseWrapper) {
            // A later answer (privacy/open) reports again; the guard below keeps init to one run.
            ((PrivacyBaseWrapper) privacy).init(new HashMap<>(), isAgree -> {
                // A refusal starts nothing; only an agreeing answer moves on.
                if (isAgree) {
                    initPermission();
                }
            });
        } else {
            initPermission();
        }
    }

    private void initPermission() {
        if (mPermissionStarted) {
            return;
        }
        mPermissionStarted = true;
        // Merges every wrapper's list in map order, the privacy and permission wrappers' own lists
        // included; duplicates are kept.
        List<PermissionInfo> permissions = new ArrayList<>();
        for (BaseCoreWrapper wrapper : mWrappers.values()) {
            permissions.addAll(wrapper.providerPermission());
        }
        BaseCoreWrapper permission = mWrappers.get(WrapperConstant.permission.WRAPPER_NAME);
        // With a permission wrapper, modules start only when it calls back; without one, they
        // start at once.
        if (permission instanceof PermissionBaseWrapper) {
            ((PermissionBaseWrapper) permission).init(permissions, this::initModules);
        } else {
            initModules();
        }
    }

    private void initModules() {
        if (mModulesStarted) {
            return;
        }
        mModulesStarted = true;
        for (BaseCoreWrapper wrapper : mWrappers.values()) {
            // Privacy and permission were started through their own init overloads, so they are
            // skipped here; every other wrapper gets an empty map and a null listener.
            if (!(wrapper instanceof PrivacyBaseWrapper) && !(wrapper instanceof PermissionBaseWrapper)) {
                wrapper.init(new HashMap<>(), null);
            }
        }
    }

    /**
     * The wrapper loaded under the module name, or null.
     */
    public BaseCoreWrapper getWrapper(String module) {
        return mWrappers.get(module);
    }

    /**
     * A top-level value of fpx_config.json, or null when absent.
     */
    public Object getFpxConfig(String key) {
        return mFpxConfig.opt(key);
    }

    /**
     * The settings of one server domain from fpx_config.json's "http_domain", or null.
     */
    public JSONObject getHttpDomainConfig(String name) {
        JSONObject domains = mFpxConfig.optJSONObject("http_domain");
        return domains == null ? null : domains.optJSONObject(name);
    }

    /**
     * The "url" of one server domain, or null when it is not configured.
     */
    public String getHttpDomainUrl(String name) {
        JSONObject domain = getHttpDomainConfig(name);
        // The explicit null fallback makes an entry without "url" give null rather than "".
        return domain == null ? null : domain.optString("url", null);
    }

    /**
     * Reports a result to the game as (module, action, {"code","msg","data"}) and to the bridge
     * hook.
     */
    public void wrapperCallback(String module, String action, int code, String msg, JSONObject data) {
        JSONObject result = new JSONObject();
        FunJson.put(result, WrapperConstant.callback.FPX_CALLBACK_CODE, code);
        FunJson.put(result, WrapperConstant.callback.FPX_CALLBACK_MSG, msg);
        FunJson.put(result, WrapperConstant.callback.FPX_CALLBACK_DATA, data);
        // Serialised once, so the game listener and the bridge hook receive the identical text.
        String json = result.toString();
        FunLog.i("[BaseWrapperManager|wrapperCallback] {0}/{1}: {2}", module, action, json);
        if (mListener != null) {
            mListener.onCallback(module, action, json);
        }
        // The hook runs after the listener, whether or not a game listener is set.
        FPXInternal.getInstance().onBridgeHook(module, action, json);
    }

    public void onStart() {
        // Lifecycle calls reach every loaded wrapper in map order, whether or not its init has run
        // yet.
        for (BaseCoreWrapper wrapper : mWrappers.values()) {
            wrapper.onStart();
        }
    }

    public void onResume() {
        for (BaseCoreWrapper wrapper : mWrappers.values()) {
            wrapper.onResume();
        }
    }

    public void onPause() {
        for (BaseCoreWrapper wrapper : mWrappers.values()) {
            wrapper.onPause();
        }
    }

    public void onStop() {
        for (BaseCoreWrapper wrapper : mWrappers.values()) {
            wrapper.onStop();
        }
    }

    public void onRestart() {
        for (BaseCoreWrapper wrapper : mWrappers.values()) {
            wrapper.onRestart();
        }
    }

    public void onNewIntent(Intent intent) {
        for (BaseCoreWrapper wrapper : mWrappers.values()) {
            wrapper.onNewIntent(intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (BaseCoreWrapper wrapper : mWrappers.values()) {
            wrapper.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (BaseCoreWrapper wrapper : mWrappers.values()) {
            wrapper.onConfigurationChanged(newConfig);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (BaseCoreWrapper wrapper : mWrappers.values()) {
            wrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onDestroy() {
        // Wrappers stay loaded and both start flags stay set, so a later init in the same process
        // re-runs only privacy and starts nothing new.
        for (BaseCoreWrapper wrapper : mWrappers.values()) {
            wrapper.onDestroy();
        }
    }
}
