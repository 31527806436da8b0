/*
 * Process-wide singleton that hooks into the FunSdk activity lifecycle to carry push state across
 * activity events. It fetches the FCM device token on request. It delivers the data of a tapped
 * notification to the click listener, or holds it in mData until a listener is set. It saves the
 * local notification id list on pause and reloads it on resume. It also completes the settings
 * round trip: when the activity result with the settings request code arrives, it answers the
 * permission listener that FPPushInternal stored.
 */
package com.obterex.sdk.push;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.lifecycle.FunLifecycle;
import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.push.fcm.FCMPushService;
import com.obterex.sdk.push.listener.PushDeviceTokenListener;
import com.obterex.sdk.push.listener.PushNotificationListener;
import com.obterex.sdk.push.utils.FPPushHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

public class FPPushLifecycle extends FunLifecycle.LifecycleCallback {
    private static volatile FPPushLifecycle _instance = null;

    private PushNotificationListener mNotificationListener;
    private String mData = null;

    private FPPushLifecycle() {
        // Registration happens once, in the constructor, so lifecycle callbacks start only after
        // the first getInstance call.
        FunSdk.registerLifecycleCallback(this, this);
    }

    /**
     * Double-checked locking: the volatile field lets unsynchronized readers see a fully built
     * instance, and the second check inside the lock stops two threads from each creating one.
     */
    public static FPPushLifecycle getInstance() {
        if (_instance == null) {
            synchronized (FPPushLifecycle.class) {
                if (_instance == null) {
                    _instance = new FPPushLifecycle();
                }
            }
        }
        return _instance;
    }

    /**
     * The listener is not stored. It is called once: right away when a token is cached, otherwise
     * after the Firebase fetch completes. With no Play services, a failed fetch or a null token,
     * it is never called.
     */
    public void setPushDeviceTokenListener(final PushDeviceTokenListener listener) {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(FunSdk.getAppContext())
                != ConnectionResult.SUCCESS) {
            FunLog.w("Device Google service not available !");
        } else {
            if (TextUtils.isEmpty(FCMPushService.deviceToken)) {
                FirebaseApp.initializeApp(FunSdk.getAppContext());
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            FunLog.w("getInstanceId failed, result=" + task.getException());
                            return;
                        }
                        if (task.getResult() == null) {
                            return;
                        }
                        // The token is cached in FCMPushService.deviceToken, so later calls skip
                        // the fetch.
                        FCMPushService.deviceToken = task.getResult();
                        if (listener != null) {
                            listener.onReceiveDeviceToken(FCMPushService.deviceToken);
                        }
                    }
                });
            } else {
                if (listener != null) {
                    listener.onReceiveDeviceToken(FCMPushService.deviceToken);
                }
            }
        }
    }

    /**
     * The payload and the listener may arrive in either order. Whichever comes second delivers the
     * pending payload once and clears it, and synchronization keeps that handoff from running
     * twice.
     */
    public synchronized void setNotificationListener(PushNotificationListener listener) {
        mNotificationListener = listener;
        if (!TextUtils.isEmpty(mData) && mNotificationListener != null) {
            mNotificationListener.onNotificationClicked(mData);
            mData = null;
        }
    }

    public synchronized void setData(String data) {
        mData = data;
        if (!TextUtils.isEmpty(mData) && mNotificationListener != null) {
            mNotificationListener.onNotificationClicked(mData);
            mData = null;
        }
    }

    @Override
    public void onCreated(Bundle savedInstanceState) {
        super.onCreated(savedInstanceState);
        // Cold start from a notification tap: the launch intent carries the payload in
        // KEY_NOTIFICATION_DATA. A recreated activity (saved state) was delivered it before.
        if (savedInstanceState == null && FunSdk.getActivity().getIntent() != null &&
                !TextUtils.isEmpty(FunSdk.getActivity().getIntent().getStringExtra(FPPushInternal.KEY_NOTIFICATION_DATA))) {
            if (mNotificationListener != null) {
                mNotificationListener.onNotificationClicked(FunSdk.getActivity().getIntent().getStringExtra(FPPushInternal.KEY_NOTIFICATION_DATA));
            } else {
                mData = FunSdk.getActivity().getIntent().getStringExtra(FPPushInternal.KEY_NOTIFICATION_DATA);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A tap while the activity already exists arrives here rather than in onCreated; the
        // payload is delivered or held the same way.
        if (!TextUtils.isEmpty(intent.getStringExtra(FPPushInternal.KEY_NOTIFICATION_DATA))) {
            if (mNotificationListener != null) {
                mNotificationListener.onNotificationClicked(intent.getStringExtra(FPPushInternal.KEY_NOTIFICATION_DATA));
            } else {
                mData = intent.getStringExtra(FPPushInternal.KEY_NOTIFICATION_DATA);
            }
        }
    }

    @Override
    public void onResumed() {
        super.onResumed();
        // The in-memory list is replaced with the stored one, which sendLocalNotification keeps
        // up to date, so ids sent while paused are kept.
        FPPushInternal.notificationIds = FPPushHelper.getList(FunSdk.getActivity());
    }

    @Override
    public void onPaused() {
        super.onPaused();
        // Saving the list here keeps the ids if the process is killed in the background.
        FPPushHelper.saveList(FunSdk.getActivity(), FPPushInternal.notificationIds);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FPPushInternal.REQUEST_CODE_NOTIFICATION_PERMISSION && FPPushInternal.mNotificationPermissionListener != null) {
            // resultCode is ignored, and the notification switch is read afresh to give the
            // listener the current state.
            FPPushInternal.mNotificationPermissionListener.onNotificationPermission(FPPushInternal.isNotificationEnabled(FunSdk.getAppContext()));
        }
    }

    @Override
    public void onDestroyed() {
        super.onDestroyed();
        // The singleton stays registered: it outlives the activity, and an activity opened later
        // in the same process (e.g. by a notification tap) must reach onCreated and onNewIntent.
    }
}
