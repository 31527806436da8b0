package com.obterex.example;

import com.obterex.stubs.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Plays the game on Robolectric, Android's host here: starts the stand-in server, creates the
 * game's Application and Activity, makes the calls given in the system property "calls" and lets
 * the main thread run so that asynchronous callbacks arrive.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class ExampleLauncher {

    @Test
    public void play() throws Exception {
        StandInServer server = StandInServer.start(new File("../src/main/assets/fpx_config.json"));
        try {
            ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
            idle();
            controller.get().makeCalls(System.getProperty("calls", ""));
            idle();
            controller.pause().stop().destroy();
        } finally {
            server.stop();
        }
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
