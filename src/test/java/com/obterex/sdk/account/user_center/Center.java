package com.obterex.sdk.account.user_center;

import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.obterex.sdk.TestGame;
import com.obterex.sdk.account.Pages;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.view.login.EmailLoginView;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.privacy.Views;
import com.obterex.stubs.server.AccountRoutes;

import java.util.HashMap;
import java.util.Map;

/**
 * What a player does to reach the user center, for the user-center tests.
 */
final class Center {

    private Center() {
    }

    /** Signs in on the shown login page with the code sent to the email. */
    static void email(View content, String email) throws InterruptedException {
        View page = Views.all(content, EmailLoginView.class).get(0);
        Pages.type(page, "fp_account_ui__hint_login_email", email);
        Pages.tap(page, "fp_account_ui__get_code");
        Pages.type(page, "fp_account_ui__input_verify_code", AccountRoutes.codeSentTo("email:" + email));
        Views.all(page, ButtonView.class).get(0).performClick();
        TestGame.idle();
        TestGame.idle();
    }

    /** Signs in as the device's guest from the shown login page. */
    static void guest(View content) throws InterruptedException {
        for (View view : Views.all(Views.all(content, EmailLoginView.class).get(0), View.class)) {
            if (ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST.icon.equals(view.getTag())) {
                view.performClick();
            }
        }
        TestGame.idle();
    }

    /** The game reports its role, then opens the user center. */
    static void open() throws InterruptedException {
        Map<String, Object> role = new HashMap<>();
        role.put("roleName", "Hero");
        FPX.call("platform", "enterGame", role);
        FPX.call("platform", "openUserCenter", new HashMap<>());
        TestGame.idle();
    }

    /** Taps the shown text. */
    static void tap(View root, String text) throws InterruptedException {
        View view = Views.text(root, text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        TestGame.idle();
    }
}
