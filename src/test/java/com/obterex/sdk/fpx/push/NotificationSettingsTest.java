/*
 * Checks the push module's notification-state query and its settings shortcut on a consented game.
 * isNotificationEnabled is read twice: before and after the shadow NotificationManager is set to
 * report notifications off. openNotificationSetting is checked through the activity's next intent
 * started for a result.
 */
package com.obterex.sdk.fpx.push;

import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;

import com.obterex.sdk.TestGame;
import com.obterex.sdk.fpx.core.FPX;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {

    /**
     * The game learns whether notifications are on, and can open the app's notification settings.
     */
    @Test
    public void notificationStateIsReportedAndSettingsOpen() throws Exception {
        TestGame game = TestGame.agreed();

        FPX.call("push", "isNotificationEnabled", Collections.emptyMap());
        // The shadow reports notifications enabled by default, so isEnable is 1.
        assertEquals(1, new JSONObject(game.last("push/isNotificationEnabled")).getJSONObject("data").getInt("isEnable"));
        shadowOf(game.activity().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        FPX.call("push", "isNotificationEnabled", Collections.emptyMap());
        JSONObject result = new JSONObject(game.last("push/isNotificationEnabled"));
        // The query itself succeeds with code 1 when notifications are off; only isEnable drops to
        // 0.
        assertEquals(1, result.getInt("code"));
        assertEquals(0, result.getJSONObject("data").getInt("isEnable"));

        FPX.call("push", "openNotificationSetting", Collections.emptyMap());
        // The settings screen is started for a result, so it is read with
        // getNextStartedActivityForResult.
        ShadowActivity.IntentForResult started = shadowOf(game.activity()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.intent.getAction());
        // The settings intent names the game's own package, so the screen opens on this app's
        // notification settings.
        assertEquals(game.activity().getPackageName(), started.intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertEquals(10001, started.requestCode);
        game.stop();
    }
}
