package com.obterex.sdk.fpx.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.obterex.sdk.TestGame;
import com.obterex.sdk.account.presenter.FPLoginView;
import com.obterex.sdk.account.presenter.FPUserCenterNewView;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.utils.FunSPUtil;
import com.obterex.sdk.privacy.Views;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * The account calls of a guest that is logged in: account info, the yes/no questions, the calls
 * without an answer, an upgrade with no type, a new game, the user center, and logout, after which login opens the login page.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformAccountTest {

    @Test
    public void accountCallsOfAGuest() throws Exception {
        FunSPUtil.putInt(RuntimeEnvironment.getApplication(), "SP_LOGIN_TYPE_LAST", 1);
        TestGame game = TestGame.agreed();
        try {
            View content = Views.content(game.activity());
            FPX.call("platform", "login", new HashMap<>());
            TestGame.idle();
            String accountId = new JSONObject(game.last("platform/login")).getJSONObject("data").getString("account_id");

            JSONObject info = new JSONObject((String) FPX.call("platform", "getAccountInfo", new HashMap<>()));
            assertEquals(accountId, info.getString("account_id"));
            assertEquals(1, info.getInt("account_type"));
            assertEquals(true, FPX.call("platform", "hasUserCenter", new HashMap<>()));
            assertEquals(true, FPX.call("platform", "hasLogout", new HashMap<>()));

            int callbacks = game.callbacks.size();
            Map<String, Object> gameData = new HashMap<>();
            gameData.put("roleId", "r1");
            gameData.put("serverId", "s1");
            FPX.call("platform", "enterGame", gameData);
            Map<String, Object> lang = new HashMap<>();
            lang.put("lang", "en");
            FPX.call("platform", "setLang", lang);
            FPX.call("platform", "uploadConfig", new HashMap<>());
            TestGame.idle();
            assertEquals(callbacks, game.callbacks.size());
            FPX.call("platform", "upgrade", new HashMap<>());
            assertEquals(10106, new JSONObject(game.last("platform/upgrade")).getInt("code"));

            FPX.call("platform", "startNewGame", new HashMap<>());
            TestGame.idle();
            JSONObject newGame = new JSONObject(game.last("platform/startNewGame"));
            assertEquals(1, newGame.getInt("code"));
            assertNotEquals(accountId, newGame.getJSONObject("data").getString("account_id"));

            FPX.call("platform", "openUserCenter", new HashMap<>());
            TestGame.idle();
            assertEquals(1, Views.all(content, FPUserCenterNewView.class).size());

            FPX.call("platform", "logout", new HashMap<>());
            TestGame.idle();
            JSONObject logout = new JSONObject(game.last("platform/logout"));
            assertEquals(1, logout.getInt("code"));
            assertEquals("logout success", logout.getString("msg"));
            FPX.call("platform", "login", new HashMap<>());
            TestGame.idle();
            assertEquals(1, Views.all(content, FPLoginView.class).size());
        } finally {
            game.stop();
        }
    }
}
