// Stand-in for Xiaomi's referrer SDK (com.miui.referrer:homereferrer), which no registry serves here:
// the referrer details type whose getters AppsFlyer 6.12.2 reads.
package com.miui.referrer.api;

/**
 * Install referrer details. The stand-in's service is never available, so no instance is made.
 */
public abstract class GetAppsReferrerDetails {

    public abstract String getInstallReferrer();

    public abstract String getInstallVersion();

    public abstract long getReferrerClickTimestampSeconds();

    public abstract long getReferrerClickTimestampServerSeconds();

    public abstract long getInstallBeginTimestampSeconds();

    public abstract long getInstallBeginTimestampServerSeconds();
}
