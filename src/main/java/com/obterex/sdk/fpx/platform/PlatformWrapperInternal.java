/*
 * Keeps one process-wide list of platform templates, built from the sdk_list in attachBaseContext.
 * Every other method walks that list, so attachBaseContext has to run first. Each template is
 * stored at the same index as its entry's sdk_type, and findTemplate reads those pairs to give
 * PlatformDistribution its login and pay roles.
 */
package com.obterex.sdk.fpx.platform;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.wrapper.WrapperConstant;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;
import com.obterex.sdk.fpx.platform.product.ProductManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the platform templates of the module's sdk_list (in list order, with their sdk_type),
 * forwards the start and lifecycle to each, and dispatches function calls: to
 * PlatformWrapperExternal when it has a public name(Map) method, else to the login template, else
 * to the pay template.
 */
public class PlatformWrapperInternal {

    private static class InstanceImpl {
        private static final PlatformWrapperInternal mInstance = new PlatformWrapperInternal();
    }

    public static PlatformWrapperInternal getInstance() {
        return InstanceImpl.mInstance;
    }

    /**
     * mTemplates and mSdkTypes are parallel lists: both are appended together, so index i of one
     * always belongs to the same sdk_list entry as index i of the other.
     */
    private final List<PlatformTemplate> mTemplates = new ArrayList<>();
    private final List<String> mSdkTypes = new ArrayList<>();

    private PlatformWrapperInternal() {
    }

    public void attachBaseContext(Context context, String config) {
        JSONArray sdkList = FunJson.toJObject(config).optJSONArray(WrapperConstant.SDK_LIST);
        for (int i = 0; sdkList != null && i < sdkList.length(); i++) {
            JSONObject sdk = sdkList.optJSONObject(i);
            PlatformTemplate template = ClassUtils.getInstance(FunJson.optString(sdk, WrapperConstant.PLUGIN_CLASS_NAME), PlatformTemplate.class);
            // An entry that yields no instance is skipped and touches neither list. Whether a
            // repeated entry is skipped depends on PlatformTemplate's equals, which contains uses.
            if (template == null || mTemplates.contains(template)) {
                continue;
            }
            mTemplates.add(template);
            mSdkTypes.add(FunJson.optString(sdk, WrapperConstant.SDK_TYPE));
            // The template receives only its own sdk_list entry, as JSON text, and only after it
            // has been registered.
            template.attachBaseContext(context, sdk.toString());
        }
        if (mTemplates.isEmpty()) {
            FunLog.e("[PlatformWrapperInternal|attachBaseContext] no platform template in {0}", config);
        }
    }

    /**
     * The first template whose sdk_type is not the excluded one, or null.
     */
    PlatformTemplate findTemplate(String excludedSdkType) {
        // Example: with entries typed SDK_TYPE_ONLY_LOGIN then SDK_TYPE_ONLY_PAY, excluding
        // SDK_TYPE_ONLY_PAY returns the first entry. Excluding SDK_TYPE_ONLY_LOGIN skips the first
        // and returns the second. A stored type that is null never equals the excluded one, so
        // such an entry fits both roles.
        for (int i = 0; i < mTemplates.size(); i++) {
            if (!excludedSdkType.equals(mSdkTypes.get(i))) {
                return mTemplates.get(i);
            }
        }
        return null;
    }

    public void appOnCreate(Context context) {
        for (PlatformTemplate template : mTemplates) {
            template.appOnCreate(context);
        }
    }

    /**
     * Inits each template, then loads the product list, which pay checks product ids against.
     */
    public void init() {
        for (PlatformTemplate template : mTemplates) {
            try {
                // A template that throws is logged, and the rest still init.
                template.init();
            } catch (Throwable e) {
                FunLog.e("[PlatformWrapperInternal|init] {0} init failed", template.getPlatformName(), e);
            }
        }
        // The product load is only started here, so ProductManager holds the list before pay needs
        // it; its answer is just logged.
        ProductManager.getInstance().getProductList(productList -> FunLog.d("[PlatformWrapperInternal|init] {0} products", productList.size()));
    }

    public Object callFunction(String name, Map<String, Object> params) {
        // PlatformWrapperExternal is asked first, then the login role, then the pay role. The
        // first one with a public method of this name taking a Map is invoked, and its return
        // value is passed back.
        Object[] targets = {PlatformWrapperExternal.getInstance(), PlatformDistribution.getInstance().getPreferTemplate(),
                PlatformDistribution.getInstance().getAllImplTemplate()};
        for (Object target : targets) {
            if (hasFunction(target, name)) {
                return ClassUtils.invoke(target, WrapperConstant.platform.WRAPPER_NAME, name, params);
            }
        }
        // Also reached when name is null, or when both roles are null and the external wrapper
        // lacks the method.
        FunLog.w("[PlatformWrapperInternal|callFunction] platform has no function {0}", name);
        return null;
    }

    private static boolean hasFunction(Object target, String name) {
        try {
            // getMethod finds only public methods, inherited ones included, whose single parameter
            // is exactly Map.
            return target != null && name != null && target.getClass().getMethod(name, Map.class) != null;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    public void onStart() {
        // Lifecycle calls are not wrapped in try, so a template that throws keeps the templates
        // after it from getting the event.
        for (PlatformTemplate template : mTemplates) {
            template.onStart();
        }
    }

    public void onResume() {
        for (PlatformTemplate template : mTemplates) {
            template.onResume();
        }
    }

    public void onPause() {
        for (PlatformTemplate template : mTemplates) {
            template.onPause();
        }
    }

    public void onStop() {
        for (PlatformTemplate template : mTemplates) {
            template.onStop();
        }
    }

    public void onRestart() {
        for (PlatformTemplate template : mTemplates) {
            template.onRestart();
        }
    }

    public void onNewIntent(Intent intent) {
        for (PlatformTemplate template : mTemplates) {
            template.onNewIntent(intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (PlatformTemplate template : mTemplates) {
            template.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (PlatformTemplate template : mTemplates) {
            template.onConfigurationChanged(newConfig);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (PlatformTemplate template : mTemplates) {
            template.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onDestroy() {
        for (PlatformTemplate template : mTemplates) {
            template.onDestroy();
        }
    }

    public List<PermissionInfo> providerPermission() {
        List<PermissionInfo> permissions = new ArrayList<>();
        for (PlatformTemplate template : mTemplates) {
            // Each template's list is appended as it is, so a permission that two templates ask
            // for appears twice. A template that returns null makes addAll throw.
            permissions.addAll(template.providerPermission());
        }
        return permissions;
    }
}
