/*
 * Feeds RemoteMessage objects straight into a created FCMPushService and reads what reaches the
 * game as push/onMessageReceived callbacks. A message whose data holds af-uinstall-tracking is
 * dropped. An ordinary message arrives with code 1 and its data pairs under data.
 */
package com.obterex.sdk.fpx.push;

import com.google.firebase.messaging.RemoteMessage;
import com.obterex.sdk.TestGame;
import com.obterex.sdk.push.fcm.FCMPushService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /**
     * A message Firebase hands to FCMPushService reaches the game with its data; AppsFlyer's
     * uninstall-tracking message does not.
     */
    @Test
    public void receivedMessageReachesTheGame() throws Exception {
        TestGame game = TestGame.agreed();
        // Builds and creates the service, so its onCreate has run before messages are delivered.
        FCMPushService service = Robolectric.buildService(FCMPushService.class).create().get();

        service.onMessageReceived(new RemoteMessage.Builder("1234567890@fcm.googleapis.com")
                .addData("af-uinstall-tracking", "true").build());
        // The tracking message produced no callback, so last returns null.
        assertNull(game.last("push/onMessageReceived"));

        service.onMessageReceived(new RemoteMessage.Builder("1234567890@fcm.googleapis.com")
                .setMessageId("m-1").addData("reward", "gems").addData("amount", "50").build());
        // Each data entry of the message becomes a field of the callback's data object.
        JSONObject result = new JSONObject(game.last("push/onMessageReceived"));
        assertEquals(1, result.getInt("code"));
        assertEquals("gems", result.getJSONObject("data").getString("reward"));
        assertEquals("50", result.getJSONObject("data").getString("amount"));
        game.stop();
    }
}
