package com.obterex.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.milavia.sdk.base.utils.FunSPref;

import com.obterex.sdk.fpx.core.FPX;
import com.obterex.stubs.server.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Starts the SDK as the example game does (the app's content providers, attach, then init from an
 * activity) against the stand-in server, and records every callback as "module/action {json}". The SDK's singletons
 * live as long as the JVM, so each test class runs in its own JVM and starts the game once.
 */
public class TestGame {
    public final StandInServer server;
    public final ActivityController<Activity> controller;
    public final List<String> callbacks = new CopyOnWriteArrayList<>();

    public TestGame() throws Exception {
        server = StandInServer.start(new File("../src/main/assets/fpx_config.json"));
        startProviders();
        Application app = RuntimeEnvironment.getApplication();
        FPX.attach(app, app);
        controller = Robolectric.buildActivity(Activity.class).setup();
        FPX.init(controller.get(), (module, action, data) -> callbacks.add(module + "/" + action + " " + data));
        idle();
    }

    /**
     * Starts the game with the user's privacy agreement already stored, so init runs through.
     */
    public static TestGame agreed() throws Exception {
        FunSPref.putBool(RuntimeEnvironment.getApplication(), "FP__CACHE_PRIVACY_RESULT", true);
        return new TestGame();
    }

    /**
     * Starts the content providers that the manifest declares (Firebase's and Facebook's init
     * providers), as Android does when the app's process starts; Robolectric does not.
     */
    @SuppressWarnings("unchecked")
    public static void startProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo info : providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(info.name)).create(info);
        }
    }

    public Activity activity() {
        return controller.get();
    }

    /**
     * Runs the main looper for about a second of real and fake time, so that work posted from
     * other threads is done.
     */
    public static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The last callback for module/action, or null.
     */
    public String last(String moduleAction) {
        String found = null;
        for (String callback : callbacks) {
            if (callback.startsWith(moduleAction + " ")) {
                found = callback.substring(moduleAction.length() + 1);
            }
        }
        return found;
    }

    public void stop() {
        server.stop();
    }
}
