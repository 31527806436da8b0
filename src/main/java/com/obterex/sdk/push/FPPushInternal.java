/*
 * Does the Android work behind the push API: schedules local notifications as exact alarms that
 * fire a broadcast to FPPushReceiver, cancels them, opens the notification settings screen, and
 * builds and posts the visible notification once the receiver asks for it. Repeating notifications
 * are not scheduled locally but handed to PushServerAPI. The ids of sent notifications are kept in
 * the static notificationIds list, persisted through FPPushHelper, so cancelAllNotifications can
 * find their alarms later. The settings listener waits in a static field until FPPushLifecycle
 * sees the activity result with REQUEST_CODE_NOTIFICATION_PERMISSION.
 */
package com.obterex.sdk.push;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.img_loader.ImgLoader;
import com.obterex.sdk.push.listener.NotificationPermissionListener;
import com.obterex.sdk.push.utils.FPPushHelper;
import com.obterex.sdk.push.utils.PushServerAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

final class FPPushInternal {
    //    extra 参数常量
    static final String KEY_NOTIFICATION_DATA = "notification_data";
    //    FPPushReceiver
    static final String FP_NOTIFICATION_RECEIVER = "com.obterex.sdk.push.FPPushReceiver";
    //    FPPushReceiver ACTION
    static final String LOCAL_NOTIFICATION_ACTION = "com.obterex.local.push.action";
    /**
     * FPPushLifecycle.onActivityResult matches this request code to know the settings screen has
     * returned.
     */
    static final int REQUEST_CODE_NOTIFICATION_PERMISSION = 10001;
    /**
     * Set by openNotificationSetting and read once the settings screen returns; a later call
     * replaces the earlier listener.
     */
    static NotificationPermissionListener mNotificationPermissionListener;
    /**
     * Ids of local notifications sent so far, whose alarms cancelAllNotifications cancels. It is
     * saved on every send and every pause, and FPPushLifecycle replaces it from storage on every
     * resume.
     */
    static ArrayList<Integer> notificationIds = new ArrayList<>();

    /**
     * Each notification field travels as an extra on an explicit broadcast to FPPushReceiver,
     * which reads them back by these same keys when the alarm fires.
     */
    public static void sendLocalNotification(Context context, FPNotification notification) {
        Intent intent = new Intent(LOCAL_NOTIFICATION_ACTION);
        intent.putExtra("package", context.getApplicationInfo().packageName);
        intent.putExtra("id", notification.id);
        intent.putExtra("title", notification.title);
        intent.putExtra("sub_title", notification.subTitle);
        intent.putExtra("message", notification.message);
        intent.putExtra("data", notification.data);
        intent.putExtra("imageUrl", notification.imageUrl);
        intent.putExtra("repeat", notification.repeat);
        intent.putExtra("delaySeconds", notification.delaySeconds);
        intent.putExtra("intervalSeconds", notification.intervalSeconds);
        intent.setComponent(new ComponentName(context.getApplicationInfo().packageName, FP_NOTIFICATION_RECEIVER));

        try {
            // A name with exactly one dot loses its extension, so coin.mp3 becomes coin, because
            // createNotification looks the sound up as a raw resource by its bare name. Names with
            // no dot or several dots pass unchanged. A null soundName throws here, is caught, and
            // leaves the extra unset, so the default sound is used.
            String[] soundName = notification.soundName.split("\\.");
            if (soundName.length == 2) {
                intent.putExtra("soundName", notification.soundName.split("\\.")[0]);
            } else {
                intent.putExtra("soundName", notification.soundName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The trigger time is now plus the delay: delaySeconds 30 fires 30 seconds from now. Zero
        // or a negative delay keeps the current time, so the alarm fires at once.
        Calendar calendar = Calendar.getInstance();
        if (notification.delaySeconds > 0) {
            calendar.add(Calendar.SECOND, notification.delaySeconds);
        }

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent;
        // The id is recorded and persisted before the alarm is set, so cancelAllNotifications can
        // reach it even if the process dies before the next pause.
        notificationIds.add(notification.id);
        FPPushHelper.saveList(context, notificationIds);
        // The request code is the notification id. Sending again with an id that is still pending
        // finds the same PendingIntent, FLAG_UPDATE_CURRENT swaps in the new extras, and the alarm
        // set below replaces the earlier one. Android 12 and later require a mutability flag, so
        // FLAG_IMMUTABLE is added there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context, notification.id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, notification.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        if (alarmManager == null) {
            return;
        }
        // Repeating notifications get no local alarm; the push server is asked to deliver them,
        // and its result is only logged.
        if (notification.repeat) {
            PushServerAPI.addPushTask(notification, result -> {
                FunLog.d("sendLocalNotification result:" + result.toString());
            });

        } else {
            // The alarm call depends on the API level. From 6.0 the alarm may fire during Doze.
            // 5.x uses an alarm clock entry. 4.4 needs setExact because set may be deferred from
            // that version on. Older versions use set, which is exact there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), pendingIntent), pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
        }
    }


    /**
     * Removes notifications already on screen through the system manager; it touches neither the
     * alarms nor the server tasks.
     */
    public static void clearAllNotifications(Activity activity) {
        FunLog.i("[FPNotification] cancelAllNotification");
        NotificationManager nManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nManager != null) {
            nManager.cancelAll();
        }
    }

    public static void cancelNotification(Context context, int notificationId) {
        FunLog.i("[FPNotification] cancelNotification notificationId=" + notificationId);

        // The pending one-time alarm is cancelled here, the repeating task on the push server.
        cancelAlarm(context, notificationId);
        PushServerAPI.cancelPushTask(notificationId, result -> {
            FunLog.d("cancelNotification result:" + result.toString());
        });
    }

    public static void cancelAllNotifications(Context context) {
        FunLog.i("[FPNotification] clearAllNotificationAlarm");
        // Only ids in the in-memory list are reached, and onResumed reloads that list from
        // storage. An id that appears more than once is simply cancelled again.
        for (int notificationId : notificationIds) {
            cancelAlarm(context, notificationId);
        }
        PushServerAPI.cancelPushTask(-1, result -> {
            FunLog.d("cancelNotification result:" + result.toString());
        });
    }

    /**
     * Cancels the alarm that sendLocalNotification set for this id, found by the same request code
     * and intent; nothing when none is pending.
     */
    private static void cancelAlarm(Context context, int notificationId) {
        // Only the action and component are set. PendingIntent matching ignores extras, so this
        // bare intent with the same request code matches the one sendLocalNotification made.
        // FLAG_NO_CREATE makes the lookup return null rather than create a new one.
        Intent intent = new Intent(LOCAL_NOTIFICATION_ACTION);
        intent.setComponent(new ComponentName(context.getApplicationInfo().packageName, FP_NOTIFICATION_RECEIVER));
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE : PendingIntent.FLAG_NO_CREATE;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, flags);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (pendingIntent != null && alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    public static boolean isNotificationEnabled(Context context) {
        boolean result = NotificationManagerCompat.from(context).areNotificationsEnabled();
        FunLog.i("[FPNotification] isNotificationEnabled:{0}", result);
        return result;
    }

    /**
     * The listener is stored before launching so FPPushLifecycle.onActivityResult can report the
     * state. The catch opens the app's details settings page when the first intent cannot be
     * started.
     */
    public static void openNotificationSetting(Activity activity, NotificationPermissionListener listener) {
        mNotificationPermissionListener = listener;
        try {
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // android 8.0引导
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // android 8.0引导
                intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
                intent.putExtra("android.provider.extra.CHANNEL_ID", activity.getApplicationInfo().uid);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // android 5.0-7.0
                intent.putExtra("app_package", activity.getPackageName());
                intent.putExtra("app_uid", activity.getApplicationInfo().uid);
            }

            activity.startActivityForResult(intent, REQUEST_CODE_NOTIFICATION_PERMISSION);
        } catch (Exception e) {
            e.printStackTrace();
            // 其它
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, REQUEST_CODE_NOTIFICATION_PERMISSION);
        }
    }

    /**
     * The channel id given here is the package name, the same id createChannelId uses, so on
     * Android 8.0 and later notifications from this builder land on that channel.
     */
    static NotificationCompat.Builder getNotificationBuilder(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getPackageName())
                // 设置此通知的小图标
                .setSmallIcon(context.getApplicationInfo().icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon))
                .setAutoCancel(true)
                //通知的时间戳，用于制定通知的展示顺序
                .setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        } else {
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        }
        return builder;
    }

    static void createNotification(Context context, PendingIntent contentIntent, String title, String subText, String content, String soundName, String imageUrl) {
        try {
            // getIdentifier returns 0 when the app has no such drawable, and then the app icon is
            // used.
            int iconRes = context.getResources().getIdentifier("fpx__ic_stat_ic_notification", "drawable", context.getPackageName());
            if (iconRes == 0) {
                iconRes = context.getApplicationInfo().icon;
            }

            // This holds a resource id first and is then replaced by the resolved color value. A
            // value of 0 means there is no color resource, and no color is set.
            int notifyIconColor = context.getResources().getIdentifier("fp_gcm_icon_color", "color", context.getPackageName());
            if (notifyIconColor != 0) {
                notifyIconColor = context.getResources().getColor(notifyIconColor);
            }

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (soundName != null && !soundName.equalsIgnoreCase("")) {
                defaultSoundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/raw" + "/" + soundName);
            }
            FunLog.i("createNotification defaultSoundUri = " + defaultSoundUri);

            NotificationCompat.Builder builder = getNotificationBuilder(context);
            builder.setContentIntent(contentIntent).setSmallIcon(iconRes).setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_VIBRATE);

            if (notifyIconColor != 0) {
                builder.setColor(notifyIconColor);
            }

            builder.setContentTitle(TextUtils.isEmpty(title) ? "" : title).setContentText(TextUtils.isEmpty(content) ? "" : content);
            if (!TextUtils.isEmpty(subText)) {
                builder.setSubText(subText);
            }

            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Android 8.0 必须添加渠道才会显示通知栏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From 8.0 the sound belongs to the channel rather than to the notification, so it
                // is passed to createChannelId; earlier versions set it on the builder.
                createChannelId(context, notificationManager, defaultSoundUri);
            } else {
                builder.setSound(defaultSoundUri);
            }
            FunLog.i("createNotification imageUrl = " + imageUrl);
            if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
                // The image is downloaded to a new cache file named by the clock, and posting
                // waits for the callback. When the download yields no file, the notification is
                // posted without a big picture.
                ImgLoader.download(imageUrl, new File(context.getCacheDir(), "push_" + System.currentTimeMillis()), (file, error) -> {
                    builder.setStyle(file == null ? null : new NotificationCompat.BigPictureStyle().bigPicture(BitmapFactory.decodeFile(file.getAbsolutePath())));
                    // The truncated clock value serves as the id, so each notification gets its
                    // own slot instead of replacing the last one.
                    int notifyId = (int) System.currentTimeMillis();
                    if (notificationManager != null) {
                        notificationManager.notify(notifyId, builder.build());
                    }
                    wakeUpAndUnlock(context);
                });
            } else {
                int notifyId = (int) System.currentTimeMillis();
                if (notificationManager != null) {
                    notificationManager.notify(notifyId, builder.build());
                }
                wakeUpAndUnlock(context);
            }
        } catch (Exception e) {
            // Failures before posting, such as NameNotFoundException from createChannelId, are
            // printed, and the notification is not posted.
            e.printStackTrace();
        }
    }

    private static void wakeUpAndUnlock(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, so the screen
        // lights even though the lock is released right away.
        if (powerManager != null) {
            // 唤醒屏幕
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
            // 以一分钟超时获取，随后立即释放
            wakeLock.acquire(60 * 1000L /*1 minutes*/);
            wakeLock.release();
        }
    }

    static void createChannelId(Context context, NotificationManager notificationManager, Uri defaultSoundUri) throws PackageManager.NameNotFoundException {
        // The channel id is the package name, matching getNotificationBuilder. The name is the app
        // label, read from its string resource when labelRes is set and from the package manager
        // otherwise.
        String channelId = context.getPackageName();
        int stringId = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
        String channelName = stringId == 0
                ? context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString()
                : context.getResources().getString(stringId);
        // IMPORTANCE_HIGH lets notifications on this channel make sound and appear as heads-up
        // notifications.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("ObteRex Games");
        channel.enableLights(true);
        channel.setLightColor(Color.WHITE);
        channel.enableVibration(true);
        if (defaultSoundUri != null && !TextUtils.isEmpty(defaultSoundUri.toString())) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
            channel.setSound(defaultSoundUri, audioAttributes);
        }
        // The pattern is in milliseconds: wait 100, vibrate 500, pause 300.
        channel.setVibrationPattern(new long[]{100, 500, 300});
        notificationManager.createNotificationChannel(channel);
    }

    public static String sdkVersion() {
        return "1.0.0";
    }
}
