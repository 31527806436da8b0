package com.obterex.sdk.fpx.core.wrapper;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * Base of every template that follows the host activity's lifecycle. Each hook is a no-op, so a
 * subclass overrides only what it needs.
 */
public abstract class WrapperLifecycleTemplate {

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onDestroy() {
    }
}
