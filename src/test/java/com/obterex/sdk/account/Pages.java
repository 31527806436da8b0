package com.obterex.sdk.account;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.EditText;

import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.sdk.TestGame;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.privacy.Views;

import java.util.HashMap;

/**
 * What a player does on the account pages, for the account tests.
 */
public final class Pages {

    private Pages() {
    }

    /** The game calls platform/login. */
    public static void login(TestGame game) throws InterruptedException {
        FPX.call("platform", "login", new HashMap<>());
        TestGame.idle();
    }

    /** Types text into the shown field whose hint is the string resource hintName. */
    public static void type(View root, String hintName, String text) {
        String hint = FunResUtil.getString(hintName);
        for (EditText field : Views.all(root, EditText.class)) {
            if (field.getHint() != null && hint.equals(field.getHint().toString())) {
                field.setText(text);
                return;
            }
        }
        throw new AssertionError("no field " + hintName);
    }

    /** Taps the shown text (a button or link) that reads the string resource name. */
    public static void tap(View root, String name) throws InterruptedException {
        View view = Views.text(root, FunResUtil.getString(name));
        assertNotNull(name, view);
        view.performClick();
        TestGame.idle();
    }

    /** The number of platform/login answers the game got with this code. */
    public static int logins(TestGame game, int code) {
        int n = 0;
        for (String callback : game.callbacks) {
            if (callback.startsWith("platform/login ") && callback.contains("\"code\":" + code + ",")) {
                n++;
            }
        }
        return n;
    }
}
