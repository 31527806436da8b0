// Stand-in for the maker's separate help-center SDK (com.obterex.fptickets), which no registry serves:
// only the members the SDK calls. It keeps the config, opens the tickets and help pages of the
// help_center domain in the SDK's web page view, and asks the help-center server for unread replies.
package com.obterex.fptickets;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * Help center. Results go to the callback given to {@link #initWithConfig}, as {code, type, data}:
 * type "unread" (code 0 when there are unread replies, 1 when none, -1 when the server could not be
 * asked; data {scene, count}) and type "bi" (data {event, detail}) when a page opens. The pages are
 * shown in the SDK's own web page view (com.obterex.sdk.privacy.view.ShowHtmlView), reached by class
 * name because this module is built before the SDK.
 */
public class KGHelpCenter {

    public interface Callback {
        void onResult(JSONObject response);
    }

    private static final String TAG = "KGHelpCenter";
    private static final String PAGE_VIEW = "com.obterex.sdk.privacy.view.ShowHtmlView";
    private static final KGHelpCenter INSTANCE = new KGHelpCenter();

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private JSONObject mConfig = new JSONObject();
    private Callback mCallback;

    public static KGHelpCenter Instance() {
        return INSTANCE;
    }

    /**
     * Keeps the config (baseUrl, appId, channel, subchannel, packageId, lang, apiAppId,
     * apiSecretKey) and the callback; a later call replaces both.
     */
    public void initWithConfig(JSONObject config, Callback callback) {
        mConfig = config != null ? config : new JSONObject();
        mCallback = callback;
    }

    /**
     * Opens the player's tickets; their replies count as read from now on.
     */
    public void openTickets(JSONObject params) {
        post("/helpcenter/read", params, null);
        openPage("tickets", "Tickets", params);
    }

    public void openHelpCenter(JSONObject params) {
        openPage("help_center", "Help Center", params);
    }

    /**
     * Asks how many ticket replies the player has not read; answers type "unread".
     */
    public void requestUnreadMessage(JSONObject params) {
        String scene = params != null ? params.optString("scene") : "";
        post("/helpcenter/unread", params, answer -> {
            JSONObject data = answer != null ? answer.optJSONObject("data") : null;
            int count = data != null ? data.optInt("count") : 0;
            int code = answer == null || answer.optInt("code", -1) != 0 ? -1 : count > 0 ? 0 : 1;
            send(code, "unread", new JSONObject().put("scene", scene).put("count", count));
        });
    }

    /**
     * Closes every page this help center (or the SDK's other web pages) has open.
     */
    public void cleanAllNativeView() {
        try {
            String group = (String) Class.forName("com.obterex.sdk.privacy.FPPrivacy").getField("VIEW_GROUP").get(null);
            Class.forName("com.milavia.sdk.base.utils.FunViewManager").getMethod("closeAllView", String.class).invoke(null, group);
        } catch (Exception e) {
            Log.w(TAG, "cleanAllNativeView failed", e);
        }
    }

    private void openPage(String page, String title, JSONObject params) {
        try {
            StringBuilder url = new StringBuilder(mConfig.optString("baseUrl")).append("/pages/").append(page)
                    .append("?appId=").append(enc(mConfig.optString("appId"))).append("&lang=").append(enc(mConfig.optString("lang")));
            for (Iterator<String> keys = params != null ? params.keys() : new JSONObject().keys(); keys.hasNext(); ) {
                String key = keys.next();
                url.append('&').append(enc(key)).append('=').append(enc(params.optString(key)));
            }
            Class.forName(PAGE_VIEW).getMethod("show", Activity.class, String.class, String.class)
                    .invoke(null, activity(), title, url.toString());
            JSONObject detail = new JSONObject().put("page", page).put("scene", params != null ? params.optString("scene") : "");
            send(0, "bi", new JSONObject().put("event", "help_center_open").put("detail", detail.toString()));
        } catch (Exception e) {
            Log.w(TAG, "open " + page + " failed", e);
        }
    }

    /**
     * The SDK's current activity, else the Unity player's.
     */
    private static Activity activity() {
        try {
            Activity activity = (Activity) Class.forName("com.milavia.sdk.base.FunSdk").getMethod("getActivity").invoke(null);
            if (activity != null) {
                return activity;
            }
        } catch (Exception ignored) {
        }
        return UnityPlayer.currentActivity;
    }

    private interface Answer {
        void on(JSONObject answer) throws Exception;
    }

    /**
     * Posts the params with the kept appId as plain JSON on a worker thread; the answer (null when
     * none came) is handed over on the main thread.
     */
    private void post(String path, JSONObject params, Answer answer) {
        String url = mConfig.optString("baseUrl") + path;
        new Thread(() -> {
            JSONObject result = null;
            try {
                JSONObject body = new JSONObject(params != null ? params.toString() : "{}").put("appId", mConfig.optString("appId"));
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(8000);
                conn.setReadTimeout(8000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                result = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                Log.w(TAG, path + " failed", e);
            }
            JSONObject done = result;
            if (answer != null) {
                mMain.post(() -> {
                    try {
                        answer.on(done);
                    } catch (Exception e) {
                        Log.w(TAG, path + " answer failed", e);
                    }
                });
            }
        }, "KGHelpCenter").start();
    }

    private void send(int code, String type, JSONObject data) throws Exception {
        Callback callback = mCallback;
        if (callback != null) {
            callback.onResult(new JSONObject().put("code", code).put("type", type).put("data", data));
        }
    }

    private static String enc(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }
}
