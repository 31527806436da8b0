package com.obterex.sdk.account.user_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.obterex.sdk.TestGame;
import com.obterex.sdk.account.Pages;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.presenter.FPUserCenterNewView;
import com.obterex.sdk.account.view.user_center.BindEmailView;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.privacy.Views;
import com.obterex.stubs.server.AccountRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * A guest binding an email whose account already has a game account is refused (110004) and
 * asked to take that account over; confirming signs that account in.
 */
@RunWith(RobolectricTestRunner.class)
public class TakeoverTest {

    @Test
    public void guestTakesOverTheEmailsAccount() throws Exception {
        TestGame game = TestGame.agreed();
        try {
            TestGame.idle();
            View content = Views.content(game.activity());
            Pages.login(game);
            Center.email(content, "owner@example.com");
            // The owner's uid is stored here so the takeover at the end can be checked against it.
            long owner = AccountManager.getInstance().getFpUser().fpUid;
            FPX.call("platform", "logout", new HashMap<>());
            Pages.login(game);
            // The other-login entry is tapped on this second login page before the guest sign-in.
            Pages.tap(content, "fp_account_ui__other_login");
            Center.guest(content);
            // Shows that the guest, not the owner, is signed in before the bind starts.
            assertTrue(AccountManager.getInstance().getGuestStatus());

            Center.open();
            Center.tap(content, "Account Management");
            Center.tap(content, "Email");
            View page = Views.all(content, BindEmailView.class).get(0);
            Pages.type(page, "fp_account_ui__please_input_email", "owner@example.com");
            Pages.tap(page, "fp_account_ui__get_code");
            Pages.type(page, "fp_account_ui__input_verify_code", AccountRoutes.codeSentTo("email:owner@example.com"));
            Pages.tap(page, "fp_account_ui__confirm_bind");
            assertEquals(1, game.server.requests("/api/bind_upgrade").size());
            // Confirm answers the takeover prompt that follows the single bind_upgrade request.
            Center.tap(content, "Confirm");
            assertEquals(owner, AccountManager.getInstance().getFpUser().fpUid);
            assertFalse(AccountManager.getInstance().getGuestStatus());
            assertTrue(Views.all(content, FPUserCenterNewView.class).isEmpty());
        } finally {
            game.stop();
        }
    }
}
