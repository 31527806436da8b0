package com.obterex.sdk.privacy.delete_account;

import com.milavia.sdk.base.log.FunLog;

/**
 * Holds the callback of the delete-account page that is open and whether that page has reported
 * a successful deletion. The page reports through FunH5SDK's bridge.
 */
public class DeleteCallbackManager {

    private static class InstanceImpl {
        private static final DeleteCallbackManager mInstance = new DeleteCallbackManager();
    }

    public static DeleteCallbackManager getInstance() {
        return InstanceImpl.mInstance;
    }

    private OnDeleteCallback mCallback;
    private boolean mDeleteSuccess;

    private DeleteCallbackManager() {
    }

    /**
     * Set when a delete-account page opens: it replaces the previous callback and clears the
     * success state.
     */
    public void setDeleteCallback(OnDeleteCallback callback) {
        mCallback = callback;
        mDeleteSuccess = false;
    }

    public boolean getDeleteAccountSuccessState() {
        return mDeleteSuccess;
    }

    /**
     * The page's result; 1 means the account was deleted.
     */
    public void onDeleteResult(int code) {
        FunLog.i("[DeleteCallbackManager|onDeleteResult] code {0}", code);
        mDeleteSuccess = code == 1;
        if (mCallback != null) {
            mCallback.onResult(code);
        }
    }
}
