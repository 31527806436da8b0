/*
 * Signs in by email, then works through two more pages on the same account and counts server
 * requests and game callbacks after each. The verify-code page is opened directly with
 * FPVerifyCodeView.showView after FPAccountAPI.sendCode has sent a new code. Its submit calls
 * /api/login a second time and replaces the session key. The account-verify page is shown from the
 * callback of FPAccountAPI.getLoginInfo for the uid. It sends its code to the same email through
 * /api/send_code_fpuid and signs in through /api/fpuid_login.
 */
package com.obterex.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.obterex.sdk.TestGame;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.presenter.FPSessionLoginView;
import com.obterex.sdk.account.presenter.FPVerifyCodeView;
import com.obterex.sdk.account.view.login.EmailLoginView;
import com.obterex.sdk.account.view.login.InputCodeView;
import com.obterex.sdk.account.view.login.SessionLoginView;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.privacy.Views;
import com.obterex.stubs.server.AccountRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The verify-code page signs in with the code sent to the address; the account-verify page gets
 * the account's ways from the server, sends a code to its bound address by fp_uid, and its
 * success reaches the game as a login.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyPagesTest {

    private static final String EMAIL = "verify@example.com";

    @Test
    public void verifyCodeThenAccountVerify() throws Exception {
        TestGame game = TestGame.agreed();
        try {
            TestGame.idle();
            View content = Views.content(game.activity());
            Pages.login(game);
            View page = Views.all(content, EmailLoginView.class).get(0);
            Pages.type(page, "fp_account_ui__hint_login_email", EMAIL);
            Pages.tap(page, "fp_account_ui__get_code");
            Pages.type(page, "fp_account_ui__input_verify_code", AccountRoutes.codeSentTo("email:" + EMAIL));
            Views.all(page, ButtonView.class).get(0).performClick();
            TestGame.idle();
            assertEquals(1, Pages.logins(game, 1));
            long fpUid = AccountManager.getInstance().getFpUser().fpUid;
            // Kept so that the verify-code sign-in can later be shown to have issued a different
            // key.
            String session = AccountManager.getInstance().getFpUser().sessionKey;

            // The verify-code page, opened once a code was sent.
            FPAccountAPI.sendCode(ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL, EMAIL, "", 1, null);
            TestGame.idle();
            // The type, address, empty string and 1 repeat the sendCode call above, and the page
            // is looked up only after idle.
            FPVerifyCodeView.showView(4, null, ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL, EMAIL, "", 1);
            TestGame.idle();
            page = Views.all(content, InputCodeView.class).get(0);
            // The code is read again after the second sendCode instead of reusing the first one.
            Pages.type(page, "fp_account_ui__input_verify_code", AccountRoutes.codeSentTo("email:" + EMAIL));
            Views.all(page, ButtonView.class).get(0).performClick();
            TestGame.idle();
            // Two: the first email sign-in and this verify-code sign-in.
            assertEquals(2, game.server.requests("/api/login").size());
            assertTrue(Views.all(content, FPVerifyCodeView.class).isEmpty());
            assertNotEquals(session, AccountManager.getInstance().getFpUser().sessionKey);

            // The account-verify page of this account.
            FPAccountAPI.getLoginInfo(fpUid, result -> FPSessionLoginView.showLoginView(
                    FPSessionLoginView.TYPE_ACCOUNT_VERIFY, fpUid, 0, result.data));
            TestGame.idle();
            page = Views.all(content, SessionLoginView.class).get(0);
            Pages.tap(page, "fp_account_ui__get_code");
            assertEquals(1, game.server.requests("/api/send_code_fpuid").size());
            String code = AccountRoutes.codeSentTo("email:" + EMAIL);
            assertNotNull(code);
            Pages.type(page, "fp_account_ui__input_verify_code", code);
            Views.all(page, ButtonView.class).get(0).performClick();
            TestGame.idle();
            assertEquals(1, game.server.requests("/api/fpuid_login").size());
            assertTrue(Views.all(content, FPSessionLoginView.class).isEmpty());
            // Two success answers after three sign-ins: the first email login and the
            // account-verify login, so the verify-code sign-in added none.
            assertEquals(2, Pages.logins(game, 1));
        } finally {
            game.stop();
        }
    }
}
