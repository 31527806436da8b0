package com.obterex.sdk.fpx.core.wrapper.permission;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.milavia.sdk.base.FunSdk;

/**
 * One Android permission as a module asks for it: the system name, the name shown to the user,
 * whether it is forced and why it is needed. Two infos are equal when they name the same
 * permission.
 */
public class PermissionInfo {
    public String name;
    public String nickName;
    public String desc;
    public boolean isForce;

    public PermissionInfo(String name) {
        this.name = name;
    }

    public PermissionInfo(String showName, String name, boolean isForce, String desc) {
        this.nickName = showName;
        this.name = name;
        this.isForce = isForce;
        this.desc = desc;
    }

    /**
     * True when the app holds the permission now.
     */
    public boolean checkSelfPermission() {
        return ContextCompat.checkSelfPermission(FunSdk.getAppContext(), name) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PermissionInfo && String.valueOf(name).equals(String.valueOf(((PermissionInfo) o).name));
    }

    @Override
    public int hashCode() {
        return String.valueOf(name).hashCode();
    }
}
