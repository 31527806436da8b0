package com.obterex.sdk.account.utils;

import android.content.Context;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

/**
 * Asks to confirm an action (such as unbinding a social account): cancel only closes the dialog,
 * confirm runs the action and closes it.
 */
public class FP2ButtonDialog extends FPDialog {

    /**
     * Told when the user confirms.
     */
    public interface OnConfirmListener {
        void onConfirm();
    }

    private FP2ButtonDialog(Context context, String message, OnConfirmListener listener) {
        super(context, "fp-2button-dialog", message, listener::onConfirm);
    }

    /**
     * Shows the question on the UI thread.
     */
    public static void showView(String message, OnConfirmListener listener) {
        ThreadUtil.runOnUI(() -> FunViewManager.showView(new FP2ButtonDialog(FunSdk.getActivity(), message, listener)));
    }
}
