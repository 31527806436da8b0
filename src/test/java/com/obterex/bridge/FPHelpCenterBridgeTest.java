/*
 * Tests the help center through TestGame and its local server. After a platform login, a support
 * reply is posted to the server; then the platform calls and the FPHelpCenterBridge Unity calls
 * are checked. Platform results arrive as recorded callbacks and bridge results as
 * UnityPlayer.sentMessages, so each call is followed by TestGame.idle to let network and posted UI
 * work finish. The asserted unread values depend on order: they change only as replies are posted
 * and pages are opened or cleared.
 */
package com.obterex.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.obterex.sdk.TestGame;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.utils.FunSPUtil;
import com.obterex.sdk.privacy.Views;
import com.obterex.sdk.privacy.view.ShowHtmlView;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * The help center of a logged-in guest, through platform calls and as Unity calls it: unread
 * replies, the tickets page (which reads them) and the help page, and closing the pages.
 */
@RunWith(RobolectricTestRunner.class)
public class FPHelpCenterBridgeTest {

    @Test
    public void helpCenter() throws Exception {
        // Stores the last login type before the game starts; after that, platform/login below
        // completes without any page interaction.
        FunSPUtil.putInt(RuntimeEnvironment.getApplication(), "SP_LOGIN_TYPE_LAST", 1);
        TestGame game = TestGame.agreed();
        try {
            View content = Views.content(game.activity());
            FPX.call("platform", "login", new HashMap<>());
            TestGame.idle();
            // The account id from the login callback's data is used both by the support reply and
            // by the player JSON passed to the bridge.
            String accountId = new JSONObject(game.last("platform/login")).getJSONObject("data").getString("account_id");

            assertEquals(true, FPX.call("platform", "hasHelpCenter", new HashMap<>()));
            // The reply must exist before the unread query for data.unread to read "1".
            reply(game, accountId);
            FPX.call("platform", "getHelpCenterUnread", new HashMap<>());
            TestGame.idle();
            JSONObject unread = new JSONObject(game.last("platform/getHelpCenterUnread"));
            assertEquals(1, unread.getInt("code"));
            assertEquals("1", unread.getJSONObject("data").getString("unread"));
            assertEquals("3", unread.getJSONObject("data").getString("scene"));
            FPX.call("platform", "openHelpCenter", new HashMap<>());
            TestGame.idle();
            assertNotNull(Views.text(content, "Tickets"));

            // Unity's part: its own config and game object; the tickets opened above were read.
            UnityPlayer.currentActivity = game.activity();
            FPHelpCenterBridge.cleanAllNativeView();
            FPHelpCenterBridge.setGameObject("HelpCenter");
            // The config uses the same server base URL and appId that reply() posts with.
            FPHelpCenterBridge.init(new JSONObject().put("baseUrl", game.server.baseUrl()).put("appId", "1001").toString());
            String player = new JSONObject().put("accountId", accountId).toString();
            FPHelpCenterBridge.requestUnreadMessage(player);
            TestGame.idle();
            // lastUnread also checks that the message went to the HelpCenter object set above.
            assertEquals(1, lastUnread().getInt("code"));
            reply(game, accountId);
            FPHelpCenterBridge.requestUnreadMessage(player);
            TestGame.idle();
            // After a fresh reply, the same query returns code 0 instead of 1.
            assertEquals(0, lastUnread().getInt("code"));
            FPHelpCenterBridge.openTickets(player);
            FPHelpCenterBridge.openHelpCenter(player);
            TestGame.idle();
            assertNotNull(Views.text(content, "Help Center"));
            FPHelpCenterBridge.cleanAllNativeView();
            TestGame.idle();
            assertTrue(Views.all(content, ShowHtmlView.class).isEmpty());
            // Once the views are cleared, the unread query still answers, and it reports code 1
            // again.
            FPHelpCenterBridge.requestUnreadMessage(player);
            TestGame.idle();
            assertEquals(1, lastUnread().getInt("code"));
        } finally {
            // The server is stopped even when an assertion fails.
            game.stop();
        }
    }

    private static JSONObject lastUnread() throws Exception {
        // Takes the newest message sent to Unity: target object, method name and JSON payload, in
        // that order.
        String[] message = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertEquals("HelpCenter", message[0]);
        assertEquals("FPSDKHelpCenterCallback", message[1]);
        JSONObject result = new JSONObject(message[2]);
        assertEquals("unread", result.getString("type"));
        return result;
    }

    /** A support agent answers the player's ticket. */
    private static void reply(TestGame game, String accountId) throws Exception {
        // Posts straight to the server's reply route without going through the SDK. setDoOutput
        // makes the connection send a POST body, and getResponseCode performs the request.
        HttpURLConnection conn = (HttpURLConnection) new URL(game.server.baseUrl() + "/helpcenter/reply").openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(new JSONObject().put("appId", "1001").put("accountId", accountId).toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, conn.getResponseCode());
    }
}
