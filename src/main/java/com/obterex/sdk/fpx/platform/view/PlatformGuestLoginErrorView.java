package com.obterex.sdk.fpx.platform.view;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.fpx.platform.PlatformWrapperExternal;

import java.util.HashMap;

/**
 * Shown when the guest login failed on the network or the server. No login answer has gone to the
 * game yet, so the page cannot be dismissed: its one button logs in again.
 */
public class PlatformGuestLoginErrorView {

    private PlatformGuestLoginErrorView() {
    }

    public static void showView() {
        ThreadUtil.runOnUI(() -> FunViewManager.showView(PlatformViewHelper.confirmView(FunSdk.getActivity(), "guestLoginError",
                FunResUtil.getString("fpx_fp_guest_login_error"), null, FunResUtil.getString("fpx_fp_guest_login_retry"),
                false, v -> PlatformWrapperExternal.getInstance().login(new HashMap<>()))));
    }
}
