/*
 * Follows one local notification from scheduling to tap, then covers repeating ones and
 * cancellation, on a game with consent given. Alarms are read from ShadowAlarmManager, and the
 * alarm's saved intent is passed to FPPushReceiver by hand. The posted notification's content
 * intent is delivered two ways: to the running game through FPX.onNewIntent, and to a freshly
 * built launcher activity. Repeating notifications and cancels are checked as requests recorded by
 * the game's server.
 */
package com.obterex.sdk.fpx.push;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.obterex.sdk.TestGame;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.push.FPPushReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    /**
     * A one-time notification is an exact alarm that FPPushReceiver turns into a notification
     * (not while the game is in the foreground), leaving one an earlier process showed as it was;
     * tapping it hands its data to the game, also once the game was closed. Cancelling one, or all,
     * drops their alarms. A repeating one, and cancelling, go to the push server.
     */
    @Test
    public void localNotificationIsScheduledShownTappedAndCancelled() throws Exception {
        TestGame game = TestGame.agreed();
        Application app = RuntimeEnvironment.getApplication();
        // The game's launcher activity, which the notification opens.
        ComponentName launcher = new ComponentName(app, Activity.class);
        // Registers a launcher activity so that getLaunchIntentForPackage returns an intent, both
        // for the notification's tap and for the earlier PendingIntent below.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        Map<String, Object> once = new HashMap<>();
        once.put("notificationId", 5);
        once.put("notificationTitle", "Energy full");
        once.put("notificationSubTitle", "Camp");
        once.put("notificationMessage", "Come back");
        once.put("notificationData", "{\"screen\":\"camp\"}");
        // The delay is passed as the string "60", meaning 60 seconds.
        once.put("notificationDelaySecond", "60");
        // Taken just before the call, so the trigger time can be checked against this moment plus
        // 60 000 ms.
        long sent = System.currentTimeMillis();
        FPX.call("push", "sendLocalNotification", once);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm is an exact wake-up alarm: it is allowed while idle and its window length is
        // 0.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.isAllowWhileIdle());
        assertEquals(0, alarm.getWindowLengthMs());
        // If sent is T, the trigger must lie within 2 000 ms of T + 60 000, which leaves room for
        // time spent inside the call.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - sent - 60_000) < 2_000);

        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // Delivered while the activity is resumed, so no notification is posted.
        new FPPushReceiver().onReceive(app, fired);
        assertEquals(0, notifications.size());
        // Moves the activity to the background so the next delivery posts a notification.
        game.controller.pause().stop();
        Intent earlierTap = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra("notification_data", "{\"screen\":\"shop\"}");
        // Builds a PendingIntent with request code 0 and FLAG_UPDATE_CURRENT, as an earlier
        // process's notification would have it. The check below shows the receiver did not replace
        // its notification_data extra.
        PendingIntent earlier = PendingIntent.getActivity(app, 0, earlierTap,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        new FPPushReceiver().onReceive(app, fired);
        assertEquals("{\"screen\":\"shop\"}", shadowOf(earlier).getSavedIntent().getStringExtra("notification_data"));
        // Title, text and subtext come from notificationTitle, notificationMessage and
        // notificationSubTitle.
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("Energy full", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Camp", shown.extras.getString(Notification.EXTRA_SUB_TEXT));

        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        // Tapping the notification opens the launcher activity registered above.
        assertEquals(launcher, tap.getComponent());
        // Brings the game back to the foreground before handing it the tap intent.
        game.controller.restart().resume();
        FPX.onNewIntent(tap);
        JSONObject tapped = new JSONObject(game.last("push/onMessageReceived"));
        // The notificationData string arrives parsed, as a JSON object under data.
        assertEquals("camp", tapped.getJSONObject("data").getString("screen"));

        // Copies the one-time fields and makes id 6 repeat every 3600 s; the server's add_task
        // request checked below carries it.
        Map<String, Object> repeat = new HashMap<>(once);
        repeat.put("notificationId", 6);
        repeat.put("notificationIsRepeat", 1);
        repeat.put("notificationIntervalSecond", 3600);
        FPX.call("push", "sendLocalNotification", repeat);
        once.put("notificationId", 7);
        FPX.call("push", "sendLocalNotification", once);
        // Cancels one-time id 7, given as a string; afterwards no alarm remains scheduled.
        FPX.call("push", "cancelLocalNotification", Collections.singletonMap("notificationId", "7"));
        assertEquals(0, alarms.getScheduledAlarms().size());
        FPX.call("push", "cancelLocalNotification", Collections.singletonMap("notificationId", "6"));
        once.put("notificationId", 8);
        FPX.call("push", "sendLocalNotification", once);
        // An empty map cancels all: alarm 8 is dropped and the server receives a cancel with
        // message_id -1.
        FPX.call("push", "cancelLocalNotification", Collections.emptyMap());
        TestGame.idle();
        assertEquals(0, alarms.getScheduledAlarms().size());
        // Only the repeating notification made an add_task request: type 1, interval 3600,
        // message_id 6.
        List<JSONObject> tasks = game.server.requests("/apiv2/add_task");
        assertEquals(1, tasks.size());
        assertEquals(1, tasks.get(0).getInt("type"));
        assertEquals(3600, tasks.get(0).getInt("interval"));
        assertEquals("6", tasks.get(0).getString("message_id"));
        // the two cancels go out on their own threads, so they may arrive in either order
        List<String> cancelled = new ArrayList<>();
        for (JSONObject cancel : game.server.requests("/apiv2/cancel_task")) {
            cancelled.add(cancel.getString("message_id"));
        }
        // Sorting fixes the order; as strings, "-1" comes before "6" and "7" because '-' sorts
        // before digits.
        Collections.sort(cancelled);
        assertEquals(Arrays.asList("-1", "6", "7"), cancelled);

        FPX.call("push", "clearAllNotifications", Collections.emptyMap());
        // clearAllNotifications removed the notification posted earlier.
        assertEquals(0, notifications.size());

        // Destroys the activity and clears the recorded callbacks, so the next callback can only
        // come from the new launch.
        game.controller.pause().stop().destroy();
        game.callbacks.clear();
        // A new activity launched with the tap intent, as after the game was closed, still
        // delivers the data to the game.
        Robolectric.buildActivity(Activity.class, tap).setup();
        assertEquals("{\"screen\":\"camp\"}", new JSONObject(game.last("push/onMessageReceived")).getJSONObject("data").toString());
        game.stop();
    }
}
