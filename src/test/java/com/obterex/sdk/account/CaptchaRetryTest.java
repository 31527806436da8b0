/*
 * Drives the email code login page of a started TestGame. Two logins with a wrong code fail; the
 * right code then brings up the risk captcha page; passing the captcha sends one behavior_verify
 * request and the refused login again. Server request counts and Pages.logins(game, 1) track each
 * step. TestGame.idle runs twice after clicks whose result takes more than one exchange with the
 * server.
 */
package com.obterex.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.TestGame;
import com.obterex.sdk.account.presenter.FPLoginView;
import com.obterex.sdk.account.view.login.EmailLoginView;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.privacy.Views;
import com.obterex.stubs.server.AccountRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * A wrong code does not sign in; when the server then asks for a captcha (110011), the passed
 * captcha is checked by the server and the refused login is sent again, which signs in.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptchaRetryTest {

    @Test
    public void wrongCodesThenCaptchaThenRetry() throws Exception {
        TestGame game = TestGame.agreed();
        try {
            TestGame.idle();
            View content = Views.content(game.activity());
            Pages.login(game);
            View page = Views.all(content, EmailLoginView.class).get(0);
            Pages.type(page, "fp_account_ui__hint_login_email", "captcha@example.com");
            Pages.tap(page, "fp_account_ui__get_code");
            // Reads from AccountRoutes the code the server issued for this address, so the test
            // can type it as a user would.
            String code = AccountRoutes.codeSentTo("email:captcha@example.com");
            assertNotNull(code);
            ButtonView enter = Views.all(page, ButtonView.class).get(0);

            // Picks a code that differs from the issued one, so both attempts are surely wrong.
            String wrong = code.equals("000000") ? "111111" : "000000";
            for (int i = 0; i < 2; i++) {
                Pages.type(page, "fp_account_ui__input_verify_code", wrong);
                enter.performClick();
                TestGame.idle();
                TestGame.idle();
            }
            // Both wrong codes reached the server, yet nothing signed in and the login page is
            // still shown.
            assertEquals(2, game.server.requests("/api/login").size());
            assertEquals(0, Pages.logins(game, 1));
            assertEquals(1, Views.all(content, FPLoginView.class).size());

            Pages.type(page, "fp_account_ui__input_verify_code", code);
            enter.performClick();
            TestGame.idle();
            // This third login is refused with a captcha request instead of signing in, so the
            // captcha page must now be shown.
            FunViewGroup<?> captcha = captcha(content);
            assertNotNull(captcha);
            assertEquals(0, Pages.logins(game, 1));
            List<TextView> texts = Views.all(captcha, TextView.class);
            // Clicks the last TextView of the captcha page, which passes it.
            texts.get(texts.size() - 1).performClick();
            TestGame.idle();
            TestGame.idle();

            assertEquals(1, game.server.requests("/api/behavior_verify").size());
            // Four logins in all: two with the wrong code, the one refused for the captcha, and
            // the one sent again after verification.
            assertEquals(4, game.server.requests("/api/login").size());
            assertEquals(1, Pages.logins(game, 1));
            assertTrue(Views.all(content, FPLoginView.class).isEmpty());
        } finally {
            game.stop();
        }
    }

    /** The shown captcha page of the risk module, or null. */
    private static FunViewGroup<?> captcha(View content) {
        // Walks every FunViewGroup under the content view and matches by view id; the first match
        // wins.
        for (FunViewGroup<?> view : Views.all(content, FunViewGroup.class)) {
            if ("fp_risk_sm_captcha".equals(view.getViewId())) {
                return view;
            }
        }
        return null;
    }
}
