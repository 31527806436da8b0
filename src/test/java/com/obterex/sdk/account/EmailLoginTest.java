package com.obterex.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.obterex.sdk.TestGame;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.presenter.FPLoginView;
import com.obterex.sdk.account.view.login.EmailLoginView;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.account.view.widget.ToolbarViewNew;
import com.obterex.sdk.privacy.Views;
import com.obterex.stubs.server.AccountRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * platform/login opens the login page; a closed page is a cancel; the email code login signs the
 * player in; the next platform/login signs the same account in by its session, with no page.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailLoginTest {

    @Test
    public void emailCodeLoginThenSessionLogin() throws Exception {
        TestGame game = TestGame.agreed();
        try {
            TestGame.idle();
            View content = Views.content(game.activity());

            // Closing the page is a cancel.
            Pages.login(game);
            assertEquals(1, Views.all(content, FPLoginView.class).size());
            Views.all(Views.all(content, ToolbarViewNew.class).get(0), ImageView.class).get(1).performClick();
            TestGame.idle();
            assertTrue(Views.all(content, FPLoginView.class).isEmpty());
            assertEquals(1, Pages.logins(game, 10100));

            Pages.login(game);
            View page = Views.all(content, EmailLoginView.class).get(0);
            // An empty field and a bad address are refused before anything is sent.
            Pages.tap(page, "fp_account_ui__get_code");
            Pages.type(page, "fp_account_ui__hint_login_email", "player@example");
            Pages.tap(page, "fp_account_ui__get_code");
            assertTrue(game.server.requests("/api/send_code").isEmpty());

            Pages.type(page, "fp_account_ui__hint_login_email", "player@example.com");
            Pages.tap(page, "fp_account_ui__get_code");
            String code = AccountRoutes.codeSentTo("email:player@example.com");
            assertNotNull(code);
            Pages.type(page, "fp_account_ui__input_verify_code", code);
            Views.all(page, ButtonView.class).get(0).performClick();
            TestGame.idle();
            TestGame.idle();
            assertEquals(1, Pages.logins(game, 1));
            assertTrue(Views.all(content, FPLoginView.class).isEmpty());

            // The next login goes by the session the server issued, with no page.
            Pages.login(game);
            TestGame.idle();
            assertEquals(1, game.server.requests("/api/session_login").size());
            assertTrue(Views.all(content, FPLoginView.class).isEmpty());
            assertEquals(2, Pages.logins(game, 1));

            // A page closed within half a second of being built leaves no guest tip behind.
            FPLoginView.showLoginView(4, null, ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL, true);
            Views.all(Views.all(content, ToolbarViewNew.class).get(0), ImageView.class).get(1).performClick();
            TestGame.idle();
            PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(tip == null || !tip.isShowing());
        } finally {
            game.stop();
        }
    }
}
