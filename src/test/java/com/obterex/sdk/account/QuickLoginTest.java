/*
 * Checks the login history page through three phases that share one TestGame. An email sign-in
 * saves a history entry, and its row, found by the fpUid tag, signs in again through
 * /api/session_login. The first server is then stopped and a new StandInServer is started from the
 * same config file. A quick login through that server fails, the history is emptied and the email
 * page returns. Last, a QuickLoginView is built by hand with one saved email entry and a listener
 * that records selections, to check that deleting that entry leaves enter game with nothing to
 * select.
 */
package com.obterex.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obterex.sdk.TestGame;
import com.obterex.sdk.account.bean.LoginHistory;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConstantInternal.LoginType;
import com.obterex.sdk.account.presenter.FPLoginView;
import com.obterex.sdk.account.view.login.EmailLoginView;
import com.obterex.sdk.account.view.login.QuickLoginView;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.account.view.widget.SecConfirmationView;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.privacy.Views;
import com.obterex.stubs.server.AccountRoutes;
import com.obterex.stubs.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * After a logout, login opens the history: its row signs the account in by session. When the
 * server no longer knows the session, the row is dropped and the page goes to the default way. With
 * every saved account deleted, enter game logs nothing in.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickLoginTest {

    @Test
    public void historyRowSignsInAndDroppedSessionRemovesIt() throws Exception {
        TestGame game = TestGame.agreed();
        // Declared outside try so finally can stop it; it stays null until the second phase starts
        // it.
        StandInServer restarted = null;
        try {
            TestGame.idle();
            View content = Views.content(game.activity());
            Pages.login(game);
            View page = Views.all(content, EmailLoginView.class).get(0);
            Pages.type(page, "fp_account_ui__hint_login_email", "history@example.com");
            Pages.tap(page, "fp_account_ui__get_code");
            Pages.type(page, "fp_account_ui__input_verify_code", AccountRoutes.codeSentTo("email:history@example.com"));
            Views.all(page, ButtonView.class).get(0).performClick();
            TestGame.idle();
            assertEquals(1, Pages.logins(game, 1));
            // Read before logout, because the history row is found afterwards by this uid.
            long fpUid = AccountManager.getInstance().getFpUser().fpUid;

            logout();
            Pages.login(game);
            View quick = Views.all(content, QuickLoginView.class).get(0);
            // row returns null when no view carries this uid as its tag, and the next assertion
            // turns that into a failure.
            View row = row(quick, fpUid);
            assertNotNull(row);
            row.performClick();
            TestGame.idle();
            assertEquals(1, game.server.requests("/api/session_login").size());
            assertEquals(2, Pages.logins(game, 1));
            assertTrue(Views.all(content, FPLoginView.class).isEmpty());

            // The server forgets its sessions.
            logout();
            game.server.stop();
            // Requests are recorded per server, so from here on the session-login count is read
            // from restarted and not from game.server.
            restarted = StandInServer.start(new File("../src/main/assets/fpx_config.json"));
            Pages.login(game);
            quick = Views.all(content, QuickLoginView.class).get(0);
            Views.all(quick, ButtonView.class).get(0).performClick();
            TestGame.idle();
            assertEquals(1, restarted.requests("/api/session_login").size());
            // Still two, because the failed session login adds no success callback; the next lines
            // check that its entry left the history and the email page came back.
            assertEquals(2, Pages.logins(game, 1));
            assertTrue(AccountManager.getInstance().getLoginHistory().isEmpty());
            assertEquals(1, Views.all(content, EmailLoginView.class).size());

            // Every saved account deleted through its close icon: enter game has none to log in.
            LoginHistory saved = new LoginHistory();
            // Only the type is set, so the entry's other fields keep their defaults.
            saved.type = LoginType.KEY_LOGIN_TYPE_EMAIL;
            // Filled by onSelectLogin; it must still be empty after the delete for the final
            // assertion to pass.
            List<LoginHistory> selected = new ArrayList<>();
            // Collections.singletonList is fixed-size, so the entry is wrapped in an ArrayList
            // that can change.
            quick = new QuickLoginView(game.activity(), new ArrayList<>(Collections.singletonList(saved)));
            ((QuickLoginView) quick).setOnViewListener(new QuickLoginView.OnViewListener() {
                public void onNewAccount() { }
                public void onSelectLogin(LoginHistory history) { selected.add(history); }
                public void deleteAccount(long fpUid) { }
                public void onToolbarClosed() { }
                public void onCallBackNext(String account, String countryCode, String dialCode) { }
            });
            ((ViewGroup) content).addView(quick);
            // Clicks every view tagged with the close icon, so each shown entry asks to be
            // deleted.
            for (View view : Views.all(quick, View.class)) {
                if ("android_asset://fp_res/fp__close.png".equals(view.getTag())) {
                    view.performClick();
                }
            }
            TestGame.idle();
            // The second Button of the confirmation view is the one clicked to accept the delete,
            // so this depends on the order of its buttons.
            Views.all(Views.all(content, SecConfirmationView.class).get(0), Button.class).get(1).performClick();
            // No idle follows, so selected holds only what the click passed to onSelectLogin
            // before the assertion runs.
            Views.all(quick, ButtonView.class).get(0).performClick();
            assertTrue(selected.isEmpty());
        } finally {
            if (restarted != null) {
                restarted.stop();
            } else {
                game.stop();
            }
        }
    }

    /**
     * The idle lets the logout finish, so the following Pages.login opens the history page.
     */
    private static void logout() throws InterruptedException {
        FPX.call("platform", "logout", new HashMap<>());
        TestGame.idle();
    }

    /** The history row of the account. */
    private static View row(View root, long fpUid) {
        for (View view : Views.all(root, View.class)) {
            // The uid is boxed as a Long, so the match holds only for a Long tag of the same
            // value, not an Integer.
            if (Long.valueOf(fpUid).equals(view.getTag())) {
                return view;
            }
        }
        return null;
    }
}
