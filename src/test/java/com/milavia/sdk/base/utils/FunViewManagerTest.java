/*
 * Drives FunViewManager with Page views shown over a real activity after FunSdk.init. One test
 * shows pages in two groups and checks that closing a group reaches each attached page of that
 * group once, even when the close is repeated. The other test presses back and checks that only a
 * cancelable top page closes. Page removes itself in a posted runnable, so both tests idle the
 * main looper before they check parents.
 */
package com.milavia.sdk.base.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FunViewManagerTest {
    private Activity activity;

    /**
     * Counts its closes, as the account pages deliver their results from closeCurrentView, and
     * like them leaves its parent in a posted runnable.
     */
    static class Page extends FunViewGroup<Page> {
        /**
         * Counts calls to closeCurrentView, which the asserts compare with the number of closes
         * expected.
         */
        int closes;

        Page(Context context, String group, String id, boolean cancelable) {
            super(context);
            setAxureSize(1332, 750);
            // closeAllView and closeView match pages by this group and view id.
            setGroupAndViewId(group, id);
            setCancelable(cancelable);
        }

        @Override
        public void closeCurrentView() {
            closes++;
            // The removal is deferred, so the page stays attached until the main looper runs.
            post(() -> {
                ViewParent parent = getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(viewImpl());
                }
            });
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FunSdk.init(activity);
    }

    private Page show(String group, String id, boolean cancelable) {
        Page page = new Page(activity, group, id, cancelable);
        FunViewManager.showView(page);
        return page;
    }

    @Test
    public void closeAllViewClosesEachPageOfTheGroupOnceThroughCloseCurrentView() {
        Page login = show("fp-user-center", "fp-login", true);
        Page role = show("fp-user-center", "fp-bind-role", true);
        Page tips = show("platform", "tipsView", false);
        Page gone = show("fp-user-center", "fp-verify-code", true);
        ((ViewGroup) gone.getParent()).removeView(gone);

        // The second closeAllView and the closeView run before idle, while login and role are
        // still attached. Their closes count staying at one shows that the repeats do not close
        // these pages again.
        FunViewManager.closeAllView("fp-user-center");
        FunViewManager.closeAllView("fp-user-center");
        FunViewManager.closeView("fp-user-center", "fp-login");
        idle();

        assertEquals(1, login.closes);
        assertEquals(1, role.closes);
        assertNull(login.getParent());
        assertEquals(0, gone.closes);
        // tips belongs to another group, so the group close leaves it shown.
        assertEquals(0, tips.closes);
        assertNotNull(tips.getParent());
    }

    @Test
    public void backClosesTheTopPageOnlyWhenCancelable() {
        Page center = show("fp-user-center", "fp-user-center-new", true);
        Page loading = show("fp-user-center", "fp_usercenter_loading", false);
        Page login = show("fp-user-center", "fp-login", true);
        // Key events reach only laid-out views.
        idle();

        // The first back press goes to login, the page shown last, which is cancelable.
        pressBack();
        idle();
        assertEquals(1, login.closes);
        assertNull(login.getParent());

        // Back now goes to the page left on top, which ignores it: neither the page below nor the
        // activity gets it.
        pressBack();
        idle();
        assertEquals(0, loading.closes);
        assertEquals(0, center.closes);
        assertNotNull(loading.getParent());
        assertFalse(activity.isFinishing());
    }

    private static void idle() {
        // Runs every task queued on the main looper, including the removals that Page posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pressBack() {
        // Sends both the down and the up event, as a full press of the back key.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
