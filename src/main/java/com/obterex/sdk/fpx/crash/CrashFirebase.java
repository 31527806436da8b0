/*
 * Forwards map-based calls to Firebase Crashlytics through one lazily created instance: crashLog
 * adds a breadcrumb line, setUserId and setCustomKey attach metadata, and recordException reports
 * a non-fatal error. init also subscribes to FPXEventHandler, so each "platform_login" event
 * copies the current account id from FPXData into Crashlytics. recordException builds its report
 * either from a plain "log_message" or from "name", "reason" and a stack trace given as JSON
 * frames, which the private overload turns into StackTraceElements.
 */
package com.obterex.sdk.fpx.crash;

import android.content.Context;
import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.msg_notify.FPXEventHandler;
import com.google.firebase.crashlytics.CustomKeysAndValues;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrashFirebase extends CrashTemplate {

    /**
     * The JVM initializes the nested holder only on first access, so the instance is created on
     * the first getInstance call.
     */
    private static class InstanceImpl {
        private static final CrashFirebase mInstance = new CrashFirebase();
    }

    public static CrashFirebase getInstance() {
        return CrashFirebase.InstanceImpl.mInstance;
    }

    @Override
    public void attachBaseContext(Context context, String config) {

    }

    @Override
    public void init() {
        super.init();
        // The account id is read when the event arrives, not when init runs, so it reflects the
        // user stored by that login; events with any other tag are ignored.
        FPXEventHandler.register(event -> {
            if (event.tag().equals("platform_login")) {
                FirebaseCrashlytics.getInstance().setUserId(FPXData.getInstance().getUserData().accountId);
            }
        });
    }

    @Override
    public String getName() {
        return "firebase-crash";
    }

    @Override
    public String getVersion() {
        return "1.0.1";
    }

    public void crashLog(Map<String, Object> content) {
        if (content == null) {
            return;
        }

        // Only "log_message" is read; a missing key or null value logs nothing, and other types
        // are logged via toString, e.g. Integer 42 becomes "42".
        if (content.containsKey("log_message")) {
            Object logMessage = content.get("log_message");
            if (logMessage != null) {
                String message = Objects.requireNonNull(content.get("log_message")).toString();
                FirebaseCrashlytics.getInstance().log(message);
            }
        }
    }

    public void setUserId(Map<String, Object> content) {
        if (content != null && !content.isEmpty()){
            Object userId = content.get("userId");
            // Only a String passes; a numeric id such as 1001L is dropped without any log.
            if (userId instanceof String) {
                FirebaseCrashlytics.getInstance().setUserId((String) userId);
            }
        }
    }

    /**
     * Usable entries go into one builder and are sent with a single setCustomKeys call; a null or
     * empty map sends nothing, keys that are null or "" are skipped, and a null value is kept as
     * an empty string.
     */
    public void setCustomKey(Map<String, Object> content) {
        if (content != null && !content.isEmpty()) {

            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

            CustomKeysAndValues.Builder builder = new CustomKeysAndValues.Builder();
            for (Map.Entry<String, Object> entry : content.entrySet()) {
                if (!TextUtils.isEmpty(entry.getKey())) {
                    String key = entry.getKey();
                    Object value = entry.getValue();

                    if (value == null) {
                        builder.putString(key, "");
                    } else if (value instanceof String) {
                        builder.putString(key, (String) value);
                    } else if (value instanceof Boolean) {
                        builder.putBoolean(key, (Boolean) value);
                    } else if (value instanceof Integer) {
                        builder.putInt(key, (Integer) value);
                    } else if (value instanceof Long) {
                        builder.putLong(key, (Long) value);
                    } else if (value instanceof Float) {
                        builder.putFloat(key, (Float) value);
                    } else if (value instanceof Double) {
                        builder.putDouble(key, (Double) value);
                    } else {
                        // 其它类型转为字符串
                        builder.putString(key, value.toString());
                    }
                }
            }

            crashlytics.setCustomKeys(builder.build());
        }
    }

    /**
     * A non-null "log_message" wins: it is recorded as a plain Throwable, and name, reason and
     * stackTrace are then ignored.
     */
    public void recordException(Map<String, Object> content) {
        if (content == null) {
            return;
        }

        // 优先使用log_message生成exception
        if (content.containsKey("log_message") && content.get("log_message") != null) {
            String logMessage = Objects.requireNonNull(content.get("log_message")).toString();
            FirebaseCrashlytics.getInstance().recordException(new Throwable(logMessage));
            return;
        }

        // 提取键值对
        Object name = content.get("name");
        // Nothing is recorded unless reason is a String and stackTrace is a List, JSONArray or
        // String; a missing stackTrace records nothing.
        Object reason = content.get("reason");
        Object stackTrace = content.get("stackTrace");

        // 构造异常stacktrace
        if (reason instanceof String) {
            try {
                String message = "";
                if (name instanceof String) {
                    // Example: name "TypeError" and reason "x is undefined" give "TypeError:x is
                    // undefined"; without a String name the message is the reason alone.
                    message += name + ":";
                }
                message += reason;

                if (stackTrace instanceof List) {
                    //noinspection unchecked
                    List<JSONObject> stackTraceList = (List<JSONObject>) stackTrace;
                    // Elements are assumed to be JSONObject; any other element type fails inside
                    // the helper, where the error is caught and logged.
                    recordException(message, stackTraceList);

                } else if (stackTrace instanceof JSONArray) {
                    // The array is turned back into text and reparsed; a null or empty result
                    // records nothing, with no fallback to the raw text here.
                    String stackTraceJsonArray = stackTrace.toString();
                    List<JSONObject> stackTraceList = FunJson.toArrayList(stackTraceJsonArray);
                    if (stackTraceList != null && !stackTraceList.isEmpty()) {
                        recordException(message, stackTraceList);
                    }

                } else if (stackTrace instanceof String) {
                    String stackTraceJsonArray = (String) stackTrace;
                    List<JSONObject> stackTraceList = FunJson.toArrayList(stackTraceJsonArray);
                    if (stackTraceList != null && !stackTraceList.isEmpty()) {
                        recordException(message, stackTraceList);
                    } else {
                        // 反序列化失败使用字符串
                        message += ("\nstackTrace:" + stackTrace);
                        // When the string yields no frames it is appended as text, e.g.
                        // "E:boom\nstackTrace:at a.b()", and the Throwable keeps this method's own
                        // stack.
                        FirebaseCrashlytics.getInstance().recordException(new Throwable(message));
                    }
                }

            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Frames keep list order, so element 0 becomes the top frame. Any failure, such as a null
     * class or method name that StackTraceElement rejects, is caught and logged, and nothing is
     * recorded.
     */
    private void recordException(String message, List<JSONObject> stackTraceList) {
        try {
            StackTraceElement[] stackTrace = new StackTraceElement[stackTraceList.size()];
            for (int index = 0; index < stackTraceList.size(); index++) {
                JSONObject obj = stackTraceList.get(index);
                StackTraceElement element = new StackTraceElement(
                        FunJson.optString(obj, "class"),
                        FunJson.optString(obj, "method"),
                        FunJson.optString(obj, "file"),
                        FunJson.optInt(obj, "line")
                );
                stackTrace[index] = element;
            }
            Exception exception = new Exception(message);
            // Replacing the stack makes Crashlytics show the supplied frames instead of this
            // helper's call site.
            exception.setStackTrace(stackTrace);
            FirebaseCrashlytics.getInstance().recordException(exception);
        } catch (Exception e) {
            FunLog.e("[CrashFirebase.recordException] fail:", e);
        }
    }
}
