/*
 * Drives one TestGame through two sign-ins on the account pages and checks each one against the
 * server's recorded requests and the game's callbacks. On the phone page, the country picker is
 * found by climbing from the "+1" label to its nearest clickable ancestor. A row is then picked
 * from the popup list, and a code read from AccountRoutes completes the phone login. After a
 * platform logout, the same game reopens login, moves to the password page, checks the forgot tip
 * and signs in with account and password. The order matters because Pages.logins counts success
 * callbacks across the whole test.
 */
package com.obterex.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.sdk.TestGame;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.presenter.FPLoginView;
import com.obterex.sdk.account.view.login.EmailLoginView;
import com.obterex.sdk.account.view.login.PhoneLoginView;
import com.obterex.sdk.account.view.login.PwdLoginView;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.privacy.Views;
import com.obterex.stubs.server.AccountRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * Phone login with a country code picked from the server's list; after a logout, the password
 * login, whose "forgot" link shows the tip.
 */
@RunWith(RobolectricTestRunner.class)
public class PhonePasswordLoginTest {

    @Test
    public void phoneWithCscThenPassword() throws Exception {
        TestGame game = TestGame.agreed();
        try {
            TestGame.idle();
            View content = Views.content(game.activity());
            Pages.login(game);
            // The phone page is reached from the icon row of the email login page that
            // platform/login shows first; idle lets the switch finish before the PhoneLoginView is
            // looked up.
            icon(Views.all(content, EmailLoginView.class).get(0), ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE).performClick();
            TestGame.idle();
            View page = Views.all(content, PhoneLoginView.class).get(0);

            // The list of the config's csc url; China is its sixth row.
            TextView csc = Views.text(page, "+1");
            // The label may carry no listener of its own, so the walk climbs parents until the
            // first one with a click listener, which is the view that opens the picker.
            View picker = csc;
            while (!picker.hasOnClickListeners()) {
                picker = (View) picker.getParent();
            }
            picker.performClick();
            TestGame.idle();
            // The picker opens in a popup window, not inside content, so its ListView is taken
            // from Robolectric's latest popup window.
            ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            list.performItemClick(null, 5, 5);
            // csc is the same TextView found before the pick, so this checks that the label was
            // updated in place.
            assertEquals("+86", csc.getText().toString());

            Pages.type(page, "fp_account_ui__please_input_phone_number", "13800000000");
            Pages.tap(page, "fp_account_ui__get_code");
            // The key joins the dial code 86 and the typed number, so it only finds a code if the
            // country change reached the send-code request.
            String code = AccountRoutes.codeSentTo("phone:86-13800000000");
            assertNotNull(code);
            Pages.type(page, "fp_account_ui__input_verify_code", code);
            Views.all(page, ButtonView.class).get(0).performClick();
            TestGame.idle();
            // Code 1 marks a successful platform/login answer; this is the first.
            assertEquals(1, Pages.logins(game, 1));

            FPX.call("platform", "logout", new HashMap<>());
            TestGame.idle();
            Pages.login(game);
            Pages.tap(content, "fp_account_ui__other_login");
            icon(Views.all(content, EmailLoginView.class).get(0), ConstantInternal.LoginType.KEY_LOGIN_TYPE_ACCOUNT).performClick();
            TestGame.idle();
            page = Views.all(content, PwdLoginView.class).get(0);
            Pages.tap(page, "fp_account_ui__forget");
            assertNotNull(Views.text(content, FunResUtil.getString("fp_account_ui__forget_tips")));

            Pages.type(page, "fp_account_ui__input_account_hint", "player7");
            Pages.type(page, "fp_account_ui__input_pwd_hint", "secret7");
            Views.all(page, ButtonView.class).get(0).performClick();
            TestGame.idle();
            assertEquals(1, game.server.requests("/api/password_login").size());
            // Two, because the phone login's callback is still in game.callbacks after the logout
            // and this password login adds one more.
            assertEquals(2, Pages.logins(game, 1));
            // An empty result means the login view was closed after the success.
            assertTrue(Views.all(content, FPLoginView.class).isEmpty());
        } finally {
            // Runs even when an assertion fails, so the game is always stopped.
            game.stop();
        }
    }

    /** The login-type icon of the page's icon row. */
    private static View icon(View page, ConstantInternal.LoginType type) {
        for (View view : Views.all(page, View.class)) {
            if (type.icon.equals(view.getTag())) {
                return view;
            }
        }
        // A miss fails the test at once instead of returning null to the caller.
        throw new AssertionError("no icon " + type);
    }
}
