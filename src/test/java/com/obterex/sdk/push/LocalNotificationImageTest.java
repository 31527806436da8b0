/*
 * Checks local notifications end to end under Robolectric. fire hands the game's JSON to FPPush,
 * then delivers the scheduled alarm's intent straight to FPPushReceiver instead of waiting for the
 * alarm. await polls the shadow notification manager because the image is fetched on a worker
 * thread. The two notifications are fired in order, and the second await counts both.
 */
package com.obterex.sdk.push;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.milavia.sdk.base.FunSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationImageTest {

    /**
     * The image of a local notification is shown as its big picture; when the image cannot be
     * fetched, the notification is still posted, without it.
     */
    @Test
    public void imageIsShownAndAMissingImageStillPosts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FunSdk.attach(app);
        Robolectric.buildActivity(Activity.class).create();
        ComponentName launcher = new ComponentName(app, Activity.class);
        // Registers Activity as the package's MAIN/LAUNCHER activity, which the shadow package
        // manager does not have by default.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

        // A file: URI to the module's logo asset, resolved from the test's working directory, so
        // no network is needed.
        String image = new File("../src/main/assets/privacy_policy/fp__logo.png").toURI().toString();
        fire(app, "{\"notificationID\":1,\"title\":\"Sale\",\"imageUrl\":\"" + image + "\"}");
        Notification shown = await(notifications, 1, "Sale");
        // EXTRA_PICTURE holds the big-picture bitmap; the second notification must have none.
        assertNotNull(shown.extras.get(Notification.EXTRA_PICTURE));

        fire(app, "{\"notificationID\":2,\"title\":\"News\",\"imageUrl\":\"file:/no/such/image.png\"}");
        Notification plain = await(notifications, 2, "News");
        assertNull(plain.extras.get(Notification.EXTRA_PICTURE));
    }

    /** Sends the notification as the game's JSON and fires its alarm. */
    private static void fire(Application app, String json) {
        FPPush.sendLocalNotification(json);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // getNextScheduledAlarm takes the alarm off the shadow's list, so the second fire reaches
        // the second notification's alarm.
        new FPPushReceiver().onReceive(app, shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent());
    }

    /** Waits for the image download on its worker thread; the posted notification with this title. */
    private static Notification await(ShadowNotificationManager notifications, int count, String title)
            throws InterruptedException {
        // Polls at most 50 times for 100 ms, about 5 s, and stops once count notifications are
        // posted.
        for (int i = 0; i < 50 && notifications.size() < count; i++) {
            Thread.sleep(100);
        }
        // The count is checked exactly after the wait, so an extra notification fails the test
        // just as a missing one does.
        assertEquals(count, notifications.size());
        for (Notification notification : notifications.getAllNotifications()) {
            if (title.equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
                return notification;
            }
        }
        throw new AssertionError("no notification " + title);
    }
}
