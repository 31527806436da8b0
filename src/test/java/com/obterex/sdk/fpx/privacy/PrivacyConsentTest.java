package com.obterex.sdk.fpx.privacy;

import android.os.Process;
import android.view.View;

import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.TestGame;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.privacy.Views;
import com.obterex.sdk.privacy.view.FPDialogView;
import com.obterex.sdk.privacy.view.PrivacyTipsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PrivacyConsentTest {

    @Test
    public void consentAtInit() throws Exception {
        TestGame game = new TestGame();
        try {
            View content = Views.content(game.activity());
            // Init shows the tips view and waits; the version check asked the privacy server.
            assertEquals(1, Views.all(content, PrivacyTipsView.class).size());
            assertEquals("1001", game.server.requests("/api/privacy/privacy").get(0).getString("app_id"));

            // Disagree hides the tips behind the confirm dialog; "exit" answers no and ends the app.
            Views.click(content, "Disagree");
            assertEquals(1, Views.all(content, FPDialogView.class).size());
            assertTrue(Views.all(content, PrivacyTipsView.class).isEmpty());
            exitBlocked(() -> Views.click(content, "Exit game"));
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
            assertTrue(Views.all(content, FunViewGroup.class).isEmpty());
            assertFalse(FunSPref.getBool(game.activity(), "FP__CACHE_PRIVACY_RESULT"));
            // Init stopped: the other modules (stats asks the fingerprint server) did not start.
            TestGame.idle();
            assertTrue(game.server.requests("/decdevicetoken").isEmpty());

            // Asked again: "agree and continue" in the dialog stores the answer and init goes on.
            FPX.call("privacy", "open", null);
            Views.click(content, "Disagree");
            Views.click(content, "Agree and continue");
            assertTrue(Views.all(content, FunViewGroup.class).isEmpty());
            assertTrue(FunSPref.getBool(game.activity(), "FP__CACHE_PRIVACY_RESULT"));
            TestGame.idle();
            assertEquals(1, game.server.requests("/decdevicetoken").size());

            // A stored agreement skips the view; a newer server version asks again.
            game.server.setPrivacyVersion(2);
            FPX.call("privacy", "open", null);
            TestGame.idle();
            assertTrue(Views.all(content, PrivacyTipsView.class).isEmpty());
            FPX.call("privacy", "open", null);
            Views.click(content, "Agree and continue");
            assertTrue(FunSPref.getBool(game.activity(), "FP__CACHE_PRIVACY_RESULT"));
            assertEquals(2, FunSPref.getInt(game.activity(), "FP__CACHE_PRIVACY_VERSION"));
        } finally {
            game.stop();
        }
    }

    /**
     * Runs the click with System.exit refused, so the exit path can run to its end in the test JVM.
     */
    @SuppressWarnings("removal")
    private static void exitBlocked(Runnable click) {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            click.run();
        } finally {
            System.setSecurityManager(null);
        }
    }
}
