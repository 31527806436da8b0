/*
 * Opens each privacy page from a game that is still showing the privacy tips view, and checks the
 * page shown. The two clickable spans in the tips text open the policy and the agreement.
 * FPPrivacy's gotoChildren and gotoThirdSDK open the other two pages. The helpers page and close
 * check the title, icon, URL path and close button, and back walks the web view's history before
 * it closes the page.
 */
package com.obterex.sdk.privacy;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavia.sdk.base.widget.fun_view.FunWebView;
import com.obterex.sdk.TestGame;
import com.obterex.sdk.privacy.view.PrivacyTipsView;
import com.obterex.sdk.privacy.view.ShowHtmlView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPagesTest {

    @Test
    public void linksOpenThePages() throws Exception {
        // The plain constructor leaves consent unanswered, so the tips view and its links stay on
        // screen.
        TestGame game = new TestGame();
        try {
            View content = Views.content(game.activity());
            ClickableSpan[] links = null;
            TextView tips = null;
            // Picks the tips text as the view whose text is spanned; if several are, the last one
            // found is used.
            for (TextView view : Views.all(Views.all(content, PrivacyTipsView.class).get(0), TextView.class)) {
                if (view.getText() instanceof Spanned) {
                    tips = view;
                    links = ((Spanned) view.getText()).getSpans(0, view.length(), ClickableSpan.class);
                }
            }
            // Two links: the first opens the policy and the second the agreement.
            assertEquals(2, links.length);

            // The policy link opens the page at the URL the privacy server gave; back walks the
            // page history, then closes the page.
            links[0].onClick(tips);
            FunWebView web = page(content, "Privacy Policy", "/pages/privacy?lang=cn");
            // Two history entries let the first back click go back instead of closing.
            shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
            shadowOf(web).pushEntryToHistory(game.server.baseUrl() + "/pages/next");
            List<ImageView> buttons = Views.all(Views.all(content, ShowHtmlView.class).get(0), ImageView.class);
            // The first image view is back; with history it calls goBack once and the page stays
            // open.
            buttons.get(0).performClick();
            assertEquals(1, shadowOf(web).getGoBackInvocations());
            assertEquals(1, Views.all(content, ShowHtmlView.class).size());
            // A second back click closes the page.
            buttons.get(0).performClick();
            assertTrue(Views.all(content, ShowHtmlView.class).isEmpty());

            // The agreement link, and the children and third-party pages; close closes each.
            links[1].onClick(tips);
            page(content, "User Agreement", "/pages/user_agreement?lang=cn");
            close(content);
            FPPrivacy.gotoChildren();
            page(content, "Children Privacy Policy", "/pages/children_agreement?lang=cn");
            close(content);
            FPPrivacy.gotoThirdSDK();
            page(content, "Third-party SDK List", "/pages/third_agreement?lang=cn");
            close(content);
            // Closing the pages leaves the tips view in place.
            assertEquals(1, Views.all(content, PrivacyTipsView.class).size());
        } finally {
            game.stop();
        }
    }

    /**
     * The one open page, checked for its title and URL path.
     */
    private static FunWebView page(View content, String title, String path) {
        // Exactly one page may be open, so each caller closes the previous page before opening the
        // next.
        List<ShowHtmlView> pages = Views.all(content, ShowHtmlView.class);
        assertEquals(1, pages.size());
        assertNotNull(Views.text(pages.get(0), title));
        // The first image view must show a drawable: the back icon.
        assertNotNull(Views.all(pages.get(0), ImageView.class).get(0).getDrawable());
        FunWebView web = Views.all(pages.get(0), FunWebView.class).get(0);
        // endsWith checks only the path and query, not the host.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith(path));
        return web;
    }

    private static void close(View content) {
        // The second image view of the page is the close button.
        Views.all(Views.all(content, ShowHtmlView.class).get(0), ImageView.class).get(1).performClick();
        assertTrue(Views.all(content, ShowHtmlView.class).isEmpty());
    }
}
