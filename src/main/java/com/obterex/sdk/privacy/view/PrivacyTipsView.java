package com.obterex.sdk.privacy.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.privacy.FPPrivacy;

/**
 * The page that asks the user to accept the privacy policy and user agreement. Back does not close
 * it: only an answer does.
 */
public abstract class PrivacyTipsView extends FunViewGroup<PrivacyTipsView> {

    /**
     * Told the user's answer.
     */
    public interface OnSelectedCallback {
        void onSelected(boolean agreed);
    }

    protected OnSelectedCallback mSelectedCallback;

    protected PrivacyTipsView(Context context) {
        super(context);
        setGroupAndViewId(FPPrivacy.VIEW_GROUP, "privacy-tips");
        setCancelable(false);
        setSizeAdapter();
        setRootBackground(this);
        initView(context);
    }

    public static void show(Activity activity, OnSelectedCallback callback) {
        ThreadUtil.runOnUI(() -> {
            PrivacyTipsView view = new PrivacyTipsViewImpl(activity);
            view.mSelectedCallback = callback;
            FunViewManager.showView(view);
        });
    }

    /**
     * Sets the design canvas with setAxureSize.
     */
    protected abstract void setSizeAdapter();

    protected abstract void setRootBackground(View rootView);

    protected abstract void initView(Context context);

    /**
     * Hides the page while it stays in place, e.g. behind the confirm dialog.
     */
    protected void hideInvisible() {
        setVisibility(View.INVISIBLE);
    }
}
