package com.obterex.sdk.account.user_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.sdk.TestGame;
import com.obterex.sdk.account.Pages;
import com.obterex.sdk.account.bean.FPXUserData;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.presenter.FPUserCenterNewView;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.privacy.Views;
import com.obterex.stubs.server.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * A guest's user center shows the guest header; start new game checks the guest (through the
 * server's risk check), asks, then starts a new game account and the game gets a logout; the
 * game's own startNewGame call starts one too. A signed-in account does the same and is reached
 * again by its next login.
 */
@RunWith(RobolectricTestRunner.class)
public class StartNewGameTest {

    @Test
    public void guestStartsNewGame() throws Exception {
        TestGame game = TestGame.agreed();
        try {
            TestGame.idle();
            View content = Views.content(game.activity());
            Pages.login(game);
            Center.guest(content);
            Center.open();
            View center = Views.all(content, FPUserCenterNewView.class).get(0);
            assertNotNull(Views.text(center, "Guest"));
            assertNotNull(Views.text(center, FunResUtil.getString("fp_account_ui__login_guest_tips")));

            // The FPX server first asks for a risk check; the passed check sends the guest login
            // again with its rid.
            StandInServer.Handler deviceLogin = game.server.handler("/api/device_login");
            game.server.route("/api/device_login", req -> req.has("verify_data") ? deviceLogin.handle(req)
                    : StandInServer.envelope(110011, "please complete the risk check", null));
            Center.tap(center, "Start new game");
            assertEquals(2, game.server.requests("/api/device_login").size());
            Center.tap(content, "Verify");
            assertEquals(3, game.server.requests("/api/device_login").size());
            assertEquals("sm", game.server.requests("/api/device_login").get(2).getString("captcha_channel"));
            Center.tap(content, "Confirm");
            assertEquals(1, game.server.requests("/api/start_new_game").size());
            assertTrue(game.last("platform/logout"), game.last("platform/logout").contains("\"code\":1"));
            assertTrue(Views.all(content, FPUserCenterNewView.class).isEmpty());

            // The game may start a new game itself.
            FPX.call("platform", "startNewGame", new HashMap<>());
            TestGame.idle();
            assertEquals(2, game.server.requests("/api/start_new_game").size());
            assertTrue(game.last("platform/startNewGame"), game.last("platform/startNewGame").contains("\"code\":1,"));

            // A signed-in account starts a new game as well and stays reachable by its email.
            FPX.call("platform", "logout", new HashMap<>());
            Pages.login(game);
            Center.email(content, "anna@example.com");
            String anna = new JSONObject(game.last("platform/login")).getJSONObject("data").getString("account_id");
            Center.open();
            Center.tap(Views.all(content, FPUserCenterNewView.class).get(0), "Start new game");
            int logouts = game.callbacks.size();
            Center.tap(content, "Confirm");
            assertEquals(3, game.server.requests("/api/start_new_game").size());
            assertTrue(game.callbacks.subList(logouts, game.callbacks.size()).contains("platform/logout {\"code\":1,\"msg\":\"logout success\"}"));
            FPXUserData guest = AccountManager.getInstance().getFpUser().fpxUserData;
            assertFalse(guest.isFormal);
            assertNotEquals(anna, guest.accountId);
            assertTrue(Views.all(content, FPUserCenterNewView.class).isEmpty());

            FPX.call("platform", "logout", new HashMap<>());
            Pages.login(game);
            Pages.tap(content, "fp_account_ui__other_login");
            Center.email(content, "anna@example.com");
            assertEquals(anna, new JSONObject(game.last("platform/login")).getJSONObject("data").getString("account_id"));
            FPX.call("platform", "startNewGame", new HashMap<>());
            TestGame.idle();
            assertEquals(1, new JSONObject(game.last("platform/startNewGame")).getInt("code"));
        } finally {
            game.stop();
        }
    }
}
