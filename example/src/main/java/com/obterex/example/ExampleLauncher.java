package com.obterex.example;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.stubs.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Plays the game on Robolectric, Android's host here: starts the stand-in server, the app's content
 * providers, the game's Application and Activity, taps "agree" on the privacy prompt as the user
 * would, makes the calls given in the system property "calls" and lets the main thread run so that
 * asynchronous callbacks arrive.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class ExampleLauncher {

    @Test
    public void play() throws Exception {
        StandInServer server = StandInServer.start(new File("../src/main/assets/fpx_config.json"));
        try {
            startProviders();
            ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
            idle();
            TextView agree = find(controller.get().findViewById(android.R.id.content),
                    FunResUtil.getString("fp_privacy_policy__agreed_and_continued"));
            if (agree != null) {
                System.out.println("[user] taps " + agree.getText());
                agree.performClick();
                idle();
            }
            controller.get().makeCalls(System.getProperty("calls", ""));
            idle();
            controller.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }

    /**
     * Starts the content providers that the manifest declares, as Android does when the app's
     * process starts; Robolectric does not.
     */
    @SuppressWarnings("unchecked")
    private static void startProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo info : providers) {
            Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(info.name), info.authority);
        }
    }

    /**
     * The shown TextView under root with this text, or null.
     */
    private static TextView find(View root, String text) {
        if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the main looper for a while, so that work posted from other threads gets done.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }
}
