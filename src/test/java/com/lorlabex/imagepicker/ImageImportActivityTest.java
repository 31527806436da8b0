/*
 * Drives ImageImportActivity through Robolectric, playing the part of Unity's intent extras and of
 * every outside app. Each test builds the activity with start, which idles the main looper so the
 * activity's first request is visible. The test then answers each started intent with
 * receiveResult and checks temp.jpg, the Unity messages and whether the activity finishes.
 * External storage points at one temporary folder, so the provider's external root and temp.jpg
 * resolve there. UnityPlayer's static activity and message list carry state, and tearDown clears
 * them.
 */
package com.lorlabex.imagepicker;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;

import com.obterex.stubs.server.StandInServer;
import com.obterex.stubs.server.UploadRoutes;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ImageImportActivity started by intent as Unity starts it. The test plays Android's part: the
 * user at the permission prompt, the permission grant, and the camera, gallery and crop apps, each
 * answering with an activity result.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageImportActivityTest {
    /** External storage, one folder for the whole class: FileProvider keeps its roots once read. */
    private static final File EXTERNAL = new File(System.getProperty("java.io.tmpdir"), "image-import-" + System.nanoTime());
    private final Application app = RuntimeEnvironment.getApplication();
    private final File temp = new File(EXTERNAL, "temp.jpg");

    @Before
    public void setUp() {
        EXTERNAL.mkdirs();
        // Set before each activity starts, so the provider's external root resolves to EXTERNAL.
        ShadowEnvironment.setExternalStorageDirectory(EXTERNAL.toPath());
    }

    @After
    public void tearDown() {
        // UnityPlayer's fields are static and outlive a test; without this reset, a later test
        // would see another test's activity or messages, and the count of three below would fail.
        UnityPlayer.currentActivity = null;
        UnityPlayer.sentMessages.clear();
    }

    @Test
    public void photoTakenAndCroppedReachesUnity() throws Exception {
        // With a current Unity activity, the result goes to Unity as a message rather than as an
        // upload.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageImportActivity activity = start(0, null);

        // The prompt asks first; its button requests camera and storage.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Camera plus the two storage permissions, the same three that the third test grants to
        // skip the prompt.
        assertEquals(3, request.requestedPermissions.length);
        answerPermissions(activity, request, PackageManager.PERMISSION_GRANTED);

        // The camera writes its photo to the file behind the provider's URI.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra("output");
        assertEquals("content://com.obterex.sdk_importer_provider/external/temp.jpg", output.toString());
        // The camera result carries no data, so the activity can only find the photo through the
        // file it named in output.
        write(temp, image(300, 200));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

        // The crop asks for the size Unity gave and hands the cropped bitmap back as "data".
        Intent crop = crop(activity, output);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", image(64, 48)));

        // The crop's 64×48 bitmap has replaced the 300×200 photo in temp.jpg.
        assertJpeg(64, 48);
        // The game object and method come from the gameobject and function extras; the argument is
        // the path of temp.jpg.
        assertArrayEquals(new String[]{"Avatar", "OnImage", temp.getPath()}, UnityPlayer.sentMessages.get(0));
        assertTrue(activity.isFinishing());
    }

    /**
     * Type 1 picks from the gallery with the permissions already granted; with no Unity activity
     * the cropped image is posted to the url and the activity finishes.
     */
    @Test
    public void pickedImageIsUploadedWithoutUnity() throws Exception {
        // The config path is resolved against the test's working directory.
        StandInServer server = StandInServer.start(new File("../src/main/assets/fpx_config.json"));
        try {
            // Camera is not granted, yet with both storage permissions in place type 1 shows no
            // prompt.
            shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ImageImportActivity activity = start(1, server.baseUrl() + "/upload");
            assertNull(ShadowDialog.getLatestDialog());
            Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, gallery.getAction());
            File picked = new File(EXTERNAL, "picked.jpg");
            write(picked, image(120, 90));
            shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

            // The picked image was copied to temp.jpg, which the crop gets.
            Intent crop = crop(activity, Uri.parse("content://com.obterex.sdk_importer_provider/external/temp.jpg"));
            assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(temp.toPath()));
            shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", image(64, 48)));

            assertJpeg(64, 48);
            // Finishing follows the upload rather than the crop result, so the test polls for at
            // most 50 × 100 ms = 5 s before asserting.
            for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
                Thread.sleep(100);
            }
            assertTrue(activity.isFinishing());
            // The server stored the upload under the token extra tk-1; those bytes must equal the
            // JPEG in temp.jpg.
            assertArrayEquals(Files.readAllBytes(temp.toPath()), UploadRoutes.icon("tk-1"));
            assertTrue(UnityPlayer.sentMessages.isEmpty());
        } finally {
            server.stop();
        }
    }

    /**
     * Other types finish at once; a refused permission, a cancelled camera or a photo no app can
     * crop sends Unity an empty path and finishes.
     */
    @Test
    public void otherTypeDenialAndCancelEndWithoutImage() throws Exception {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With every permission granted, type 2 neither prompts nor starts an activity.
        ImageImportActivity other = start(2, null);
        assertTrue(other.isFinishing());
        assertNull(shadowOf(other).getNextStartedActivity());

        // Permissions are granted, so the camera starts at once and the cancel is its only answer.
        ImageImportActivity cancelled = start(0, null);
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());

        shadowOf(app).denyPermissions(android.Manifest.permission.CAMERA);
        // Camera is refused again, so the prompt reappears before the request.
        ImageImportActivity denied = start(0, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        answerPermissions(denied, shadowOf(denied).getLastRequestedPermission(), PackageManager.PERMISSION_DENIED);
        // The toast shows the language_permission_failed extra.
        assertEquals("permission refused", ShadowToast.getTextOfLatestToast());
        assertTrue(denied.isFinishing());

        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        ImageImportActivity noCrop = start(0, null);
        Intent camera = shadowOf(noCrop).getNextStartedActivityForResult().intent;
        // Robolectric now checks that started intents resolve; no app handles the crop action, so
        // starting the crop fails.
        shadowOf(app).checkActivities(true);
        shadowOf(noCrop).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(noCrop.isFinishing());

        // The cancel, the denial and the failed crop each sent one empty path, and type 2 sent
        // nothing, which gives three.
        assertEquals(3, UnityPlayer.sentMessages.size());
        for (String[] message : UnityPlayer.sentMessages) {
            assertArrayEquals(new String[]{"Avatar", "OnImage", ""}, message);
        }
    }

    /**
     * Starts the activity with the extras Unity passes.
     */
    private ImageImportActivity start(int type, String url) {
        Intent intent = new Intent(app, ImageImportActivity.class)
                .putExtra("type", type).putExtra("width", 64).putExtra("height", 48)
                .putExtra("gameobject", "Avatar").putExtra("function", "OnImage")
                .putExtra("url", url).putExtra("token", "tk-1")
                .putExtra("language_permission_desc", "camera and storage please")
                .putExtra("language_permission_failed", "permission refused")
                .putExtra("language_confirm", "OK");
        // setup runs create, start, resume and visible; idling afterwards runs whatever the
        // activity posted to the main looper.
        ImageImportActivity activity = Robolectric.buildActivity(ImageImportActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Android's answer to the permission request: the result for every permission asked.
     */
    private void answerPermissions(Activity activity, ShadowActivity.PermissionsRequest request, int result) {
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        // Granting in the shadow app keeps later permission checks in step with the results passed
        // in; a denial leaves the grants as they were.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        // The request code is passed back so that the activity matches the answer to its own
        // request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The crop request, checked for the output size and the image it crops.
     */
    private static Intent crop(Activity activity, Uri image) {
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(64, crop.getIntExtra("outputX", 0));
        assertEquals(48, crop.getIntExtra("outputY", 0));
        // The crop must read temp.jpg through the provider URI, both for the camera photo and for
        // a copied gallery pick.
        assertEquals(image, crop.getData());
        return crop;
    }

    private static void write(File file, Bitmap image) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality-90 JPEG, so every file the test writes is a real image the activity can
            // read.
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static Bitmap image(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Every pixel gets the same colour, so no check depends on image content.
        bitmap.eraseColor(0xFF3366CC);
        return bitmap;
    }

    /**
     * temp.jpg holds a JPEG of this size.
     */
    private void assertJpeg(int width, int height) throws Exception {
        byte[] bytes = Files.readAllBytes(temp.toPath());
        // FF D8 is the JPEG start-of-image marker, so the crop bitmap was saved as JPEG and not in
        // another format.
        assertEquals(0xFF, bytes[0] & 0xFF);
        assertEquals(0xD8, bytes[1] & 0xFF);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, which gives the dimensions without decoding the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(temp.getPath(), options);
        assertEquals(width, options.outWidth);
        assertEquals(height, options.outHeight);
    }
}
