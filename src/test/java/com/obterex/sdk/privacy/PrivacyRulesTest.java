package com.obterex.sdk.privacy;

import android.app.Activity;
import android.app.Application;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.widget.fun_view.FunWebView;
import com.obterex.sdk.TestGame;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.privacy.ObterexPrivacy;
import com.obterex.sdk.privacy.view.ShowHtmlView;
import com.obterex.stubs.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivacyRulesTest {

    /**
     * Only a server version above the stored one counts, and it clears an earlier agreement only
     * when a version was stored before.
     */
    @Test
    public void versionCompare() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FunSdk.init(activity);
        // The server is started from the module's config asset, found relative to the test's
        // working directory; the finally block stops it even when an assertion fails.
        StandInServer server = StandInServer.start(new File("../src/main/assets/fpx_config.json"));
        try {
            PrivacyInternal.Impl.attach("1001", server.baseUrl());
            // Seeds an agreement while no version is stored yet, so the first check must keep it.
            FunSPref.putBool(activity, "FP__CACHE_PRIVACY_RESULT", true);
            assertAfterCheck(server, 3, true, 3);
            assertAfterCheck(server, 3, true, 3);
            // Traced: with no stored version, 3 keeps true and stores 3; 3 again is not above the
            // stored 3; 4 is above it, so the agreement turns false and 4 is stored.
            assertAfterCheck(server, 4, false, 4);
        } finally {
            server.stop();
        }
    }

    private static void assertAfterCheck(StandInServer server, int serverVersion, boolean agreed, int version) throws Exception {
        server.setPrivacyVersion(serverVersion);
        PrivacyInternal.Impl.checkPrivacy(isAgree -> {
        });
        // The prefs are read only after idling, so any work the check queued has run first.
        TestGame.idle();
        assertEquals(agreed, FunSPref.getBool(FunSdk.getAppContext(), "FP__CACHE_PRIVACY_RESULT"));
        assertEquals(version, FunSPref.getInt(FunSdk.getAppContext(), "FP__CACHE_PRIVACY_VERSION"));
    }

    /**
     * Without a server answer the pages open at the URLs configured for the privacy module, and a
     * page with none configured at its built-in URL.
     */
    @Test
    public void configuredUrlsUntilTheServerAnswers() {
        Application app = RuntimeEnvironment.getApplication();
        FPX.attach(app, app);
        FunSdk.init(Robolectric.buildActivity(Activity.class).setup().get());
        ObterexPrivacy.getInstance().init(isAgree -> {
        });
        FPPrivacy.openUserAgreement();
        assertEquals("http://127.0.0.1:18930/pages/agreement?lang=en", lastPage());
        FPPrivacy.openPrivacyPolicy();
        assertEquals("http://127.0.0.1:18930/pages/privacy?lang=en", lastPage());
        FPPrivacy.gotoChildren();
        assertEquals("https://www.publisher.example/children-policy.html?lang=cn", lastPage());
    }

    private static String lastPage() {
        List<ShowHtmlView> pages = Views.all(Views.content(FunSdk.getActivity()), ShowHtmlView.class);
        // Takes the last shown page in Views.all's depth-first order, then its first shown web
        // view; with no page shown, get(-1) throws and the test fails.
        FunWebView web = Views.all(pages.get(pages.size() - 1), FunWebView.class).get(0);
        return shadowOf(web).getLastLoadedUrl();
    }
}
