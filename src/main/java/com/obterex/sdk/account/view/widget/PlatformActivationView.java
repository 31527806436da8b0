package com.obterex.sdk.account.view.widget;

import android.content.Context;

import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;

/**
 * The activation-code page of the "platform" group. The code the player entered is kept in
 * mActivationCode and sent with the guest login as register_code; the login's answer closes the
 * page.
 */
public class PlatformActivationView extends FunViewGroup<PlatformActivationView> {
    private static final String GROUP_ID = "platform";
    private static final String PAGE_ID = "PlatformActivationView";

    /**
     * Empty while no code was entered.
     */
    public static String mActivationCode = "";

    public PlatformActivationView(Context context) {
        super(context);
        setGroupAndViewId(GROUP_ID, PAGE_ID);
    }

    /**
     * Closes the shown page, if any. Call on the UI thread.
     */
    public static void closeView() {
        FunViewManager.closeView(GROUP_ID, PAGE_ID);
    }
}
