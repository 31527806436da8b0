/*
 * Headless fragment that makes the platform permission request with one fixed request code. On the
 * result, it builds a rationale flag for each permission and hands everything to the stored
 * listener. setRetainInstance keeps this instance, and its listener field, across configuration
 * changes.
 */
package com.obterex.sdk.fpx.permission;

import android.app.Fragment;
import android.os.Bundle;

public class PermissionFragment extends Fragment {

    /**
     * Receivers compare this code to tell this fragment's results apart from other requests.
     */
    static final int PERMISSIONS_REQUEST_CODE = 60001;

    private FpxPermission.onResultListener onResultListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    void requestPermissions(String[] permissions, FpxPermission.onResultListener resultListener) {
        requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
        this.onResultListener = resultListener;
    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(onResultListener!=null){
            // Index i of the flags matches permissions[i]. When no listener is set, the result is
            // dropped.
            boolean[] shouldShowRequestPermissionRationalesResult = new boolean[permissions.length];
            for(int i=0;i<permissions.length;i++){
                shouldShowRequestPermissionRationalesResult[i] = shouldShowRequestPermissionRationale(permissions[i]);
            }
            onResultListener.onResult(requestCode,permissions,grantResults,shouldShowRequestPermissionRationalesResult);
        }
    }
}
