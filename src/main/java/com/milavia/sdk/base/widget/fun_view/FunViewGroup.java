package com.milavia.sdk.base.widget.fun_view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.utils.FunSizeAdapter;

/**
 * Base of the overlay pages that FunViewManager shows over the current activity. Sizes are given
 * in units of the design canvas set by setAxureSize. The page takes focus when attached, so Back
 * reaches the page on top: a cancelable page closes through closeCurrentView, any other page
 * ignores it.
 */
public class FunViewGroup<T> extends RelativeLayout {
    private FunSizeAdapter mSizeAdapter;
    private String mGroupId;
    private String mViewId;
    private boolean mCancelable = true;

    public FunViewGroup(Context context) {
        super(context);
        setFocusableInTouchMode(true);
    }

    public void setAxureSize(int width, int height) {
        mSizeAdapter = FunSizeAdapter.obtain(width, height);
    }

    public FunSizeAdapter getSizeAdapter() {
        return mSizeAdapter;
    }

    public int realSize(float designSize) {
        return mSizeAdapter.realSize(designSize);
    }

    public float realSizeF(float designSize) {
        return mSizeAdapter.realSizeF(designSize);
    }

    public void setGroupAndViewId(String groupId, String viewId) {
        mGroupId = groupId;
        mViewId = viewId;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public String getViewId() {
        return mViewId;
    }

    /**
     * Pages are cancelable unless they say otherwise.
     */
    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
    }

    /**
     * Removes this page from its parent; once removed, a further call does nothing.
     */
    public void closeCurrentView() {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
    }

    protected View viewImpl() {
        return this;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mCancelable && event.getAction() == KeyEvent.ACTION_UP) {
                closeCurrentView();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        requestFocus();
    }

    /**
     * Hands the focus, and with it Back, to the page left on top once this one is gone.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            group.post(() -> {
                View top = group.getChildAt(group.getChildCount() - 1);
                if (top instanceof FunViewGroup) {
                    top.requestFocus();
                }
            });
        }
    }
}
