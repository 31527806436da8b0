/*
 * Runtime permission requests go through a headless PermissionFragment attached to the given
 * Activity under a fixed tag. The fragment is found or created on the first request only, through
 * a synchronized lazy holder, and is reused after that. requestPermission passes the names and the
 * listener to that fragment, and the fragment's permission result callback later reports back
 * through onResultListener.
 */
package com.obterex.sdk.fpx.permission;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Build;

public class FpxPermission {

    /**
     * Supplies a value that is worked out on first use.
     */
    @FunctionalInterface
    public interface Lazy<V> {
        V get();
    }

    public interface onResultListener {
        /**
         * The arrays line up by index with permissions, and shouldShowRationale holds the
         * platform's rationale flag for each entry.
         */
        void onResult(int requestCode, String[] permissions, int[] grantResults, boolean[] shouldShowRationale);
    }

    /**
     * The same tag is used to add the fragment and to look it up, so another FpxPermission on the
     * same FragmentManager reuses the fragment that is already attached.
     */
    static final String TAG = "FpxPermission";

    Lazy<PermissionFragment> mPermissionsFragment;

    public FpxPermission(final Activity activity) {
        mPermissionsFragment = getLazySingleton(activity.getFragmentManager());
    }

    private Lazy<PermissionFragment> getLazySingleton(final FragmentManager fragmentManager) {
        return new Lazy<PermissionFragment>() {

            private PermissionFragment permissionsFragment;

            @Override
            public synchronized PermissionFragment get() {
                if (permissionsFragment == null) {
                    permissionsFragment = getPermissionsFragment(fragmentManager);
                }
                return permissionsFragment;
            }
        };
    }

    private PermissionFragment getPermissionsFragment(final FragmentManager fragmentManager) {
        PermissionFragment permissionsFragment = findPermissionsFragment(fragmentManager);
        boolean isNewInstance = permissionsFragment == null;
        if (isNewInstance) {
            permissionsFragment = new PermissionFragment();
            // From API 24 (N), commitNow attaches the fragment synchronously, so it is ready
            // before requestPermissions runs. Older releases use an asynchronous commit instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fragmentManager
                        .beginTransaction()
                        .add(permissionsFragment, TAG)
                        .commitNow();
            } else
                fragmentManager
                        .beginTransaction()
                        .add(permissionsFragment, TAG)
                        .commit();
        }
        return permissionsFragment;
    }

    private PermissionFragment findPermissionsFragment(final FragmentManager fragmentManager) {
        return (PermissionFragment) fragmentManager.findFragmentByTag(TAG);
    }

    public void requestPermission(String[] permissions, onResultListener onResultListener){
        mPermissionsFragment.get().requestPermissions(permissions,onResultListener);
    }
}
