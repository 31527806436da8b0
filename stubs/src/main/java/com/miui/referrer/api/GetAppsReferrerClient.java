// Stand-in for Xiaomi's referrer SDK (com.miui.referrer:homereferrer), which no registry serves here:
// the client AppsFlyer 6.12.2 builds with GetAppsReferrerClient.Companion.newBuilder(context).build().
package com.miui.referrer.api;

import android.content.Context;

/**
 * Client of the Xiaomi store's install-referrer service. Here there is no such service: a connection
 * reports SERVICE_UNAVAILABLE and the client is never ready.
 */
public class GetAppsReferrerClient {
    /**
     * The response code AppsFlyer reads as SERVICE_UNAVAILABLE.
     */
    private static final int SERVICE_UNAVAILABLE = 1;

    public static final Companion Companion = new Companion();

    public void startConnection(GetAppsReferrerStateListener listener) {
        listener.onGetAppsReferrerSetupFinished(SERVICE_UNAVAILABLE);
    }

    public void endConnection() {
    }

    public boolean isReady() {
        return false;
    }

    public GetAppsReferrerDetails getInstallReferrer() {
        throw new IllegalStateException("Service not connected. Please start a connection before using the service.");
    }

    /**
     * Kotlin companion of the real client.
     */
    public static final class Companion {
        private Companion() {
        }

        public Builder newBuilder(Context context) {
            return new Builder();
        }
    }

    /**
     * Builds a client.
     */
    public static final class Builder {
        private Builder() {
        }

        public GetAppsReferrerClient build() {
            return new GetAppsReferrerClient();
        }
    }
}
