/*
 * Exercises platform/login in three steps. A stored last-login type leads to a guest login, whose
 * callback carries fresh account data, and the login banner appears. After game.stop the next
 * login shows a Retry page and records no callback. Once a new StandInServer is started from the
 * app's config, Retry succeeds, and the banner's Switch button then produces a logout callback.
 */
package com.obterex.sdk.fpx.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.obterex.sdk.TestGame;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.utils.FunSPUtil;
import com.obterex.sdk.fpx.platform.view.PlatformTipsView;
import com.obterex.sdk.privacy.Views;
import com.obterex.stubs.server.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;

/**
 * platform/login after a guest login: the FPX guest login answers login 1 with the login data and
 * shows the banner; with the server gone the Retry page shows and sends nothing, and Retry logs in;
 * the banner's Switch logs out.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformLoginTest {

    @Test
    public void guestLoginAndRetry() throws Exception {
        // Seeds SP_LOGIN_TYPE_LAST with 1 before TestGame starts, so the login takes the guest
        // path these assertions expect.
        FunSPUtil.putInt(RuntimeEnvironment.getApplication(), "SP_LOGIN_TYPE_LAST", 1);
        TestGame game = TestGame.agreed();
        StandInServer again = null;
        try {
            View content = Views.content(game.activity());
            FPX.call("platform", "login", new HashMap<>());
            TestGame.idle();
            JSONObject login = new JSONObject(game.last("platform/login"));
            assertEquals(1, login.getInt("code"));
            JSONObject data = login.getJSONObject("data");
            assertFalse(data.getString("account_id").isEmpty());
            assertFalse(data.getString("session_key").isEmpty());
            // A new guest account reports is_new true and is_formal false.
            assertTrue(data.getBoolean("is_new"));
            assertFalse(data.getBoolean("is_formal"));
            // After login, exactly one banner view is in the content tree.
            assertEquals(1, Views.all(content, PlatformTipsView.class).size());

            // Stops the game and the server the login talks to, while the activity's views stay
            // readable for the next steps.
            game.stop();
            FPX.call("platform", "login", new HashMap<>());
            TestGame.idle();
            View retry = Views.text(content, "Retry");
            assertNotNull(retry);
            // The count is still one: the failed attempt sent nothing to the game.
            assertEquals(1, count(game, "platform/login"));

            // The relative path is resolved against the test's working directory.
            again = StandInServer.start(new File("../src/main/assets/fpx_config.json"));
            retry.performClick();
            TestGame.idle();
            // Retry produced the second login callback, and the check below shows it reports code
            // 1.
            assertEquals(2, count(game, "platform/login"));
            assertEquals(1, new JSONObject(game.last("platform/login")).getInt("code"));
            assertTrue(Views.text(content, "Retry") == null);

            // The banner's switch button logs out.
            Views.click(Views.all(content, PlatformTipsView.class).get(0), "Switch");
            TestGame.idle();
            // Switch answers with a logout callback whose code is 1.
            assertEquals(1, new JSONObject(game.last("platform/logout")).getInt("code"));
        } finally {
            game.stop();
            // again is still null if the test failed before the second server started, so it is
            // stopped only when it was set.
            if (again != null) {
                again.stop();
            }
        }
    }

    /**
     * Counts the recorded callbacks for one module/action. The trailing space in the prefix keeps,
     * for example, platform/login from matching a callback named platform/loginX.
     */
    private static int count(TestGame game, String moduleAction) {
        int n = 0;
        for (String callback : game.callbacks) {
            n += callback.startsWith(moduleAction + " ") ? 1 : 0;
        }
        return n;
    }
}
