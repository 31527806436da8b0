package com.obterex.sdk.fpx.core.wrapper.permission;

import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;

import java.util.List;
import java.util.Map;

/**
 * Base of the permission wrapper, which the core inits after privacy with every module's
 * requested permissions and waits for.
 */
public abstract class PermissionBaseWrapper extends BaseCoreWrapper {

    public abstract void init(List<PermissionInfo> permissions, OnPermissionWrapperListener listener);

    public abstract boolean checkPermission(Map<String, Object> params);
}
