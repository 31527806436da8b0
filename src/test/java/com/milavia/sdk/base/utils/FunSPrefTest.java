/*
 * Checks that FunSPref values written through the Application are read back through an Activity,
 * so both contexts reach the same preference store. It also checks what the getters without a
 * default return for keys never set.
 */
package com.milavia.sdk.base.utils;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class FunSPrefTest {

    @Test
    public void oneFileWhateverContextAndPlainDefaults() {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FunSPref.putBool(app, "isShowGuest", false);
        FunSPref.putStr(app, "Key_Sp_Privacy_Policy", "https://example.test/p");
        // The default passed here is true, so reading false proves the Activity sees the value
        // written through the Application.
        assertFalse(FunSPref.getBool(activity, "isShowGuest", true));
        assertEquals("https://example.test/p", FunSPref.getStr(activity, "Key_Sp_Privacy_Policy", ""));

        // First run: the privacy result is unset (false) and the cached version is 0.
        assertFalse(FunSPref.getBool(activity, "FP__CACHE_PRIVACY_RESULT"));
        // With no default argument, getBool falls back to false and getInt to 0.
        assertEquals(0, FunSPref.getInt(activity, "FP__CACHE_PRIVACY_VERSION"));
    }
}
