package com.obterex.sdk.stream_media;

import android.app.Activity;
import android.app.Dialog;

import com.obterex.bridge.FPStreamMediaBridge;
import com.obterex.sdk.TestGame;
import com.obterex.stubs.server.StandInServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Plays Unity's part for the video tests: the stand-in server, a game activity as
 * UnityPlayer.currentActivity and the game object "Game" set on the bridge.
 */
public final class Videos {
    final StandInServer server;
    final Activity activity;

    Videos() throws Exception {
        server = startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        UnityPlayer.sentMessages.clear();
        FPStreamMediaBridge.setGameObject("Game");
    }

    /**
     * The stand-in server on a free port of the config's host: the videos' URLs come from the
     * caller, not from the SDK's config, so these tests need not hold the game's port.
     */
    public static StandInServer startServer() throws Exception {
        String config = new String(Files.readAllBytes(Paths.get("../src/main/assets/fpx_config.json")), StandardCharsets.UTF_8);
        File file = File.createTempFile("fpx_config", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), config.replaceAll("(//127\\.0\\.0\\.1):\\d+", "$1:0").getBytes(StandardCharsets.UTF_8));
        return StandInServer.start(file);
    }

    /**
     * Opens path of the stand-in server as Unity does (on the UI thread, so it runs at once) and
     * returns the dialog that shows it, before the player has loaded anything.
     */
    Dialog open(String path, boolean autoClose, boolean closeEnable) {
        FPStreamMediaBridge.openVideo(server.baseUrl() + path, "intro", autoClose, closeEnable);
        return ShadowDialog.getLatestDialog();
    }

    /** Lets the player load and play for about the given seconds. */
    static void play(int seconds) throws Exception {
        for (int i = 0; i < seconds; i++) {
            TestGame.idle();
        }
    }

    /** How many FPSDKStreamMediaCallback messages "Game" got. */
    static int closes() {
        int n = 0;
        for (String[] m : UnityPlayer.sentMessages) {
            n += m[0].equals("Game") && m[1].equals("FPSDKStreamMediaCallback") ? 1 : 0;
        }
        return n;
    }

    /** The last FPSDKStreamMediaCallback message sent to "Game", or null. */
    static JSONObject lastClose() throws Exception {
        JSONObject last = null;
        for (String[] m : UnityPlayer.sentMessages) {
            if (m[0].equals("Game") && m[1].equals("FPSDKStreamMediaCallback")) {
                last = new JSONObject(m[2]);
            }
        }
        return last;
    }
}
