/*
 * Drives FPRiskSDK under Robolectric through an activity set on FunSdk. Each risk level either
 * adds a captcha page to the activity's content view or shows a toast, and the callback answers
 * are collected in answers as "code msg" strings. The tests read the content's child count to see
 * whether the page was removed.
 */
package com.obterex.sdk.risk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FPRiskSDKTest {
    /**
     * JUnit makes a new instance for each test, so the list starts empty each time and its indexes
     * follow the order of the callbacks within one test.
     */
    private final List<String> answers = new ArrayList<>();
    private ViewGroup content;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FunSdk.init(activity);
        content = activity.findViewById(android.R.id.content);
    }

    /**
     * Level 2 shows the captcha page; each answer closes it and reaches the callback.
     */
    @Test
    public void captchaAnswersReachTheCallback() {
        FPRiskSDK.getInstance().initWithOrganization("org-1", "sm-app-1");
        FPRiskSDK.getInstance().showRiskWithLever(2, (code, msg) -> answers.add(code + " " + msg));
        button("Verify").performClick();
        assertEquals(0, content.getChildCount());
        // A Verify answer is code 0 followed by 32 lowercase hex characters.
        assertTrue(answers.get(0).matches("0 [0-9a-f]{32}"));

        FPRiskSDK.getInstance().showRiskWithLever(2, (code, msg) -> answers.add(code + " " + msg));
        button("Cancel").performClick();
        assertEquals(0, content.getChildCount());
        assertEquals("-1 risk check cancelled", answers.get(1));
    }

    /**
     * Level 3 only tells the player; without both ids every level fails at once with -1.
     */
    @Test
    public void highRiskTipsAndMissingIds() {
        FPRiskSDK.getInstance().initWithOrganization("org-1", "sm-app-1");
        FPRiskSDK.getInstance().showRiskWithLever(3, (code, msg) -> answers.add(code + " " + msg));
        assertEquals("Your account shows high-risk activity. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, content.getChildCount());

        // An empty app id counts as a missing id.
        FPRiskSDK.getInstance().initWithOrganization("org-1", "");
        FPRiskSDK.getInstance().showRiskWithLever(2, (code, msg) -> answers.add(code + " " + msg));
        assertEquals(0, content.getChildCount());
        // The whole list holding a single entry also shows that the level-3 call never reached its
        // callback.
        assertEquals("[-1 risk check fail[-1009]]", answers.toString());
    }

    /**
     * The shown button with this text on the captcha page.
     */
    private TextView button(String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text that contains the given string, ignoring case, so the
        // count check guards against a second matching button.
        content.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        return (TextView) found.get(0);
    }
}
