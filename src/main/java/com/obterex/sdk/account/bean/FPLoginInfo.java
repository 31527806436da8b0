package com.obterex.sdk.account.bean;

import com.obterex.sdk.account.impl.ConstantInternal;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * How an account (by fp_uid) can verify itself: the ways bound to it, with their masked names,
 * and the way offered first.
 */
public class FPLoginInfo {
    public long fpUid;
    public ConstantInternal.LoginType defaultBindType;
    public List<FPUser.BindInfo> bindInfo = new ArrayList<>();

    /**
     * Reads get_login_info's data; a null data leaves every field at its default.
     */
    public FPLoginInfo parseFromResponseBodyData(JSONObject jData) {
        if (jData == null) {
            return this;
        }
        FPUser user = new FPUser().parseFromResponseBodyData(jData);
        fpUid = user.fpUid;
        bindInfo = user.bindInfo;
        defaultBindType = ConstantInternal.LoginType.fromCode(jData.optInt("default_bind_type", Integer.MIN_VALUE));
        if (defaultBindType == null && !bindInfo.isEmpty()) {
            defaultBindType = bindInfo.get(0).bindType;
        }
        return this;
    }
}
