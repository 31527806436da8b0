package com.obterex.example;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorlabex.imagepicker.ImageImportActivity;
import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.stubs.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the game on Robolectric, Android's host here: starts the stand-in server, the app's content
 * providers, the game's Application and Activity, taps "agree" on the privacy prompt as the user
 * would, makes the calls given in the system property "calls" and lets the main thread run so that
 * asynchronous callbacks arrive. For an image import the game starts, it plays the user and the
 * camera, gallery and crop apps.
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
            Intent started = shadowOf(controller.get()).getNextStartedActivity();
            if (started != null && ImageImportActivity.class.getName().equals(started.getComponent().getClassName())) {
                playImageImport(started);
            }
            controller.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }

    /**
     * Android's part for the image import the game started: starts it, the user confirms the
     * permission prompt and Android grants, and the camera or gallery and then the crop app each
     * answer with an image as an activity result.
     */
    private static void playImageImport(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(ImageImportActivity.class, intent).setup().get();
        idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        if (prompt instanceof AlertDialog && prompt.isShowing()) {
            System.out.println("[user] taps " + ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).getText());
            ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
            idle();
        }
        for (ShadowActivity.IntentForResult asked; (asked = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            Intent ask = asked.intent;
            Intent answer = null;
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(ask.getAction())) {
                Uri output = ask.getParcelableExtra("output");
                write(new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment()), 640, 480);
            } else if (Intent.ACTION_PICK.equals(ask.getAction())) {
                answer = new Intent().setData(Uri.fromFile(write(new File(activity.getCacheDir(), "picked.jpg"), 800, 600)));
            } else if ("com.android.camera.action.CROP".equals(ask.getAction())) {
                answer = new Intent().putExtra("data", Bitmap.createBitmap(ask.getIntExtra("outputX", 0),
                        ask.getIntExtra("outputY", 0), Bitmap.Config.ARGB_8888));
            } else {
                continue;
            }
            System.out.println("[android] " + ask.getAction() + " answers with an image");
            shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, answer);
            idle();
        }
    }

    /**
     * Writes a width x height JPEG to file, as the camera or the gallery holds it.
     */
    private static File write(File file, int width, int height) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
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
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(info.name)).create(info);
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
