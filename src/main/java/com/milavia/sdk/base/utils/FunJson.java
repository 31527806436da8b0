package com.milavia.sdk.base.utils;

import com.milavia.sdk.base.log.FunLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Helpers over org.json that never throw. Readers accept a null object and give the default, and
 * parsers give an empty object, array or list for bad input.
 */
public class FunJson {

    /**
     * Collections and Maps are stored as JSON arrays and objects, so they serialize as JSON rather
     * than as quoted text. A null value removes the key, as JSONObject.put does.
     */
    public static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value instanceof Collection || value instanceof Map ? JSONObject.wrap(value) : value);
        } catch (Exception e) {
            FunLog.w("[FunJson|put] put failed, key: {0}", key, e);
        }
    }

    /**
     * "" when the object or the key is missing.
     */
    public static String optString(JSONObject json, String key) {
        return optString(json, key, "");
    }

    public static String optString(JSONObject json, String key, String def) {
        return json == null ? def : json.optString(key, def);
    }

    public static int optInt(JSONObject json, String key) {
        return optInt(json, key, 0);
    }

    public static int optInt(JSONObject json, String key, int def) {
        return json == null ? def : json.optInt(key, def);
    }

    public static boolean optBool(JSONObject json, String key) {
        return json != null && json.optBoolean(key);
    }

    /**
     * An empty object when the object or the key is missing or the value is not an object.
     */
    public static JSONObject optJObject(JSONObject json, String key) {
        JSONObject value = json == null ? null : json.optJSONObject(key);
        return value == null ? new JSONObject() : value;
    }

    public static JSONObject toJObject(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            FunLog.w("[FunJson|toJObject] not a JSON object: {0}", text);
            return new JSONObject();
        }
    }

    public static JSONArray toJArray(String text) {
        try {
            return new JSONArray(text);
        } catch (Exception e) {
            FunLog.w("[FunJson|toJArray] not a JSON array: {0}", text);
            return new JSONArray();
        }
    }

    /**
     * The elements of a JSON array text (JSONObject, String, ...); an empty list for bad input.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> toArrayList(String text) {
        JSONArray array = toJArray(text);
        List<T> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add((T) array.opt(i));
        }
        return list;
    }
}
