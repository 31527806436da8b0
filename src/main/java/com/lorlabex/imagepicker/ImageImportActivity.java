/*
 * Runs a one-shot image import for a Unity game. It reads the job from the launching Intent and
 * asks for storage permissions, plus the camera for capture. It then chains a camera capture or
 * gallery pick into a system crop, and saves the result as a JPEG at one shared temporary path.
 * Each step comes back through onActivityResult, told apart by its request code. Every outcome
 * ends in notifyImageImportResult, which reports once and closes the activity: to a Unity object
 * through UnitySendMessage when a Unity activity is live, otherwise by posting the JPEG as
 * multipart form data to the given URL on a background thread.
 */
package com.lorlabex.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ImageImportActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * These request codes tell the three results apart in onActivityResult, so they must differ
     * from one another.
     */
    protected int REQUEST_CODE_IMAGE_CAPTURE = 2000;
    protected int REQUEST_CODE_IMAGE_PICK = 2001;
    protected int REQUEST_CODE_IMAGE_CROP = 2002;
    private static final int REQUEST_PERMISSION_CODE = 1;
    /**
     * Capture needs the camera on top of the storage pair; requestPermissions uses this list for
     * every work type except 1.
     */
    private static String[] ALL_PERMISSIONS_FOR_CAPTURE_IMAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    private static String[] ALL_PERMISSIONS_FOR_PICK_IMAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    protected String LOG_SCHEME = "TestCamera";
    /**
     * 0 captures a photo and 1 picks from the gallery; any other value makes startWork finish
     * without importing.
     */
    protected int m_workType = 0;
    protected String m_callbackGameObjectName;
    protected String m_callbackFunctionName;
    protected String m_url;
    protected String m_token;
    protected int m_outputImageWidth = 256;
    protected int m_outputImageHeight = 256;
    protected String m_languagePermissionDesc;
    protected String m_languagePermissionFailed;
    protected String m_languageConfirm;

    /**
     * Set by the first notifyImageImportResult call so that later calls do nothing; onCreate
     * clears it on a fresh start.
     */
    protected boolean m_requestProcessed = false;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved state marks the instance, so onCreate can tell a recreation from a first launch
        // and avoid starting the flow twice; the pending result still arrives through
        // onActivityResult.
        outState.putBoolean("low_memory_killed", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 从Intent获取参数
        Intent intent = getIntent();
        m_workType = intent.getIntExtra("type", 0);
        // When the launcher omits the size, 128 is used, not the 256 the field starts with.
        m_outputImageWidth = intent.getIntExtra("width", 128);
        m_outputImageHeight = intent.getIntExtra("height", 128);
        m_callbackGameObjectName = intent.getStringExtra("gameobject");
        m_callbackFunctionName = intent.getStringExtra("function");
        m_url = intent.getStringExtra("url");
        m_token = intent.getStringExtra("token");
        m_languagePermissionDesc = intent.getStringExtra("language_permission_desc");
        m_languagePermissionFailed = intent.getStringExtra("language_permission_failed");
        m_languageConfirm = intent.getStringExtra("language_confirm");

        Log.d(LOG_SCHEME, m_url == null ? "null url" : m_url);

        // On a recreated instance the earlier request is still outstanding, so nothing new is
        // started here.
        if (null != savedInstanceState && savedInstanceState.getBoolean("low_memory_killed")) {
            Log.d(LOG_SCHEME, "recreate after low memory killed");
        } else {
            Log.d(LOG_SCHEME, "onCreate");
            m_requestProcessed = false;

            // 请求权限
            if (requestPermissions()) {
                startWork();
            }
        }

        // A minimal placeholder view that sits behind the camera, picker and crop screens while
        // the flow runs.
        RelativeLayout layout = new RelativeLayout(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView hintTextView = new TextView(this);
        hintTextView.setText("Uploading...");
        hintTextView.setTextSize(10.0f);
        hintTextView.setGravity(Gravity.CENTER);
        layout.addView(hintTextView);
        addContentView(layout, layoutParams);
        setContentView(layout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;

        // Back is consumed so it does not close the activity mid-flow; every other key returns
        // false.
        if (KeyEvent.KEYCODE_BACK == keyCode) { // 屏蔽返回键
            ret = true;
        }

        return ret;
    }

    public boolean requestPermissions() {
        Log.d(LOG_SCHEME, "requestPermissions");
        String[] permissions = ALL_PERMISSIONS_FOR_CAPTURE_IMAGE;
        if (m_workType == 1 /* pick image */) {
            permissions = ALL_PERMISSIONS_FOR_PICK_IMAGE;
        }

        // Counts the permissions not yet granted; a single missing one is enough to request the
        // whole list again.
        int count = 0;
        for (int i = 0; i < permissions.length; i++) {
            if (ActivityCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                count++;
            }
        }
        if (count != 0) {
            final String[] allNeedPermissions = permissions;
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(ImageImportActivity.this, allNeedPermissions, REQUEST_PERMISSION_CODE);
                }
            };
            // The dialog cannot be dismissed, so its confirm button is the only way forward, and
            // it fires the system request with REQUEST_PERMISSION_CODE.
            AlertDialog.Builder builder = new AlertDialog.Builder(ImageImportActivity.this).setMessage(m_languagePermissionDesc)
               .setPositiveButton(m_languageConfirm, listener)
               .setCancelable(false);
            builder.create().show();

            Log.d(LOG_SCHEME, "requestPermissions return false");
            return false;
        } else /* has granted */ {
            Log.d(LOG_SCHEME, "requestPermissions return true");
            return true;
        }
    }

    public void startWork() {
        Log.d(LOG_SCHEME, "startWork");
        switch (m_workType) {
            case 0: {
                Log.d(LOG_SCHEME, "requestCaptureImage");
                requestCaptureImage(m_outputImageWidth, m_outputImageHeight);
                break;
            }
            case 1: {
                Log.d(LOG_SCHEME, "requestPickImage");
                requestPickImage(m_outputImageWidth, m_outputImageHeight);
                break;
            }
            // Unknown type: there is nothing to import, so the activity closes without any
            // notification.
            default: {
                finish();
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Work starts only if every returned entry is granted; if the arrays come back empty, the
        // loop never runs and granted stays true.
        boolean granted = true;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                Log.d(LOG_SCHEME, permissions[i] + "is not granted");
                granted = false;
            } else {
                Log.d(LOG_SCHEME, permissions[i] + "is granted");
            }
        }
        if (granted == true) {
            //开始拍照或选图
            startWork();
        } else {
            // On a denial, shows the localized failure text and reports failure with an empty
            // path.
            Toast.makeText(ImageImportActivity.this, m_languagePermissionFailed, Toast.LENGTH_LONG).show();
            notifyImageImportResult(false, "");
        }
    }

    public void requestCaptureImage(final int width, final int height) {
        // Posts to the UI thread so the Intent is always launched from there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _requestCaptureImage(width, height);
            }
        });
    }

    public void requestPickImage(final int width, final int height) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _requestPickImage(width, height);
            }
        });
    }

    protected String getTempOutputFilePath() {
        // One fixed file serves as the camera output, the copy of the picked image, the crop
        // target and the final JPEG, so each step overwrites the one before.
        return Environment.getExternalStorageDirectory() + "/temp.jpg";
    }

    protected Uri getTempOutputUri() {
        Log.d(LOG_SCHEME, "getTempOutputUri");
        File file = new File(getTempOutputFilePath());
        // Created up front so FileProvider and the camera app have an existing file to address; a
        // failure here is only logged.
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            Log.e(LOG_SCHEME, e.getMessage());
        }

        // The authority must match a FileProvider declared for this package under the same name,
        // or getUriForFile throws.
        return FileProvider.getUriForFile(this, getPackageName() + "_importer_provider", file);
    }

    protected void _requestCaptureImage(int width, int height) {
        m_outputImageWidth = width;
        m_outputImageHeight = height;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = getTempOutputUri();
            grantUriPermission(getPackageName(), uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getTempOutputFilePath())));
        }

        // Lets the camera app write into the URI passed as its output.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CODE_IMAGE_CAPTURE);
    }

    protected void _requestPickImage(int width, int height) {
        m_outputImageWidth = width;
        m_outputImageHeight = height;

        // Removes any image left from an earlier run before the gallery opens.
        File temp = new File(getTempOutputFilePath());
        if (temp.exists()) {
            temp.delete();
        }

        Intent intent =
            new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Asks the picker to offer only images already on the device.
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(intent, REQUEST_CODE_IMAGE_PICK);
    }

    protected void requestCropImage(Uri uri) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            // The aspect ratio equals the output size, so 256x256 asks for a square crop and
            // 256x128 for a 2:1 one.
            intent.putExtra("aspectX", m_outputImageWidth);
            intent.putExtra("aspectY", m_outputImageHeight);
            intent.putExtra("outputX", m_outputImageWidth);
            intent.putExtra("outputY", m_outputImageHeight);
            // return-data asks for the cropped bitmap in the result extras, and output names the
            // same temp URI, which onActivityResult decodes when the extras hold nothing.
            intent.putExtra("return-data", true);
            intent.putExtra("output", uri);

            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CODE_IMAGE_CROP);
        } catch (ActivityNotFoundException e) {
            Log.e(LOG_SCHEME, e.getMessage());
            Toast toast = Toast.makeText(this, "crop image not supported", Toast.LENGTH_SHORT);
            toast.show();
            notifyImageImportResult(false, "");
        }
    }

    protected boolean saveBitmapToFile(Bitmap bitmap, String filePath) {
        try {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }

            file.createNewFile();

            try (FileOutputStream fos = new FileOutputStream(filePath)) {
                // Writes at JPEG quality 100, and try-with-resources closes the stream. A null
                // bitmap makes compress throw, which lands in the catch and returns false.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                fos.flush();
            }
            return true;
        } catch (Exception e) {
            Log.e(LOG_SCHEME, String.format("saveBitmapToFile failed : %s", filePath));
            return false;
        }
    }

    protected Bitmap loadBitmapByUri(Uri uri) {
        Bitmap bitmap = null;

        try {
            // Decodes the image behind the URI and also writes it to the temp path; any failure
            // leaves the result null.
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            saveBitmapToFile(bitmap, getTempOutputFilePath());
        } catch (Exception e) {
            Log.e(LOG_SCHEME, "ERROR");
        }

        return bitmap;
    }

    protected boolean copyUriToFile(Uri uri, String filePath) {
        try {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }

            try (InputStream is = getContentResolver().openInputStream(uri);
                 FileOutputStream fos = new FileOutputStream(filePath)) {
                // Copies raw bytes in 1024-byte chunks until read returns -1, so the temp file
                // keeps the picked image's own format.
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                while (true) {
                    if ((byteCount = is.read(buffer)) == -1) break;
                    fos.write(buffer, 0, byteCount);
                }

                fos.flush();
            }
            return true;
        } catch (Exception e) {
            Log.e(LOG_SCHEME, "ERROR");
            return false;
        }
    }

    protected void notifyImageImportResult(boolean isSucc, final String tempFilePath) {
        // Only the first report counts; a second success or failure path returns at once.
        if(m_requestProcessed) return;
        boolean doFinish = true;
        Log.e(LOG_SCHEME, (UnityPlayer.currentActivity == null ? "current activity is null" : "current activity is not null"));
        // With Unity running, the path goes to the named object and method (empty on failure), and
        // the activity finishes below.
        if(UnityPlayer.currentActivity != null) {
            try {
                UnityPlayer.UnitySendMessage(m_callbackGameObjectName, m_callbackFunctionName, tempFilePath);
            } catch (Exception e) {
                Log.e(LOG_SCHEME, "UnityPlayer.UnitySendMessage Error :" + e.getMessage());
            }
        }
        else if(isSucc) {
            // no Unity activity: upload the image directly, the thread finishes the activity
            doFinish = false;
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The upload is made of the text fields token, class and method, plus the
                        // file bytes as the part named icon.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("token", m_token);
                        params.put("class", "Callback");
                        params.put("method", "uploadIcon");
                        File iconFile = new File(tempFilePath);
                        FileInputStream fi = new FileInputStream(iconFile);
                        // The whole JPEG is read into one array sized by available().
                        byte[] fileData = new byte[fi.available()];
                        fi.read(fileData, 0, fi.available());
                        fi.close();

                        HashMap<String, byte[]> data = new HashMap<>();
                        data.put("icon", fileData);

                        doHttpPost(m_url, params, data);
                    } catch (Exception e) {
                        Log.d(LOG_SCHEME, e.getMessage());
                    } finally {
                        // finish runs after the request returns, whether or not the upload worked.
                        finish();
                    }
                }
            });
            t.start();
        }
        // Without Unity and on failure, nothing is sent and the activity simply closes.
        if(doFinish) {
            finish();
        }
        m_requestProcessed = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, such as the user backing out of the camera, picker or crop,
        // reports failure.
        if (resultCode == RESULT_OK) {
            try {
                Bitmap bitmap = null;
                // Capture wrote into the temp file, so the crop works on that same URI.
                if (requestCode == REQUEST_CODE_IMAGE_CAPTURE) {
                    Uri uri = getTempOutputUri();
                    Log.d(LOG_SCHEME, "REQUEST_CODE_IMAGE_CAPTURE RESULT_OK");
                    requestCropImage(uri);
                }

                if (requestCode == REQUEST_CODE_IMAGE_PICK) {
                    // The picked content is copied into the temp file first, so the crop gets the
                    // FileProvider URI of the temp file rather than the gallery URI.
                    if (!copyUriToFile(data.getData(), getTempOutputFilePath())) {
                        notifyImageImportResult(false, "");
                        return;
                    }
                    Log.d(LOG_SCHEME, "REQUEST_CODE_PICK_PHOTO RESULT_OK");
                    Uri uri = getTempOutputUri();
                    requestCropImage(uri);
                }

                if (requestCode == REQUEST_CODE_IMAGE_CROP) {
                    try {
                        // Prefers the bitmap in the data extra; a missing extra or a failed cast
                        // is ignored, and the temp file is decoded instead.
                        Bundle extras = data.getExtras();
                        bitmap = (Bitmap) extras.get("data");
                    } catch (Exception e) {
                    }

                    if(bitmap == null) {
                        try {
                            bitmap = loadBitmapByUri(getTempOutputUri());
                        }
                        catch (Exception e) {
                        }
                    }

                    // Re-encodes whatever bitmap was found as the final JPEG; a null bitmap ends
                    // in failure.
                    if (saveBitmapToFile(bitmap, getTempOutputFilePath())) {
                        notifyImageImportResult(true, getTempOutputFilePath());
                    } else {
                        notifyImageImportResult(false, "");
                    }
                }
            } catch (Exception e) {
                Log.e(LOG_SCHEME, e.getMessage());
                notifyImageImportResult(false, "");
            }
        } else {
            notifyImageImportResult(false, "");
        }
    }

    protected void doHttpPost(String urlPath, HashMap<String, String> params, HashMap<String, byte[]> binaryParams){
        // A fixed boundary string: each part starts with --boundary, and the body ends with
        // --boundary--.
        String boundary = "boundary";
        String end = "\r\n";
        String hyphens = "--";

        HttpURLConnection conn = null;
        try{
            URL url = new URL(urlPath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.addRequestProperty("Content-Type", "multipart/form-data; boundary=\""+boundary+"\"");

            OutputStream out = conn.getOutputStream();
            StringBuffer sb = new StringBuffer();
            Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
            Map.Entry<String, String> entry;
            while(it.hasNext()) {
                entry = it.next();
                // Each text field becomes its own part: a boundary line, then Content-Type and
                // Content-disposition headers, then a blank line, then the value.
                sb.append(hyphens)
                  .append(boundary)
                  .append(end)
                  .append("Content-Type: text/plain; charset=\"utf-8\"\r\n")
                  .append("Content-disposition: form-data; ")
                  .append("name=\"").append(entry.getKey()).append("\"").append(end)
                  .append(end)
                  .append(entry.getValue()).append(end);
            }

            // getBytes uses the platform default charset for the text parts.
            out.write(sb.toString().getBytes());

            Iterator<Map.Entry<String, byte[]>> itb = binaryParams.entrySet().iterator();
            Map.Entry<String, byte[]> entryBinary;
            while(itb.hasNext()) {
                sb.delete(0, sb.length());
                entryBinary = itb.next();

                sb.append(hyphens);
                sb.append(boundary);
                sb.append(end);
                sb.append("Content-Type: application/octet-stream");
                sb.append(end);
                sb.append("Content-disposition: form-data; ");
                sb.append("name=\"").append(entryBinary.getKey()).append("\"");
                // The file name is the key plus .dat, so the icon part is sent as icon.dat.
                sb.append("; ").append("filename=\"").append(entryBinary.getKey()).append(".dat").append("\"");
                sb.append(end);
                sb.append(end);
                out.write(sb.toString().getBytes());
                // The raw bytes follow the headers directly, with a CRLF before the next boundary.
                out.write(entryBinary.getValue());
                out.write(end.getBytes());
            }

            sb.delete(0, sb.length());
            sb.append(hyphens).append(boundary).append(hyphens).append(end);
            out.write(sb.toString().getBytes());

            out.flush();
            out.close();

            // Waits for the server's reply, and logs only its reason phrase, not the numeric
            // status code.
            String message = conn.getResponseMessage();
            Log.d(LOG_SCHEME, "response code: " + message);
        }catch(Exception e){
            // Errors are only logged and the caller gets no result, so the upload thread finishes
            // the activity either way.
            Log.d(LOG_SCHEME, e.getMessage() == null ? "unkonw error" : e.getMessage());
        }finally{
            try {
                if (conn != null) {
                    conn.disconnect();
                }
            }catch(Exception e){
                Log.d(LOG_SCHEME, e.getMessage() == null ? "unkonw error" : e.getMessage());
            }
        }
    }
}
