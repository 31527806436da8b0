/*
 * Checks account deletion through the privacy module. With consent given and a user set in
 * FPXData, deleteAccount opens a web page whose URL carries the app id and session key. The test
 * then reports success through the page's JavaScript bridge, calling it by reflection. It checks
 * that the user is cleared, that a logout callback is sent and that the back button closes the
 * page even when it has history.
 */
package com.obterex.sdk.fpx.privacy;

import android.view.View;
import android.widget.ImageView;

import com.milavia.sdk.base.widget.fun_view.FunWebView;
import com.obterex.sdk.TestGame;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXUserData;
import com.obterex.sdk.h5.FunH5SDK;
import com.obterex.sdk.privacy.Views;
import com.obterex.sdk.privacy.view.ShowHtmlView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeleteAccountTest {

    @Test
    public void deletedAccountLogsOut() throws Exception {
        TestGame game = new TestGame();
        try {
            View content = Views.content(game.activity());
            // The plain constructor leaves consent open, so it is given here through the tips
            // view.
            Views.click(content, "Agree and continue");
            FPXUserData user = new FPXUserData();
            user.accountId = "42";
            user.sessionKey = "sk-42";
            // Sets a known session key so it can be found in the page URL.
            FPXData.getInstance().updateUserData(user);

            assertEquals(true, FPX.call("privacy", "hasDeleteAccount", null));
            FPX.call("privacy", "deleteAccount", null);
            ShowHtmlView page = Views.all(content, ShowHtmlView.class).get(0);
            ShadowWebView web = shadowOf(Views.all(page, FunWebView.class).get(0));
            // The URL starts at the server's base URL, with app_id 1001 as the first query
            // parameter.
            assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith(game.server.baseUrl() + "?app_id=1001&"));
            assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().contains("&session_key=sk-42&"));
            // Opening the page alone sends no logout.
            assertNull(game.last("platform/logout"));

            // The page reports the deletion through the bridge: the user is cleared, the game is
            // told of a logout, and back now closes the page instead of walking its history.
            Object bridge = web.getJavascriptInterface(FunH5SDK.BRIDGE_NAME);
            // The bridge is only known as an Object, so the method is looked up by name and made
            // accessible before it is called with result 1.
            Method report = bridge.getClass().getMethod("deleteAccountResult", int.class);
            report.setAccessible(true);
            report.invoke(bridge, 1);
            TestGame.idle();
            assertNull(FPXData.getInstance().getUserData().accountId);
            assertTrue(game.last("platform/logout"), game.last("platform/logout").contains("\"code\":1"));
            // With two history entries the page could go back, so the click below shows that back
            // now closes the page instead.
            web.pushEntryToHistory("a");
            web.pushEntryToHistory("b");
            Views.all(page, ImageView.class).get(0).performClick();
            // The first image view closed the page.
            assertTrue(Views.all(content, ShowHtmlView.class).isEmpty());
        } finally {
            game.stop();
        }
    }
}
