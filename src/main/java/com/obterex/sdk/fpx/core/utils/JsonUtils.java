package com.obterex.sdk.fpx.core.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * org.json helpers that never throw.
 */
public class JsonUtils {

    /**
     * The parsed object, or null when the text is null or not a JSON object.
     */
    public static JSONObject parseObject(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
