/*
 * Checks registerDeviceToken before and after FCMPushService receives a token, with a user account
 * set in FPXData. The first call, made without a token, leaves no callback and no register
 * request. After onNewToken, the call answers with the token and sends one register request
 * carrying the token, the account id, the app id and the channel.
 */
package com.obterex.sdk.fpx.push;

import com.obterex.sdk.TestGame;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXUserData;
import com.obterex.sdk.push.fcm.FCMPushService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PushRegisterTest {

    /**
     * Without Play services no token is fetched and nothing is registered; once Firebase hands
     * FCMPushService a token, the game's call registers it for the logged-in account.
     */
    @Test
    public void tokenFromFirebaseIsRegisteredForTheAccount() throws Exception {
        TestGame game = TestGame.agreed();
        FPXUserData user = new FPXUserData();
        user.accountId = "account-7";
        // This account id is what the register request must carry as user_id.
        FPXData.getInstance().updateUserData(user);

        FPX.call("push", "registerDeviceToken", Collections.emptyMap());
        // idle lets any background request finish before the server's recorded requests are read.
        TestGame.idle();
        assertNull(game.last("push/registerDeviceToken"));
        // No token was available yet, so neither a callback nor a register request exists.
        assertTrue(game.server.requests("/apiv2/register").isEmpty());

        // A token handed to the service here is used by the next registerDeviceToken call.
        Robolectric.buildService(FCMPushService.class).create().get().onNewToken("fcm-token-1");
        FPX.call("push", "registerDeviceToken", Collections.emptyMap());
        TestGame.idle();

        JSONObject result = new JSONObject(game.last("push/registerDeviceToken"));
        assertEquals(1, result.getInt("code"));
        assertEquals("fcm-token-1", result.getJSONObject("data").getString("pushToken"));
        List<JSONObject> sent = game.server.requests("/apiv2/register");
        assertEquals(1, sent.size());
        assertEquals("fcm-token-1", sent.get(0).getString("device_token"));
        assertEquals("account-7", sent.get(0).getString("user_id"));
        assertEquals("1001", sent.get(0).getString("app_id"));
        // Tokens from this service are registered under the channel gcm.
        assertEquals("gcm", sent.get(0).getString("channel"));
        game.stop();
    }
}
