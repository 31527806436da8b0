/*
 * Process-wide singleton that exposes the permission feature through the PermissionBaseWrapper
 * contract. It holds one WrapperInternal and forwards init, onResume and checkPermission to it.
 * callFunction passes the function name and params to ClassUtils.invoke against that same
 * WrapperInternal, under the "permission" key.
 */
package com.obterex.sdk.fpx.permission;

import android.app.Application;
import android.content.Context;

import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;
import com.obterex.sdk.fpx.core.wrapper.permission.OnPermissionWrapperListener;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionBaseWrapper;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;

import java.util.List;
import java.util.Map;

public class PermissionWrapper extends PermissionBaseWrapper {
    /**
     * Created eagerly, and the private constructor makes it the only instance.
     */
    private static final PermissionWrapper sInstance = new PermissionWrapper();
    private final WrapperInternal mInternal = new WrapperInternal();

    public static PermissionWrapper getInstance() {
        return sInstance;
    }

    private PermissionWrapper() {
    }

    @Override
    public void attachBaseContext(Application application, Context context, String configJson) {
        super.attachBaseContext(application, context, configJson);
    }

    @Override
    public void init(List<PermissionInfo> permissions, OnPermissionWrapperListener onPermissionWrapperListener) {
        mInternal.init(permissions, onPermissionWrapperListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The base resume runs first, then WrapperInternal re-checks which pending permissions
        // have been granted in the meantime.
        mInternal.onResume();
    }

    @Override
    public String getWrapperName() {
        return getClass().getName();
    }

    @Override
    public WrapperLifecycleTemplate getWrapperLifecycleTemplate() {
        // No lifecycle template is supplied, so callers receive null.
        return null;
    }

    @Override
    public boolean checkPermission(Map<String, Object> params) {
        return mInternal.checkPermission(params);
    }

    @Override
    public Object callFunction(String functionName, Map<String, Object> params) {
        return ClassUtils.invoke(mInternal, "permission", functionName, params);
    }

    @Override
    public String getWrapperVersion() {
        return "0.0.1";
    }

}
