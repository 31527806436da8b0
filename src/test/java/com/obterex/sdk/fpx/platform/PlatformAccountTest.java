/*
 * Runs the account calls of a guest who is logged in, through FPX.call, and checks the callbacks
 * the game gets and the views added to the activity. Login, a new game, logout and the upgrade
 * each answer on their own callback. enterGame, setLang and uploadConfig answer nothing. After
 * logout, login shows the login page. From there, the guest path and a Google sign-in result fed
 * in through FPX.onActivityResult upgrade the account with a single bind request.
 */
package com.obterex.sdk.fpx.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.obterex.sdk.TestGame;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.presenter.FPLoginView;
import com.obterex.sdk.account.presenter.FPUserCenterNewView;
import com.obterex.sdk.account.social.impl.GoogleHelper;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.utils.FunSPUtil;
import com.obterex.sdk.fpx.core.wrapper.WrapperConstant;
import com.obterex.sdk.privacy.Views;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The account calls of a guest that is logged in: account info, the yes/no questions, the calls
 * without an answer, an upgrade with no type, a new game, the user center, and logout, after which
 * login opens the login page, whose guest upgrades with Google.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformAccountTest {

    @Test
    public void accountCallsOfAGuest() throws Exception {
        // Stored before the game starts, so the first login finds a last login type of 1 and
        // completes without the login page.
        FunSPUtil.putInt(RuntimeEnvironment.getApplication(), "SP_LOGIN_TYPE_LAST", 1);
        TestGame game = TestGame.agreed();
        try {
            View content = Views.content(game.activity());
            FPX.call("platform", "login", new HashMap<>());
            TestGame.idle();
            // The guest's account id, used later to check that a new game gives a different one.
            String accountId = new JSONObject(game.last("platform/login")).getJSONObject("data").getString("account_id");

            JSONObject info = new JSONObject((String) FPX.call("platform", "getAccountInfo", new HashMap<>()));
            assertEquals(accountId, info.getString("account_id"));
            // In getAccountInfo, the guest has account_type 1; after the Google upgrade it has 2.
            assertEquals(1, info.getInt("account_type"));
            assertEquals(true, FPX.call("platform", "hasUserCenter", new HashMap<>()));
            assertEquals(true, FPX.call("platform", "hasLogout", new HashMap<>()));

            // Counted first, to show that the next three calls add no callback.
            int callbacks = game.callbacks.size();
            Map<String, Object> gameData = new HashMap<>();
            gameData.put("roleId", "r1");
            gameData.put("serverId", "s1");
            gameData.put(WrapperConstant.platform.KEY_GAME_SESSION_ID, "gs1");
            FPX.call("platform", "enterGame", gameData);
            Map<String, Object> lang = new HashMap<>();
            lang.put("lang", "en");
            FPX.call("platform", "setLang", lang);
            FPX.call("platform", "uploadConfig", new HashMap<>());
            TestGame.idle();
            assertEquals(callbacks, game.callbacks.size());
            // enterGame keeps the game session id in FPXData's game data.
            assertEquals("gs1", FPXData.getInstance().getGameData().sessionId);
            FPX.call("platform", "upgrade", new HashMap<>());
            // An upgrade with no type answers 10106. This is the first of the two upgrade
            // callbacks counted at the end.
            assertEquals(10106, new JSONObject(game.last("platform/upgrade")).getInt("code"));

            FPX.call("platform", "startNewGame", new HashMap<>());
            TestGame.idle();
            JSONObject newGame = new JSONObject(game.last("platform/startNewGame"));
            assertEquals(1, newGame.getInt("code"));
            // startNewGame answers code 1 with a new account id, different from the first guest's.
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
            // After logout, login does not complete on its own; it shows the login page.
            assertEquals(1, Views.all(content, FPLoginView.class).size());

            // A guest of the login page upgrades with the account Google's sign-in hands back: one
            // bind, one answer.
            for (View view : Views.all(content, View.class)) {
                if (ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST.icon.equals(view.getTag())) {
                    view.performClick();
                }
            }
            TestGame.idle();
            Map<String, Object> google = new HashMap<>();
            google.put("type", "google");
            FPX.call("platform", "upgrade", google);
            // A signed-in Google account built by hand, which the result intent hands back as the
            // sign-in would.
            GoogleSignInAccount account = GoogleSignInAccount.zaa("g1", "g-id-token", "g1@gmail.com", "G Player",
                    null, null, null, 0L, "g1", new HashSet<>());
            // Delivered with Google's sign-in request code, so the account reaches the upgrade
            // that is waiting.
            FPX.onActivityResult(GoogleHelper.RC_SIGN_IN, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
            TestGame.idle();
            assertEquals(1, game.server.requests("/api/bind_upgrade").size());
            // Two upgrade callbacks in all: the 10106 from before and the one for this upgrade.
            assertEquals(2, game.callbacks.stream().filter(c -> c.startsWith("platform/upgrade ")).count());
            assertEquals(1, new JSONObject(game.last("platform/upgrade")).getInt("code"));
            info = new JSONObject((String) FPX.call("platform", "getAccountInfo", new HashMap<>()));
            assertEquals(2, info.getInt("account_type"));
            // The first entry of social_bind is the Google account bound by this upgrade.
            assertEquals("google", info.getJSONArray("social_bind").getJSONObject(0).getString("social_type"));
        } finally {
            game.stop();
        }
    }
}
