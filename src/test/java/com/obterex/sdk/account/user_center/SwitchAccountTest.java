package com.obterex.sdk.account.user_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.obterex.sdk.TestGame;
import com.obterex.sdk.account.Pages;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.presenter.FPSwitchAccountView;
import com.obterex.sdk.account.presenter.FPUserCenterNewView;
import com.obterex.sdk.account.view.login.BindRoleView;
import com.obterex.sdk.account.view.login.SwitchAccountConfirmView;
import com.obterex.sdk.privacy.Views;
import com.obterex.stubs.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * With no signed-in account, the user center asks for a login: a new account is offered to bind
 * the guest's role; an account with a game account is offered the switch (cancel closes it,
 * confirm switches and the game gets a logout); a failed check offers the bind.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchAccountTest {

    @Test
    public void bindRoleThenSwitch() throws Exception {
        TestGame game = TestGame.agreed();
        try {
            TestGame.idle();
            View content = Views.content(game.activity());
            Pages.login(game);
            Center.guest(content);

            // A new account binds the guest's role; the user center opens again.
            AccountManager.getInstance().logout();
            Center.open();
            Center.email(content, "second@example.com");
            Center.tap(Views.all(content, BindRoleView.class).get(0), "Confirm");
            assertNotNull(Views.text(Views.all(content, FPUserCenterNewView.class).get(0), "s***@example.com"));

            // The account now has a game account: it is offered the switch.
            for (String button : new String[]{"Cancel", "Confirm"}) {
                AccountManager.getInstance().logout();
                Center.open();
                Center.email(content, "second@example.com");
                assertNotNull(Views.all(content, SwitchAccountConfirmView.class).get(0));
                assertNull(game.last("platform/logout"));
                Center.tap(content, button);
                assertTrue(Views.all(content, SwitchAccountConfirmView.class).isEmpty());
            }
            assertTrue(game.last("platform/logout"), game.last("platform/logout").contains("\"code\":1"));

            // With no signed-in account, confirm closes the page and switches to nothing.
            AccountManager.getInstance().logout();
            FPSwitchAccountView.showView();
            Center.tap(content, "Confirm");
            assertTrue(Views.all(content, SwitchAccountConfirmView.class).isEmpty());

            // A failed check of the account (a server error) still answers: the bind is offered.
            game.server.route("/fpx/check_channel", req -> StandInServer.envelope(500, "server error", null));
            AccountManager.getInstance().logout();
            Center.open();
            Center.email(content, "second@example.com");
            assertEquals(1, Views.all(content, BindRoleView.class).size());
        } finally {
            game.stop();
        }
    }
}
