// Stand-in for the MSA OAID SDK (com.bun.miitmdid.core.MdidSdkHelper), a vendor AAR that no registry
// serves: only the member the device fingerprint calls. Its OAID is made from the device's ANDROID_ID.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in of the OAID SDK: InitSdk answers the listener at once.
 */
public class MdidSdkHelper {

    /** Returned when the OAID was handed out. */
    private static final int INIT_OK = 0;
    /** Returned when the device has no ANDROID_ID to derive an OAID from. */
    private static final int INIT_NOT_SUPPORTED = 1;

    /**
     * The OAID is the name-based UUID of the ANDROID_ID; without an ANDROID_ID the listener gets
     * (false, null).
     */
    public static int InitSdk(Context context, boolean logOn, IIdentifierListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null || androidId.isEmpty()) {
            listener.OnSupport(false, null);
            return INIT_NOT_SUPPORTED;
        }
        final String oaid = UUID.nameUUIDFromBytes(("oaid:" + androidId).getBytes(StandardCharsets.UTF_8)).toString();
        listener.OnSupport(true, () -> oaid);
        return INIT_OK;
    }
}
