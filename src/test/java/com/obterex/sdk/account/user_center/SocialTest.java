/*
 * Signs in by email, then tests social binding from the account manager, feeding in the sign-in
 * results directly. Google results arrive through FPX.onActivityResult with a built
 * GoogleSignInAccount, and Facebook results through FacebookHelper.onSuccess. A data observer is
 * added to the first manager's list before that manager closes, and its count must still be zero
 * at the end. The last part logs out twice and signs in with Google, once from the login page icon
 * and once from platform/login with type google. Each time it counts /api/social_login requests
 * and success callbacks.
 */
package com.obterex.sdk.account.user_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.obterex.sdk.TestGame;
import com.obterex.sdk.account.Pages;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConstantInternal.LoginType;
import com.obterex.sdk.account.presenter.FPAccountManagerView;
import com.obterex.sdk.account.social.impl.FacebookHelper;
import com.obterex.sdk.account.social.impl.GoogleHelper;
import com.obterex.sdk.account.view.login.EmailLoginView;
import com.obterex.sdk.account.view.user_center.AccoutManagerView;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.privacy.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The account manager binds Google and Facebook with the accounts their sign-in hands back, and
 * unbinds Google after a confirmation; a closed account manager no longer follows binds. After a
 * logout, the login page's Google icon signs in, and so does the game's login with Google.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    @Test
    public void bindUnbindThenSocialLogin() throws Exception {
        TestGame game = TestGame.agreed();
        try {
            TestGame.idle();
            View content = Views.content(game.activity());
            Pages.login(game);
            Center.email(content, "social@example.com");
            Center.open();
            // A closed account manager no longer follows binds.
            Center.tap(content, "Account Management");
            // A one-element array lets the anonymous observer increment it, since a captured local
            // int must be effectively final.
            int[] closedRefreshes = {0};
            // The observer is attached only to the adapter of this first manager, the one closed
            // just below.
            Views.all(Views.all(content, AccoutManagerView.class).get(0), RecyclerView.class).get(0).getAdapter()
                    .registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                        @Override
                        public void onChanged() {
                            closedRefreshes[0]++;
                        }
                    });
            // Back closes the page when its slide-out ends; nothing draws here, so it ends at once.
            FPAccountManagerView manager = Views.all(content, FPAccountManagerView.class).get(0);
            manager.closeCurrentView();
            manager.clearAnimation();
            TestGame.idle();
            Center.tap(content, "Account Management");
            Center.tap(content, "Google");
            // Tapping the Google row starts Google sign-in, and google() then delivers the
            // signed-in account as the activity result.
            google();
            assertEquals(1, game.server.requests("/api/social_bind").size());
            // "G Player" is the display name given to the account built in google().
            assertEquals("G Player", AccountManager.getInstance().getFpUser().getBindInfo(LoginType.KEY_LOGIN_TYPE_GOOGLE).displayName);

            // A bound row asks before it unbinds.
            Center.tap(content, "Google");
            Center.tap(content, "Confirm");
            assertEquals(1, game.server.requests("/api/social_unbind").size());
            assertNull(AccountManager.getInstance().getFpUser().getBindInfo(LoginType.KEY_LOGIN_TYPE_GOOGLE));

            Center.tap(content, "Facebook");
            // The AccessToken carries token fb-token, an application id and user id fb1, with the
            // other fields null; the LoginResult gets empty granted and denied permission sets.
            FacebookHelper.getInstance().onSuccess(new LoginResult(new AccessToken("fb-token", "1234567890", "fb1",
                    null, null, null, null, null, null, null), new HashSet<>(), new HashSet<>()));
            // Idle lets the bind request finish before the bind info is read.
            TestGame.idle();
            assertNotNull(AccountManager.getInstance().getFpUser().getBindInfo(LoginType.KEY_LOGIN_TYPE_FACEBOOK));

            FPX.call("platform", "logout", new HashMap<>());
            Pages.login(game);
            Pages.tap(content, "fp_account_ui__other_login");
            // The Google icon is found by its tag on the page shown after other_login is tapped.
            for (View view : Views.all(Views.all(content, EmailLoginView.class).get(0), View.class)) {
                if (LoginType.KEY_LOGIN_TYPE_GOOGLE.icon.equals(view.getTag())) {
                    view.performClick();
                }
            }
            google();
            assertEquals(1, game.server.requests("/api/social_login").size());
            // Two: the email sign-in and this Google login; the binds and the unbind added no
            // success callback.
            assertEquals(2, Pages.logins(game, 1));
            assertEquals(LoginType.KEY_LOGIN_TYPE_GOOGLE, AccountManager.getInstance().getFpUser().loginType);
            // Zero means no bind, unbind or login changed the list of the closed manager.
            assertEquals(0, closedRefreshes[0]);

            // The signed-in account logs out; the game's login with Google signs in again.
            FPX.call("platform", "logout", new HashMap<>());
            HashMap<String, Object> type = new HashMap<>();
            type.put("type", "google");
            // With type google, platform/login starts Google sign-in directly, so the google()
            // call right after it completes the login.
            FPX.call("platform", "login", type);
            TestGame.idle();
            google();
            assertEquals(2, game.server.requests("/api/social_login").size());
            // Three: the email sign-in, the Google icon login and this one.
            assertEquals(3, Pages.logins(game, 1));
        } finally {
            game.stop();
        }
    }

    /** Google's sign-in activity answers with a signed-in account. */
    private static void google() throws InterruptedException {
        GoogleSignInAccount account = GoogleSignInAccount.zaa("g1", "g-id-token", "g1@gmail.com", "G Player",
                null, null, null, 0L, "g1", new HashSet<>());
        // RC_SIGN_IN routes the result to GoogleHelper, and the account goes in the intent extra
        // named googleSignInAccount.
        FPX.onActivityResult(GoogleHelper.RC_SIGN_IN, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        // Idle lets the sign-in result's request finish before the caller's assertions.
        TestGame.idle();
    }
}
