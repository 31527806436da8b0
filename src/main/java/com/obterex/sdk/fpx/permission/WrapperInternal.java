/*
 * Runs the permission flow. init and requestInit collect the permissions not yet granted into a
 * shared pending set, then show PermissionDialog on the UI thread. Its button requests the whole
 * set through FpxPermission. The result callback removes granted and declined optional
 * permissions, then shows a dialog again while forced ones are still denied: PermissionNextDialog,
 * which opens app settings, when the system will no longer prompt. onResume drops permissions
 * granted meanwhile and can close the settings dialog. Declined optional names are kept in
 * ignorePermission, stored in preferences as a "|"-joined string, and init skips them later.
 */
package com.obterex.sdk.fpx.permission;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.ActivityStackManager;
import com.obterex.sdk.fpx.core.utils.PreferenceTools;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.core.wrapper.permission.OnPermissionWrapperListener;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WrapperInternal {

    /**
     * Preference key that holds the ignore list.
     */
    private static final String IGNORE_PERMISSION_TAG = "ignorePermission";

    /**
     * Pending permissions, not granted and still wanted. This set is passed to the dialogs when
     * they are created and is changed by the result callback and by onResume.
     */
    private Set<PermissionInfo> permissions;
    /**
     * Names the user declined, loaded from preferences and written back by saveIgnorePermission.
     */
    private List<String> ignorePermission;

    private FpxPermission fpxPermission;

    private PermissionDialog permissionDialog;
    private PermissionNextDialog permissionNextDialog;


    private OnPermissionWrapperListener onPermissionWrapperListener;


    void init(List<PermissionInfo> permissionInfos, OnPermissionWrapperListener onPermissionWrapperListener) {

        this.onPermissionWrapperListener = onPermissionWrapperListener;

        // Runtime permissions only exist from API 23, so below that, or without a game activity,
        // the flow completes at once.
        if (!checkEnv()) {
            FunLog.d("PermissionWrapper|int,环境检测失败:stop Permission init");
            this.onPermissionWrapperListener.onComplete();
            return;
        }

        fpxPermission = new FpxPermission(ActivityStackManager.getInstance().getGameActivity());
        permissions = new HashSet<>();
        ignorePermission = new ArrayList<>();

        String ignore = PreferenceTools.getString(IGNORE_PERMISSION_TAG, "");
        // The regex [|] matches a literal pipe, so a stored "a|b" becomes ["a", "b"].
        String[] split = ignore.split("[|]");
        ignorePermission.addAll(Arrays.asList(split));

        // Becomes true if any queued permission is forced.
        boolean isForce = false;

        for (PermissionInfo permissionInfo : permissionInfos) {

            // From Android 10 (Q), READ_PHONE_STATE is never queued.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && permissionInfo.name.equals(Manifest.permission.READ_PHONE_STATE)){
                continue;
            }

            // Only permissions that are neither granted nor previously declined are queued.
            if (!permissionInfo.checkSelfPermission() && !ignorePermission.contains(permissionInfo.name)) {

                permissions.add(permissionInfo);
                if(permissionInfo.isForce){
                    isForce = true;
                }
            }
        }

        if (ActivityStackManager.getInstance().getGameActivity() != null) {
            boolean finalIsForce = isForce;
            // isFilter is the inverse of isForce. For example, two queued optional permissions
            // give true, and any queued forced one gives false. The dialogs receive it as their
            // isClosed flag.
            ActivityStackManager.getInstance().getGameActivity().runOnUiThread(() -> showPermissionNext(false, !finalIsForce));
        } else {
            FunLog.d("PermissionWrapper|int,环境检测失败:top activity == null");
            this.onPermissionWrapperListener.onComplete();
        }

    }

    /**
     * isNext picks the settings dialog over the request dialog. An empty pending set completes at
     * once without showing anything.
     */
    private void showPermissionNext(boolean isNext, boolean isFilter) {

        if (permissions.isEmpty()) {
            FunLog.d("PermissionWrapper|showPermissionNext,未发现需要申请的权限:no permissions need request");
            if(onPermissionWrapperListener!=null)
                onPermissionWrapperListener.onComplete();
            return;
        }

        if (isNext) {

            // Each dialog is built once and reused, so its isClosed flag is fixed by the first
            // call. Later calls only refresh the content.
            if(permissionNextDialog ==null){
                permissionNextDialog = new PermissionNextDialog(ActivityStackManager.getInstance().getGameActivity(), permissions,isFilter);
                permissionNextDialog.setCancelable(false);
            }

            permissionNextDialog.refresh(permissions);

            // The listener is replaced on every show.
            permissionNextDialog.setClickListener(view -> toAppSetting());

            permissionNextDialog.show();

        } else {

            if(permissionDialog ==null){
                permissionDialog = new PermissionDialog(ActivityStackManager.getInstance().getGameActivity(), permissions,isFilter);
                permissionDialog.setCancelable(false);
            }

            permissionDialog.refresh(permissions);


            // The listener is set again on every show so it captures this call's isFilter for the
            // request.
            permissionDialog.setClickListener(view -> {
                requestPermission(isFilter);
                permissionDialog.dismiss();
            });

            // Declining adds every pending name to the ignore list, saves it and completes. The
            // dialog has already dismissed itself before this runs.
            permissionDialog.setCancelClickListener(view -> {

                for (PermissionInfo info : permissions) {
                    ignorePermission.add(info.name);
                }

                saveIgnorePermission();

                onPermissionWrapperListener.onComplete();
            });

            permissionDialog.show();
        }

    }

    private void requestPermission(boolean isFilter) {

        // All pending permissions are requested together in a single system prompt.
        List<String> permissionNames = new ArrayList<>();
        for (PermissionInfo permissionInfo : permissions) {
            permissionNames.add(permissionInfo.name);
        }

        fpxPermission.requestPermission(permissionNames.toArray(new String[0]), (int requestCode, String[] permission, int[] grantResults, boolean[] shouldShowRequestPermissionRationalesResult) -> {

            // A result with a different request code goes straight to completion.
            if (requestCode == PermissionFragment.PERMISSIONS_REQUEST_CODE) {

                // Set when a denied forced permission returns a false rationale flag, which after
                // a denial typically means the system will no longer prompt for it.
                boolean isFilterNext = false;
                // Example: pending CAMERA (forced) and LOCATION (optional), both denied, with
                // CAMERA's rationale false. LOCATION is removed and ignored, CAMERA stays, and
                // isFilterNext becomes true, so the settings dialog comes next.
                for (int i=0,size=permission.length;i<size;i++) {
                    for (PermissionInfo permissionInfo : permissions) {
                        if (permissionInfo.name.equals(permission[i])) {


                            if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                                permissions.remove(permissionInfo);
                            }else{
                                if(!permissionInfo.isForce){
                                    permissions.remove(permissionInfo);
                                    ignorePermission.add(permissionInfo.name);
                                }else{

                                    if(!shouldShowRequestPermissionRationalesResult[i]){
                                        isFilterNext = true;
                                    }

                                }
                            }

                            // Breaking right after a match, and after any removal, stops the inner
                            // loop before the set's iterator is used again.
                            break;
                        }
                    }
                }

                // While forced permissions remain denied, a dialog is shown again with the
                // original isFilter, and completion waits.
                if (!permissions.isEmpty()) {
                    showPermissionNext(isFilterNext,isFilter);
                    return;
                }

            }
            if (onPermissionWrapperListener != null) {
                // Completion and saving only happen when a listener is set.
                onPermissionWrapperListener.onComplete();
                saveIgnorePermission();
            }
        });
    }

    /**
     * 保存忽略的权限
     */
    private void saveIgnorePermission() {

        // An empty list leaves the stored value unchanged.
        if(ignorePermission.isEmpty()){
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (String v : ignorePermission) {
            stringBuilder.append(v).append("|");
        }

        // Removes the trailing pipe, for example ["a", "b"] becomes "a|b|" and then "a|b".
        // Duplicate names are kept.
        String str = stringBuilder.substring(0, stringBuilder.length() - 1);

        PreferenceTools.saveString(IGNORE_PERMISSION_TAG, str);
    }


    void onResume() {
        // permissions stays null until init or requestInit has passed the environment check.
        if (permissions == null || permissions.isEmpty()) {
            return;
        }
        for (Iterator<PermissionInfo> iterator = permissions.iterator(); iterator.hasNext(); ) {
            PermissionInfo permissionInfo = iterator.next();
            if (permissionInfo.checkSelfPermission()) {
                // iterator.remove avoids modifying the set during iteration. Granted names are
                // also taken out of the ignore list.
                iterator.remove();
                ignorePermission.remove(permissionInfo.name);
            }
        }

        if (permissions.isEmpty()) {
            // Completion happens here only if the settings dialog is showing. If the request
            // dialog is up, its buttons finish the flow.
            if (permissionNextDialog != null && permissionNextDialog.isShowing()) {
                permissionNextDialog.dismiss();

                if (onPermissionWrapperListener != null) {
                    onPermissionWrapperListener.onComplete();
                    saveIgnorePermission();
                }
            }
        }
    }

    public void toAppSetting() {
        Intent intent = new Intent();
        try {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // Opens this app's details page in system settings. Failures are printed, not thrown.
            intent.setData(Uri.fromParts("package", ActivityStackManager.getInstance().getGameActivity().getPackageName(), null));
            ActivityStackManager.getInstance().getGameActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean checkEnv() {
        return ActivityStackManager.getInstance().getGameActivity() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public boolean checkPermission(Map<String, Object> params) {
        boolean check = false;
        // Returns false when the key is missing or its value is null. Any other value is converted
        // with toString.
        if (params.containsKey("permission") && params.get("permission") != null) {
            String permissionStr = params.get("permission").toString();
            PermissionInfo permission = new PermissionInfo(permissionStr);
            check = permission.checkSelfPermission();
        }
        return check;
    }

    /**
     * params "permission" is a JSON array string, e.g.
     * [{"permission_name":"android.permission.CAMERA","permission_force":1}]; force is true only
     * for 1. Any exception is reported as -1.
     */
    public void requestPermission(Map<String, Object> params) {
        try {
            List<PermissionInfo> permission = new ArrayList<>();
            if (params.containsKey("permission") && params.get("permission") != null) {
                String permissionStr = params.get("permission").toString();
                JSONArray jsonArray = new JSONArray(permissionStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    String name = jsonObject.optString("permission_name");
                    String desc = jsonObject.optString("permission_desc");
                    String showName = jsonObject.optString("permission_show_name");
                    boolean isForce = jsonObject.optInt("permission_force") == 1;
                    permission.add(new PermissionInfo(showName, name, isForce, desc));
                }
            }

            // A missing or empty array skips the dialogs and reports straight away, and an empty
            // list reports code 0.
            if (!permission.isEmpty()) {
                // The final result comes from re-checking each requested permission after the flow
                // completes, not from which dialog buttons were pressed.
                this.requestInit(permission, () -> requestPermissionCallback(permission));
            } else {
                requestPermissionCallback(permission);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            BaseWrapperManager.getInstance().wrapperCallback("permission", "requestPermission", -1, "request permission fail: " + throwable.getMessage(), null);
        }

    }

    /**
     * Unlike init, this does not filter by the stored ignore list or the READ_PHONE_STATE rule, and
     * always passes isFilter true.
     */
    private void requestInit(List<PermissionInfo> permissionInfos, OnPermissionWrapperListener onPermissionWrapperListener) {

        // Replaces the listener set by init, so a later onComplete, including one from onResume,
        // goes to this request's callback.
        this.onPermissionWrapperListener = onPermissionWrapperListener;

        if (!checkEnv()) {
            FunLog.d("PermissionWrapper|requestInit,环境检测失败:stop Permission init");
            this.onPermissionWrapperListener.onComplete();
            return;
        }

        fpxPermission = new FpxPermission(ActivityStackManager.getInstance().getGameActivity());
        // Without a prior init the ignore list is loaded here, so denials are added to the stored
        // ones.
        if (ignorePermission == null) {
            ignorePermission = new ArrayList<>(Arrays.asList(PreferenceTools.getString(IGNORE_PERMISSION_TAG, "").split("[|]")));
        }
        permissions = new HashSet<>();
        // Every permission that is not yet granted is queued.
        for (PermissionInfo permissionInfo : permissionInfos) {

            if (!permissionInfo.checkSelfPermission()) {

                permissions.add(permissionInfo);
            }
        }

        if (ActivityStackManager.getInstance().getGameActivity() != null) {
            ActivityStackManager.getInstance().getGameActivity().runOnUiThread(() -> showPermissionNext(false, true));
        } else {
            FunLog.d("PermissionWrapper|requestInit,环境检测失败:top activity == null");
            this.onPermissionWrapperListener.onComplete();
        }

    }

    private void requestPermissionCallback(List<PermissionInfo> permissionInfos) {

        // Example: CAMERA granted and LOCATION denied gives code -1. Only code 0 means every
        // requested permission is granted.
        boolean result = true;
        for (PermissionInfo permissionInfo : permissionInfos) {
            if (permissionInfo.checkSelfPermission()) {
                continue;
            }
            result = false;
        }

        BaseWrapperManager.getInstance().wrapperCallback("permission", "requestPermission", result ? 0 : -1, "request permission complete", null);

    }

}
