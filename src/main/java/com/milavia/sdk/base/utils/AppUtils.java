package com.milavia.sdk.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;

import java.security.MessageDigest;

/**
 * The host app's icon, package name and signing-certificate fingerprints.
 */
public class AppUtils {

    public static Drawable getIcon(Context context) {
        return context.getApplicationInfo().loadIcon(context.getPackageManager());
    }

    /**
     * The app icon as a bitmap, or null when the icon is not a bitmap (e.g. an adaptive icon).
     */
    public static Bitmap getIconBitMap(Context context) {
        Drawable icon = getIcon(context);
        return icon instanceof BitmapDrawable ? ((BitmapDrawable) icon).getBitmap() : null;
    }

    public static String getPackageName(Context context) {
        return (context != null ? context : FunSdk.getAppContext()).getPackageName();
    }

    /**
     * Logs the SHA-1 of each signing certificate as colon-separated hex (for Google sign-in).
     */
    public static void printSHA1(Context context) {
        for (byte[] sha1 : signatureSha1(context)) {
            StringBuilder hex = new StringBuilder();
            for (byte b : sha1) {
                hex.append(hex.length() == 0 ? "" : ":").append(String.format("%02X", b));
            }
            FunLog.d("[AppUtils|printSHA1] {0}", hex.toString());
        }
    }

    /**
     * Logs the Base64 SHA-1 of each signing certificate (the Facebook key hash).
     */
    public static void printKeyHash(Context context) {
        for (byte[] sha1 : signatureSha1(context)) {
            FunLog.d("[AppUtils|printKeyHash] {0}", Base64.encodeToString(sha1, Base64.NO_WRAP));
        }
    }

    private static byte[][] signatureSha1(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            byte[][] result = new byte[signatures.length][];
            for (int i = 0; i < signatures.length; i++) {
                result[i] = MessageDigest.getInstance("SHA-1").digest(signatures[i].toByteArray());
            }
            return result;
        } catch (Exception e) {
            FunLog.e("[AppUtils|signatureSha1] failed", e);
            return new byte[0][];
        }
    }
}
