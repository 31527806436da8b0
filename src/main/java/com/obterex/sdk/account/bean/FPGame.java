package com.obterex.sdk.account.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A game the account has played: its app id, name and icon.
 */
public class FPGame {
    public String appId;
    public String name;
    public String icon;

    /**
     * One game per object of the array; a null array gives an empty list.
     */
    public static List<FPGame> parseJsonArray(JSONArray array) {
        List<FPGame> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                FPGame game = new FPGame();
                game.appId = item.optString("app_id");
                game.name = item.optString("name");
                game.icon = item.optString("icon");
                list.add(game);
            }
        }
        return list;
    }
}
