/*
 * Requests and checks permissions through FPX.call, with the system's answers fed in by deny. Each
 * request shows the explain dialog, clicks Allow, and then answers the system request. An optional
 * permission that is denied ends with code -1, whether it was asked before or after privacy was
 * agreed. A denied forced permission opens the settings guide and ends with code 0 once it is
 * granted and FPX.onResume runs.
 */
package com.obterex.sdk.fpx.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.obterex.sdk.TestGame;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.privacy.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    @Test
    public void requestAndCheckPermissions() throws Exception {
        // A plain TestGame, not agreed(), so the first request is made before the privacy page is
        // agreed.
        TestGame game = new TestGame();
        try {
            Activity activity = game.activity();
            // Asked before init (privacy not yet agreed), a denied optional permission is -1 too.
            FPX.call("permission", "requestPermission", permission(
                    "[{\"permission_name\":\"" + Manifest.permission.RECORD_AUDIO + "\",\"permission_force\":0}]"));
            Views.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Allow");
            deny(activity, Manifest.permission.RECORD_AUDIO);
            assertTrue(game.last("permission/requestPermission").contains("\"code\":-1"));
            // Agrees on the privacy page, which lets init go ahead for the rest of the test.
            Views.click(Views.content(activity), "Agree and continue");
            // checkPermission returns a Boolean, which is false here because Camera was never
            // granted.
            assertEquals(false, FPX.call("permission", "checkPermission", permission(Manifest.permission.CAMERA)));

            // A forced permission: the explain dialog, the system request, and after a denial the
            // settings guide; granted in the settings, the game hears 0.
            FPX.call("permission", "requestPermission", permission(
                    "[{\"permission_name\":\"" + Manifest.permission.CAMERA + "\",\"permission_show_name\":\"Camera\",\"permission_force\":1}]"));
            Views.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Allow");
            deny(activity, Manifest.permission.CAMERA);
            Views.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Go to settings");
            // Go to settings starts the app's details page in system settings.
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            FPX.onResume();
            assertTrue(game.last("permission/requestPermission").contains("\"code\":0"));
            assertEquals(true, FPX.call("permission", "checkPermission", permission(Manifest.permission.CAMERA)));

            // An optional permission that is denied: the game hears -1.
            FPX.call("permission", "requestPermission", permission(
                    "[{\"permission_name\":\"" + Manifest.permission.RECORD_AUDIO + "\",\"permission_force\":0}]"));
            Views.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Allow");
            deny(activity, Manifest.permission.RECORD_AUDIO);
            assertTrue(game.last("permission/requestPermission").contains("\"code\":-1"));
        } finally {
            game.stop();
        }
    }

    /**
     * Wraps a single value under the "permission" key, the one parameter both calls read.
     */
    static Map<String, Object> permission(String value) {
        return Collections.singletonMap("permission", value);
    }

    /**
     * Checks that the system was asked for the permissions and answers: all denied, without "ask
     * again".
     */
    static void deny(Activity activity, String... names) {
        // The system request appears as an activity started for result. Its names must equal the
        // requested ones, in the same order.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertArrayEquals(names, request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        // The answer goes straight to the fragment registered under FpxPermission.TAG, using the
        // request code it asked with.
        PermissionFragment fragment = (PermissionFragment) activity.getFragmentManager().findFragmentByTag(FpxPermission.TAG);
        int[] results = new int[names.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        fragment.onRequestPermissionsResult(request.requestCode, names, results);
    }
}
