/*
 * Drives the platform module's exit and store calls through FPX.call on a game whose privacy
 * consent is already given, and reads the results from the callbacks that TestGame records. Exit
 * is called twice: first it is dismissed with Cancel, then it is confirmed with Exit. After that,
 * openStore's intent is read from the shadow application.
 */
package com.obterex.sdk.fpx.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.obterex.sdk.TestGame;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.privacy.Views;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * exit asks first: Cancel sends nothing, Exit answers exit 1; openStore opens the game's Play Store
 * page.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformExitStoreTest {

    @Test
    public void exitAndStore() throws Exception {
        TestGame game = TestGame.agreed();
        try {
            View content = Views.content(game.activity());
            FPX.call("platform", "exit", new HashMap<>());
            // The idle steps between call, click and assertion let posted work finish before the
            // view tree and the callbacks are read.
            TestGame.idle();
            Views.click(content, "Cancel");
            TestGame.idle();
            assertNull(Views.text(content, "Exit"));
            // Cancel must record no platform/exit callback, so last returns null.
            assertNull(game.last("platform/exit"));

            FPX.call("platform", "exit", new HashMap<>());
            TestGame.idle();
            Views.click(content, "Exit");
            TestGame.idle();
            assertNull(Views.text(content, "Exit"));
            // The confirmed exit records a callback whose JSON carries code 1.
            assertEquals(1, new JSONObject(game.last("platform/exit")).getInt("code"));

            assertEquals(true, FPX.call("platform", "openStoreEnable", new HashMap<>()));
            FPX.call("platform", "openStore", new HashMap<>());
            Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The store link names the game's own package and is pinned to the Play Store app
            // package.
            assertEquals("market://details?id=" + game.activity().getPackageName(), store.getDataString());
            assertEquals("com.android.vending", store.getPackage());
        } finally {
            // stop sits in finally so a failed assertion still shuts the game down.
            game.stop();
        }
    }
}
