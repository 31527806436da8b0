/*
 * Signs in by email, posts one role report for that uid straight to the server over
 * HttpURLConnection, then opens the legacy FPUserCenterView. It taps from the games list into a
 * game's roles and back again. The report has to be stored before showView, because the roles are
 * checked right after the game is tapped.
 */
package com.obterex.sdk.account.user_center;

import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.obterex.sdk.TestGame;
import com.obterex.sdk.account.Pages;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.presenter.FPUserCenterView;
import com.obterex.sdk.privacy.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The legacy user center lists the account's games; a game shows the roles its server reported,
 * and the back row returns to the games.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyUserCenterTest {

    @Test
    public void gamesThenRoles() throws Exception {
        TestGame game = TestGame.agreed();
        try {
            TestGame.idle();
            View content = Views.content(game.activity());
            Pages.login(game);
            Center.email(content, "legacy@example.com");
            long uid = AccountManager.getInstance().getFpUser().fpUid;
            // setDoOutput turns the request into a POST carrying the JSON body, and
            // getResponseCode waits for the server's answer, so the role is stored before the
            // center opens.
            HttpURLConnection http = (HttpURLConnection) new URL(game.server.baseUrl() + "/rolesapi/report_role").openConnection();
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(("{\"fp_uid\":" + uid + ",\"app_id\":\"1001\",\"role_id\":\"r1\",\"role_name\":\"Hero\","
                        + "\"level\":7,\"server_name\":\"S1\"}").getBytes(StandardCharsets.UTF_8));
            }
            http.getResponseCode();

            FPUserCenterView.showView(uid);
            TestGame.idle();
            View center = Views.all(content, FPUserCenterView.class).get(0);
            Center.tap(center, "com.obterex.sdk");
            // The row joins the reported role name, "Lv." with level 7, and server S1, separated
            // by two spaces.
            assertNotNull(Views.text(center, "Hero  Lv.7  S1"));
            Center.tap(center, "Back to games");
            // Finding the game's name again shows the back row returned to the games list.
            assertNotNull(Views.text(center, "com.obterex.sdk"));
        } finally {
            game.stop();
        }
    }
}
