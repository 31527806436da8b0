package com.obterex.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.obterex.sdk.TestGame;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.presenter.FPLoginView;
import com.obterex.sdk.account.view.login.EmailLoginView;
import com.obterex.sdk.account.view.login.QuickLoginView;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.privacy.Views;
import com.obterex.stubs.server.AccountRoutes;
import com.obterex.stubs.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;

/**
 * After a logout, login opens the history: its row signs the account in by session. When the
 * server no longer knows the session, the row is dropped and the page goes to the default way.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickLoginTest {

    @Test
    public void historyRowSignsInAndDroppedSessionRemovesIt() throws Exception {
        TestGame game = TestGame.agreed();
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
            long fpUid = AccountManager.getInstance().getFpUser().fpUid;

            logout();
            Pages.login(game);
            View quick = Views.all(content, QuickLoginView.class).get(0);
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
            restarted = StandInServer.start(new File("../src/main/assets/fpx_config.json"));
            Pages.login(game);
            quick = Views.all(content, QuickLoginView.class).get(0);
            Views.all(quick, ButtonView.class).get(0).performClick();
            TestGame.idle();
            assertEquals(1, restarted.requests("/api/session_login").size());
            assertEquals(2, Pages.logins(game, 1));
            assertTrue(AccountManager.getInstance().getLoginHistory().isEmpty());
            assertEquals(1, Views.all(content, EmailLoginView.class).size());
        } finally {
            if (restarted != null) {
                restarted.stop();
            } else {
                game.stop();
            }
        }
    }

    private static void logout() throws InterruptedException {
        FPX.call("platform", "logout", new HashMap<>());
        TestGame.idle();
    }

    /** The history row of the account. */
    private static View row(View root, long fpUid) {
        for (View view : Views.all(root, View.class)) {
            if (Long.valueOf(fpUid).equals(view.getTag())) {
                return view;
            }
        }
        return null;
    }
}
