package com.obterex.sdk.img_loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Loads an image into a view, from the app's assets ("android_asset://dir/file", at once) or from
 * an http(s) URL (on a worker thread). Built as ImgLoader.load(uri)...into(view).
 */
public class ImgLoader {

    private static final String ASSET_PREFIX = "android_asset://";

    /**
     * The result of download: the file on success, else a null file and the error.
     */
    public interface DownloadCallback {
        void onResult(File file, Throwable error);
    }

    private final String mUri;
    private boolean mAsDrawable;
    private boolean mAutoMirrored;
    private int mWidth;
    private int mHeight;

    private ImgLoader(String uri) {
        mUri = uri;
    }

    public static ImgLoader load(String uri) {
        return new ImgLoader(uri);
    }

    /**
     * Sets the image as the view's background instead of an ImageView's image.
     */
    public ImgLoader asDrawable() {
        mAsDrawable = true;
        return this;
    }

    /**
     * Flips the image in right-to-left layouts.
     */
    public ImgLoader autoMirrored() {
        mAutoMirrored = true;
        return this;
    }

    /**
     * Scales the image to size x size pixels.
     */
    public ImgLoader size(int size) {
        return size(size, size);
    }

    /**
     * Scales the image to width x height pixels.
     */
    public ImgLoader size(int width, int height) {
        mWidth = width;
        mHeight = height;
        return this;
    }

    public void into(View view) {
        if (mUri == null || mUri.isEmpty()) {
            FunLog.w("[ImgLoader|into] empty uri");
            return;
        }
        if (mUri.startsWith(ASSET_PREFIX)) {
            try (InputStream in = view.getContext().getAssets().open(mUri.substring(ASSET_PREFIX.length()))) {
                show(view, BitmapFactory.decodeStream(in));
            } catch (Exception e) {
                FunLog.w("[ImgLoader|into] load {0} failed", mUri, e);
            }
            return;
        }
        ThreadUtil.exec(() -> {
            try (InputStream in = new URL(mUri).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                ThreadUtil.runOnUI(() -> show(view, bitmap));
            } catch (Exception e) {
                FunLog.w("[ImgLoader|into] load {0} failed", mUri, e);
            }
        });
    }

    private void show(View view, Bitmap bitmap) {
        if (bitmap == null) {
            FunLog.w("[ImgLoader|show] {0} is not an image", mUri);
            return;
        }
        if (mWidth > 0 && mHeight > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, mWidth, mHeight, true);
        }
        BitmapDrawable drawable = new BitmapDrawable(view.getResources(), bitmap);
        drawable.setAutoMirrored(mAutoMirrored);
        if (!mAsDrawable && view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    /**
     * Saves the content at url into dest on a worker thread, then calls back on that thread.
     */
    public static void download(String url, File dest, DownloadCallback callback) {
        ThreadUtil.exec(() -> {
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(dest)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                FunLog.w("[ImgLoader|download] {0} failed", url, e);
                callback.onResult(null, e);
                return;
            }
            callback.onResult(dest, null);
        });
    }
}
