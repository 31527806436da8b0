package com.milavia.sdk.base.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.core.os.ConfigurationCompat;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

/**
 * Device and app facts read from the Android APIs with the application context, plus the
 * persisted player and device UUIDs.
 */
public class DeviceUtils {
    private static final String KEY_PLAYER_UUID = "fun_player_uuid";
    private static final String KEY_DEVICE_UUID = "fun_device_uuid";
    private static final String UNKNOWN = "unknown";

    private static DeviceInfo sDeviceInfo;

    private static Context ctx() {
        return FunSdk.getAppContext();
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(ctx().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getPackageName(Context context) {
        return (context != null ? context : ctx()).getPackageName();
    }

    /**
     * A random UUID kept until {@link #refreshPlayerUUID()} replaces it.
     */
    public static synchronized String getPlayerUUID() {
        String uuid = FunSPref.getStr(ctx(), KEY_PLAYER_UUID);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            FunSPref.putStr(ctx(), KEY_PLAYER_UUID, uuid);
        }
        return uuid;
    }

    public static synchronized void refreshPlayerUUID() {
        FunSPref.putStr(ctx(), KEY_PLAYER_UUID, UUID.randomUUID().toString());
    }

    /**
     * A stable device tag, made once from the android id (random when there is none) and kept.
     */
    public static synchronized String getDeviceUUID() {
        String uuid = FunSPref.getStr(ctx(), KEY_DEVICE_UUID);
        if (TextUtils.isEmpty(uuid)) {
            String androidId = getAndroidId();
            uuid = TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString()
                    : UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
            FunSPref.putStr(ctx(), KEY_DEVICE_UUID, uuid);
        }
        return uuid;
    }

    /**
     * Fixed facts are read once; the network type and local IP are read again on every call.
     */
    public static synchronized DeviceInfo getDeviceInfo() {
        if (sDeviceInfo == null) {
            DeviceInfo info = new DeviceInfo();
            info.androidId = getAndroidId();
            info.deviceId = info.androidId;
            info.os = "Android " + getOsVersion();
            info.deviceType = getDeviceType();
            info.deviceLang = getDeviceLang();
            info.deviceModelCode = Build.DEVICE;
            info.cpuMaxFreqKHz = readCpuMaxFreqKHz();
            info.cpuType = Build.HARDWARE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && Build.VERSION.MEDIA_PERFORMANCE_CLASS > 0) {
                info.deviceLevel = String.valueOf(Build.VERSION.MEDIA_PERFORMANCE_CLASS);
            }
            int glEs = ((ActivityManager) ctx().getSystemService(Context.ACTIVITY_SERVICE))
                    .getDeviceConfigurationInfo().reqGlEsVersion;
            info.graphicsAPI = glEs > 0 ? "OpenGL ES " + (glEs >> 16) + "." + (glEs & 0xffff) : null;
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            info.romGB = String.valueOf(statFs.getTotalBytes() / 1024L / 1024L / 1024L);
            info.isRoot = isRooted();
            sDeviceInfo = info;
        }
        sDeviceInfo.networkInfo = readNetworkType();
        sDeviceInfo.clientIP = readLocalIPv4();
        return sDeviceInfo;
    }

    public static String getDeviceType() {
        return Build.MODEL;
    }

    /**
     * The system's language, not the SDK's, e.g. "en".
     */
    public static String getDeviceLang() {
        return ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getLanguage();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * First install time in epoch milliseconds, 0 when unknown.
     */
    public static long getAppInstallTs() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.firstInstallTime;
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null ? null : info.versionName;
    }

    /**
     * Battery level in percent, null when unknown.
     */
    public static String getBatteryInfo() {
        Intent battery = ctx().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return null;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return level < 0 || scale <= 0 ? null : String.valueOf(level * 100 / scale);
    }

    /**
     * This process's average CPU use since it started, in percent of all cores, e.g. "12.5";
     * null before Android 7.
     */
    public static String getCpuRate() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return null;
        }
        long wallMs = SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime();
        if (wallMs <= 0) {
            return null;
        }
        double rate = 100.0 * Process.getElapsedCpuTime() / wallMs / Runtime.getRuntime().availableProcessors();
        return String.format(Locale.US, "%.1f", rate);
    }

    /**
     * Available system memory in bytes.
     */
    public static long getAvailableMemory(Context context) {
        return memoryInfo(context != null ? context : ctx()).availMem;
    }

    /**
     * Total system memory in bytes.
     */
    public static long getTotalMemory() {
        return memoryInfo(ctx()).totalMem;
    }

    /**
     * Screen diagonal in inches, e.g. "6.1", or "unknown".
     */
    public static String getDisplaySize() {
        DisplayMetrics dm = realMetrics();
        if (dm == null || dm.xdpi <= 0 || dm.ydpi <= 0) {
            return UNKNOWN;
        }
        double w = dm.widthPixels / dm.xdpi;
        double h = dm.heightPixels / dm.ydpi;
        return String.format(Locale.US, "%.1f", Math.sqrt(w * w + h * h));
    }

    /**
     * Full screen size in pixels, e.g. "1080x2400", or "unknown".
     */
    public static String getResolution() {
        DisplayMetrics dm = realMetrics();
        if (dm == null || dm.widthPixels <= 0 || dm.heightPixels <= 0) {
            return UNKNOWN;
        }
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static boolean isDeviceEmulate() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk");
    }

    private static PackageInfo packageInfo() {
        try {
            return ctx().getPackageManager().getPackageInfo(ctx().getPackageName(), 0);
        } catch (Exception e) {
            FunLog.e("[DeviceUtils|packageInfo] failed", e);
            return null;
        }
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    private static DisplayMetrics realMetrics() {
        WindowManager wm = (WindowManager) ctx().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return null;
        }
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

    /**
     * The highest cpuinfo_max_freq of all cores, null when none is readable.
     */
    private static String readCpuMaxFreqKHz() {
        long max = 0;
        for (int i = 0; i < Runtime.getRuntime().availableProcessors(); i++) {
            String path = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
            try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
                max = Math.max(max, Long.parseLong(reader.readLine().trim()));
            } catch (Exception ignored) {
                // Core offline or file not readable.
            }
        }
        return max > 0 ? String.valueOf(max) : null;
    }

    private static boolean isRooted() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su",
                "/system/app/Superuser.apk"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    private static String readNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
    }

    private static String readLocalIPv4() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            FunLog.w("[DeviceUtils|readLocalIPv4] failed", e);
        }
        return null;
    }
}
