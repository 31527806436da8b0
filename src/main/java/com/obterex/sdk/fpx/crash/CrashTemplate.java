package com.obterex.sdk.fpx.crash;

import android.content.Context;

/**
 * Base of a crash-reporting template. The crash module loads one from its sdk_list and calls its
 * public (Map) methods by name.
 */
public abstract class CrashTemplate {

    /**
     * Gets the template's whole sdk_list entry as JSON text.
     */
    public abstract void attachBaseContext(Context context, String config);

    public void init() {
    }

    public abstract String getName();

    public abstract String getVersion();
}
