package com.obterex.sdk.account.user_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.sdk.TestGame;
import com.obterex.sdk.account.Pages;
import com.obterex.sdk.account.presenter.FPUserCenterNewView;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.privacy.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * A guest's user center shows the guest header; start new game checks the guest, asks, then
 * starts a new game account and the game gets a logout; the game's own startNewGame call starts
 * one too.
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

            Center.tap(center, "Start new game");
            assertEquals(2, game.server.requests("/api/device_login").size());
            Center.tap(content, "Confirm");
            assertEquals(1, game.server.requests("/api/start_new_game").size());
            assertTrue(game.last("platform/logout"), game.last("platform/logout").contains("\"code\":1"));
            assertTrue(Views.all(content, FPUserCenterNewView.class).isEmpty());

            // The game may start a new game itself.
            FPX.call("platform", "startNewGame", new HashMap<>());
            TestGame.idle();
            assertEquals(2, game.server.requests("/api/start_new_game").size());
            assertTrue(game.last("platform/startNewGame"), game.last("platform/startNewGame").contains("\"code\":1,"));
        } finally {
            game.stop();
        }
    }
}
