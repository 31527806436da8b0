// Stand-in for the Shumei anti-fraud SDK (com.ishumei.smantifraud.SmAntiFraud), a vendor AAR that no
// registry serves: only the members the device fingerprint calls. Its device token is made from the
// device's own ids and delivered through the registered callback, on a worker thread.
package com.ishumei.smantifraud;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in of the anti-fraud SDK: create() hands a device token to the callback registered before.
 */
public class SmAntiFraud {

    private static volatile IServerSmidCallback sCallback;

    /** Settings of the SDK; only the organization and app id go into the token. */
    public static class SmOption {
        private String organization;
        private String appId;

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setPublicKey(String publicKey) {
        }

        public void setUrl(String url) {
        }

        public void setConfUrl(String confUrl) {
        }
    }

    /** Receives the device token, or an error code. */
    public interface IServerSmidCallback {
        void onSuccess(String deviceToken);

        void onError(int errorCode);
    }

    public static void registerServerIdCallback(IServerSmidCallback callback) {
        sCallback = callback;
    }

    /**
     * The token is "sm" plus the SHA-256 (hex) of organization, app id, ANDROID_ID (empty when the
     * device has none) and the build fingerprint, so one device and app always get the same token.
     */
    public static void create(final Context context, final SmOption option) {
        Thread worker = new Thread(() -> {
            IServerSmidCallback callback = sCallback;
            if (callback == null) {
                return;
            }
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String ids = option.organization + "|" + option.appId + "|" + (androidId == null ? "" : androidId)
                    + "|" + Build.FINGERPRINT;
            try {
                StringBuilder token = new StringBuilder("sm");
                for (byte b : MessageDigest.getInstance("SHA-256").digest(ids.getBytes(StandardCharsets.UTF_8))) {
                    token.append(String.format("%02x", b));
                }
                callback.onSuccess(token.toString());
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }, "SmAntiFraud-standin");
        worker.setDaemon(true);
        worker.start();
    }
}
