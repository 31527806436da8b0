package com.obterex.sdk.account.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A role of the account in one game: its id, name, level and server.
 */
public class FPGameRole {
    public String roleId;
    public String roleName;
    public int level;
    public String serverName;

    /**
     * One role per object of the array; a null array gives an empty list.
     */
    public static List<FPGameRole> parseJsonArray(JSONArray array) {
        List<FPGameRole> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                FPGameRole role = new FPGameRole();
                role.roleId = item.optString("role_id");
                role.roleName = item.optString("role_name");
                role.level = item.optInt("level");
                role.serverName = item.optString("server_name");
                list.add(role);
            }
        }
        return list;
    }
}
