package com.obterex.sdk.privacy.view;

import android.content.Context;

import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.privacy.FPPrivacy;
import com.obterex.sdk.privacy.listener.FPClickListener;

/**
 * The confirm dialog shown when the user disagrees: agree and continue, or exit the game. Back
 * does not close it.
 */
public abstract class FPDialogView extends FunViewGroup<FPDialogView> {

    public FPDialogView(Context context) {
        super(context);
        setGroupAndViewId(FPPrivacy.VIEW_GROUP, "privacy-dialog");
        setCancelable(false);
        initView();
    }

    /**
     * Shows the dialog over the current activity.
     */
    public static void show(FPClickListener<FPDialogView> onConfirm, FPClickListener<FPDialogView> onCancel) {
        ThreadUtil.runOnUI(() -> {
            FPDialogView view = new FPDialogViewImpl();
            view.setOnConfirmClickListener(onConfirm);
            view.setOnCancelClickListener(onCancel);
            FunViewManager.showView(view);
        });
    }

    protected abstract void initView();

    public abstract void setOnConfirmClickListener(FPClickListener<FPDialogView> listener);

    public abstract void setOnCancelClickListener(FPClickListener<FPDialogView> listener);
}
