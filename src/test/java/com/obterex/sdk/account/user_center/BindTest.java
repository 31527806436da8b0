package com.obterex.sdk.account.user_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.obterex.sdk.TestGame;
import com.obterex.sdk.account.Pages;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.presenter.FPBindEmailView;
import com.obterex.sdk.account.view.user_center.BindEmailView;
import com.obterex.sdk.account.view.user_center.BindPhoneView;
import com.obterex.sdk.bi.BiUploads;
import com.obterex.sdk.privacy.Views;
import com.obterex.stubs.server.AccountRoutes;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A guest binds a phone, which signs in the phone's account and upgrades the guest's game account;
 * the bound phone is then changed (verify the old one, then bind the new one), and an email is
 * bound.
 */
@RunWith(RobolectricTestRunner.class)
public class BindTest {

    @Test
    public void guestBindsPhoneThenChangesItThenBindsEmail() throws Exception {
        TestGame game = TestGame.agreed();
        try {
            TestGame.idle();
            View content = Views.content(game.activity());
            Pages.login(game);
            Center.guest(content);
            assertTrue(AccountManager.getInstance().getGuestStatus());

            // Type 1 for a guest: the phone signs in and the guest's game account is upgraded.
            View page = phonePage(content);
            assertNotNull(Views.text(page, "Bind phone"));
            phone(page, "5550001");
            Pages.tap(page, "fp_account_ui__confirm_bind");
            assertEquals(1, game.server.requests("/api/bind_upgrade").size());
            assertFalse(AccountManager.getInstance().getGuestStatus());
            assertTrue(Views.all(content, BindPhoneView.class).isEmpty());
            // The upgrade is reported once, as a success.
            for (int i = 0; i < 8 && guestBinds(game).isEmpty(); i++) {
                TestGame.idle();
            }
            TestGame.idle();
            assertEquals(1, guestBinds(game).size());
            assertEquals("success", guestBinds(game).get(0).getString("result"));

            // Type 2 checks a code sent to the bound phone, then type 3 binds the new phone.
            page = phonePage(content);
            assertNotNull(Views.text(page, "Change phone"));
            Pages.tap(page, "fp_account_ui__get_code");
            Pages.type(page, "fp_account_ui__input_verify_code", AccountRoutes.codeSentTo("phone:1-5550001"));
            Pages.tap(page, "fp_account_ui__next_step");
            page = Views.all(content, BindPhoneView.class).get(0);
            assertNotNull(Views.text(page, "Enter the new phone number to bind."));
            phone(page, "5550002");
            Pages.tap(page, "fp_account_ui__confirm");
            assertEquals(1, game.server.requests("/api/switch_bind").size());
            String shown = AccountManager.getInstance().getFpUser().getBindInfo(ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE).displayName;
            assertTrue(shown, shown.endsWith("02"));

            Center.open();
            Center.tap(content, "Account Management");
            Center.tap(content, "Email");
            page = Views.all(content, BindEmailView.class).get(0);
            Pages.type(page, "fp_account_ui__please_input_email", "bound@example.com");
            Pages.tap(page, "fp_account_ui__get_code");
            Pages.type(page, "fp_account_ui__input_verify_code", AccountRoutes.codeSentTo("email:bound@example.com"));
            // Without an answer from the server the bind fails and the page stays.
            String url = ConfigManager.getInstance().getBuildInfo().ServerUrl;
            ConfigManager.getInstance().getBuildInfo().ServerUrl = "http://127.0.0.1:1";
            Pages.tap(page, "fp_account_ui__confirm_bind");
            ConfigManager.getInstance().getBuildInfo().ServerUrl = url;
            Pages.tap(page, "fp_account_ui__confirm_bind");
            assertEquals(1, game.server.requests("/api/bind").size());
            assertNotNull(AccountManager.getInstance().getFpUser().getBindInfo(ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL));

            // So does the change to a new email.
            FPBindEmailView.showView(3);
            page = Views.all(content, BindEmailView.class).get(0);
            Pages.type(page, "fp_account_ui__please_input_email", "new@example.com");
            Pages.type(page, "fp_account_ui__input_verify_code", "123456");
            ConfigManager.getInstance().getBuildInfo().ServerUrl = "http://127.0.0.1:1";
            Pages.tap(page, "fp_account_ui__confirm");
            ConfigManager.getInstance().getBuildInfo().ServerUrl = url;
            assertEquals(1, Views.all(content, BindEmailView.class).size());
        } finally {
            game.stop();
        }
    }

    /** The details of the guest_bind reports uploaded so far. */
    private static List<JSONObject> guestBinds(TestGame game) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject event : BiUploads.named(game.server, "fp_user_center")) {
            if ("guest_bind".equals(event.getJSONObject("detail").optString("type"))) {
                found.add(event.getJSONObject("detail"));
            }
        }
        return found;
    }

    /** Opens the phone page from the account manager. */
    private static View phonePage(View content) throws InterruptedException {
        Center.open();
        Center.tap(content, "Account Management");
        Center.tap(content, "Phone");
        return Views.all(content, BindPhoneView.class).get(0);
    }

    /** Types the number and the code sent to it. */
    private static void phone(View page, String number) throws InterruptedException {
        Pages.type(page, "fp_account_ui__please_input_phone_number", number);
        Pages.tap(page, "fp_account_ui__get_code");
        Pages.type(page, "fp_account_ui__input_verify_code", AccountRoutes.codeSentTo("phone:1-" + number));
    }
}
