package com.obterex.sdk.account.user_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.milavia.sdk.base.widget.fun_view.FunWebView;

import com.obterex.sdk.TestGame;
import com.obterex.sdk.account.Pages;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.presenter.FPAccountManagerView;
import com.obterex.sdk.account.presenter.FPPrivacyView;
import com.obterex.sdk.account.presenter.FPUserCenterNewView;
import com.obterex.sdk.privacy.Views;
import com.obterex.sdk.privacy.view.ShowHtmlView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A signed-in user's center: the header shows the account, the account manager has a row per
 * bind type of the config, privacy opens the policy page, and delete account opens the privacy
 * module's deletion page.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    @Test
    public void signedInUserCenter() throws Exception {
        TestGame game = TestGame.agreed();
        try {
            TestGame.idle();
            View content = Views.content(game.activity());
            Pages.login(game);
            Center.email(content, "center@example.com");
            Center.open();
            View center = Views.all(content, FPUserCenterNewView.class).get(0);
            assertNotNull(Views.text(center, "c***@example.com"));

            // One row per bind type of the config, with the bound name or "not bound".
            Center.tap(center, "Account Management");
            View manager = Views.all(content, FPAccountManagerView.class).get(0);
            for (String row : new String[]{"Email", "Phone", "Google", "Facebook"}) {
                assertNotNull(row, Views.text(manager, row));
            }
            assertNotNull(Views.text(manager, "c***@example.com"));
            assertEquals(3, Views.all(manager, TextView.class).stream().filter(t -> "Not bound".contentEquals(t.getText())).count());

            Center.tap(center, "Privacy");
            Center.tap(Views.all(content, FPPrivacyView.class).get(0), "User Agreement");
            assertTrue(url(content, 0).contains("/pages/user_agreement"));
            Center.tap(center, "Delete Account");
            assertTrue(url(content, 1).contains("session_key="));

            // With no signed-in account the user center still opens.
            AccountManager.getInstance().logout();
            FPUserCenterNewView.showView("0");
            assertEquals(1, Views.all(content, FPUserCenterNewView.class).size());
        } finally {
            game.stop();
        }
    }

    /** The url of the n-th shown web page. */
    private static String url(View content, int n) {
        return shadowOf(Views.all(Views.all(content, ShowHtmlView.class).get(n), FunWebView.class).get(0)).getLastLoadedUrl();
    }
}
