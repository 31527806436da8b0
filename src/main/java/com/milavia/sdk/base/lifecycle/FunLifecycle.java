package com.milavia.sdk.base.lifecycle;

import android.content.Intent;
import android.os.Bundle;

/**
 * Holds the callback type that FunSdk feeds with the host activity's lifecycle.
 */
public class FunLifecycle {

    private FunLifecycle() {
    }

    /**
     * Register with FunSdk.registerLifecycleCallback and override only the events needed; every
     * method here does nothing.
     */
    public static class LifecycleCallback {

        public void onCreated(Bundle savedInstanceState) {
        }

        public void onNewIntent(Intent intent) {
        }

        public void onResumed() {
        }

        public void onPaused() {
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        public void onDestroyed() {
        }
    }
}
