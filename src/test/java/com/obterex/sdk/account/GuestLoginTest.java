/*
 * Opens the login page through Pages.login and finds the guest entry by comparing each view's tag
 * with the guest login type's icon, then clicks it. It checks that one device_login request was
 * sent and that Pages.logins(game, 1) counts one login. It also checks that the login page is gone
 * and that AccountManager reports a guest user of the guest login type.
 */
package com.obterex.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.obterex.sdk.TestGame;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.presenter.FPLoginView;
import com.obterex.sdk.account.view.login.EmailLoginView;
import com.obterex.sdk.privacy.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The login page of the FPX platform offers the guest login; it signs in through the platform's
 * delegate as an FPX device guest, and the game gets the login.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest {

    @Test
    public void guestFromTheLoginPage() throws Exception {
        TestGame game = TestGame.agreed();
        try {
            TestGame.idle();
            View content = Views.content(game.activity());
            Pages.login(game);
            View page = Views.all(content, EmailLoginView.class).get(0);
            View guest = null;
            for (View view : Views.all(page, View.class)) {
                // There is no break, so the last view carrying this tag wins; null afterwards
                // means the page showed no guest entry.
                if (ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST.icon.equals(view.getTag())) {
                    guest = view;
                }
            }
            assertNotNull(guest);
            guest.performClick();
            // A single idle is enough here for the device login to finish and the page to close.
            TestGame.idle();

            assertEquals(1, game.server.requests("/api/device_login").size());
            assertEquals(1, Pages.logins(game, 1));
            assertTrue(Views.all(content, FPLoginView.class).isEmpty());
            assertTrue(AccountManager.getInstance().getGuestStatus());
            assertEquals(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST, AccountManager.getInstance().getFpUser().loginType);
        } finally {
            game.stop();
        }
    }
}
