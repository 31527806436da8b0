/*
 * Receives the alarm broadcasts that FPPushInternal.sendLocalNotification schedules and turns each
 * into a visible notification. Broadcasts with another action, and all broadcasts while the app is
 * in the foreground, are dropped. The app's launch intent carries the notification data under
 * KEY_NOTIFICATION_DATA, which FPPushLifecycle reads when the tap opens or resumes the activity.
 * The title falls back to the app label, and FPPushInternal.createNotification builds and posts
 * the rest.
 */
package com.obterex.sdk.push;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;

public class FPPushReceiver extends BroadcastReceiver {
    /**
     * Each notification gets a new request code, so each PendingIntent is separate and keeps its
     * own data extra. Without it, FLAG_UPDATE_CURRENT would overwrite earlier ones. The counter
     * starts from the clock in each process, so it does not reuse the codes of notifications an
     * earlier process left shown.
     */
    private static int nextRequestCode = (int) System.currentTimeMillis();

    @Override
    public void onReceive(final Context context, Intent intent) {
        FunLog.i("NotificationReceiver onReceive !");
        if (!intent.getAction().equals(FPPushInternal.LOCAL_NOTIFICATION_ACTION)) {
            FunLog.i("NotificationReceiver: NOT ALARM RECEIVER");
            return;
        }
        Bundle bundle = intent.getExtras();

        // A due notification is discarded, not postponed, when the app is in the foreground.
        if (FunSdk.isAppInForeground()) {
            FunLog.i("isAppInForeground: true, don't show notification");
            return;
        }

        if (bundle != null) {
            String pkg = (String) bundle.get("package");
            PackageManager manager = context.getPackageManager();
            if (pkg != null && pkg.length() != 0) {
                Intent launchIntent = manager.getLaunchIntentForPackage(pkg);
                // The data extra is attached only when both it and a launch intent exist; a
                // notification without data still opens the app.
                String extra = (String) bundle.get("data");
                if (launchIntent != null && extra != null) {
                    launchIntent.putExtra(FPPushInternal.KEY_NOTIFICATION_DATA, extra);
                }
                PendingIntent contentIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    contentIntent = PendingIntent.getActivity(context, nextRequestCode++, launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    contentIntent = PendingIntent.getActivity(context, nextRequestCode++, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                String title = (String) bundle.get("title");
                if (TextUtils.isEmpty(title)) {
                    // labelRes 0 means the label is not a string resource, so the package manager
                    // supplies it.
                    int stringId = context.getApplicationInfo().labelRes;
                    if (stringId == 0) {
                        title = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
                    } else if(stringId>0){
                        title = context.getString(stringId);
                    }
                }
                // getString returns the empty default when the imageUrl extra is missing or null,
                // and createNotification skips the image for an empty URL.
                FPPushInternal.createNotification(context, contentIntent, title,
                        (String) bundle.get("sub_title"),
                        (String) bundle.get("message"),
                        (String) bundle.get("soundName"),
                        bundle.getString("imageUrl", ""));
            } else {
                FunLog.e("NotificationReceiver onReceive 'package' is empty, not show notification !");
            }
        }
    }
}
