// Stand-in for Xiaomi's referrer SDK (com.miui.referrer:homereferrer), which no registry serves here:
// the listener type AppsFlyer 6.12.2 implements for the Xiaomi install referrer.
package com.miui.referrer.api;

/**
 * Gets the result of GetAppsReferrerClient.startConnection.
 */
public interface GetAppsReferrerStateListener {

    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
