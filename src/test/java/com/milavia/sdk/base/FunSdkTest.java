/*
 * Checks that a lifecycle callback registered through FunSdk sees the activity's events and the
 * intents and results forwarded to FunSdk, and sees nothing after it is unregistered. It also
 * checks that isAppInForeground follows resume and destroy.
 */
package com.milavia.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.milavia.sdk.base.lifecycle.FunLifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FunSdkTest {

    @Test
    public void callbackGetsActivityEventsAndForwardedOnes() {
        FunSdk.attach(RuntimeEnvironment.getApplication());
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        List<String> events = new ArrayList<>();
        // Any object works as the key, as long as unregisterLifecycleCallback receives the same
        // one.
        Object owner = new Object();
        // Registered after the activity was created, as the push callback is: onCreated is replayed.
        FunSdk.registerLifecycleCallback(owner, new FunLifecycle.LifecycleCallback() {
            @Override
            public void onCreated(Bundle savedInstanceState) {
                events.add("created");
            }

            @Override
            public void onNewIntent(Intent intent) {
                events.add("newIntent " + intent.getAction());
            }

            @Override
            public void onResumed() {
                events.add("resumed");
            }

            @Override
            public void onPaused() {
                events.add("paused");
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                events.add("result " + requestCode);
            }

            @Override
            public void onDestroyed() {
                events.add("destroyed");
            }
        });

        // Delivered through FunSdk rather than by the activity; each one still shows up in events.
        FunSdk.onNewIntent(new Intent("tap"));
        FunSdk.onActivityResult(7, Activity.RESULT_OK, null);
        // Adds paused, then resumed. The resume from setup happened before registration and is not
        // replayed; only onCreated is.
        controller.pause().resume();
        assertTrue(FunSdk.isAppInForeground());
        // Stop leaves no entry in events, destroy adds destroyed, and the app then counts as
        // background.
        controller.pause().stop().destroy();
        assertFalse(FunSdk.isAppInForeground());
        FunSdk.unregisterLifecycleCallback(owner);
        // Once unregistered, the callback must not record this intent.
        FunSdk.onNewIntent(new Intent("late"));

        assertEquals(Arrays.asList("created", "newIntent tap", "result 7", "paused", "resumed",
                "paused", "destroyed"), events);
    }
}
