/*
 * Runs PermissionWrapper's start-up check with one forced and one optional permission, and answers
 * the system request with denials. A denied forced permission leaves init waiting behind the
 * settings guide until it is granted and onResume runs. The denied optional permission is
 * remembered, so a second init completes at once and asks for nothing.
 */
package com.obterex.sdk.fpx.permission;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import com.milavia.sdk.base.FunSdk;
import com.obterex.sdk.fpx.core.base.ActivityStackManager;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;
import com.obterex.sdk.privacy.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionInitRuleTest {

    /**
     * At init a denied forced permission leads to the settings guide and holds init until it is
     * granted; a denied optional one is dropped and not asked for at the next init.
     */
    @Test
    public void forcedDenialWaitsOptionalDenialIsRemembered() {
        // The activity must be set as the game activity, because the dialogs and the permission
        // request open on it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FunSdk.init(activity);
        ActivityStackManager.getInstance().setGameActivity(activity);
        // The third argument marks the permission as forced: Camera is forced and Microphone is
        // optional.
        List<PermissionInfo> asked = Arrays.asList(
                new PermissionInfo("Camera", Manifest.permission.CAMERA, true, "Scan codes"),
                new PermissionInfo("Microphone", Manifest.permission.RECORD_AUDIO, false, "Voice chat"));
        // Counts how many times init reports that it is done.
        AtomicInteger completed = new AtomicInteger();

        PermissionWrapper.getInstance().init(asked, completed::incrementAndGet);
        View explain = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(Views.text(explain, "Microphone"));
        // The explain dialog has no Close button, so it can only move on through Allow.
        assertNull(Views.text(explain, "Close"));
        Views.click(explain, "Allow");
        // Both permissions go to the system in one request, in the order listed, and both are
        // denied.
        PermissionTest.deny(activity, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        View guide = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(Views.text(guide, "Go to settings"));
        assertNotNull(Views.text(guide, "Camera"));
        // The guide lists only the forced permission that was denied. The optional one is dropped.
        assertNull(Views.text(guide, "Microphone"));
        // The completion callback does not run while a forced permission is still denied.
        assertEquals(0, completed.get());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Granting alone is not enough; the grant is checked again when onResume runs, and only
        // then does init complete.
        PermissionWrapper.getInstance().onResume();
        assertEquals(1, completed.get());

        // Camera is now granted and Microphone is remembered as denied. Init completes at once,
        // and no new system request is started.
        PermissionWrapper.getInstance().init(asked, completed::incrementAndGet);
        assertEquals(2, completed.get());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
