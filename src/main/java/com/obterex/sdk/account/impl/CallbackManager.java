package com.obterex.sdk.account.impl;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.account.callback.FPAccountDeleteCallback;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;
import com.obterex.sdk.account.callback.FPXCallback;
import com.obterex.sdk.account.delegate.FPXDelegate;

/**
 * Holds the callbacks of the account SDK, one per kind, and the outcome each is waiting for.
 * A flow records its outcome (set*Success / set*Fail) and then calls call*, which delivers the
 * outcome once: onSuccess with the current user, or onFail with the code. Attaching a login or
 * social-bind callback, or resetting the switch, records {@link #CODE_CANCEL}, so a page that
 * closes without success reports a cancel. Callbacks stay attached after delivery, except the
 * FPX callback, which waits for one result of the FPX delegate.
 */
public class CallbackManager {

    /** The outcome of a flow that ended without success or failure, e.g. a closed login page. */
    public static final int CODE_CANCEL = -20000;

    private static final CallbackManager sInstance = new CallbackManager();

    private final Slot login = new Slot("login");
    private final Slot switchAccount = new Slot("switch");
    private final Slot socialBind = new Slot("socialBind");
    private boolean bindRoleSuccess;
    private boolean verifyAccountSuccess;
    private FPAccountDeleteCallback deleteAccountCallback;
    private FPXDelegate fpxDelegate;
    private FPXCallback fpxCallback;

    private CallbackManager() {
    }

    public static CallbackManager getInstance() {
        return sInstance;
    }

    public void attachLoginCallback(FPAccountVerifyCallback callback) {
        login.attach(callback);
    }

    public void setLoginAccountSuccess() {
        login.success();
    }

    public void setLoginAccountFail(int code) {
        login.fail(code);
    }

    public void callLoginAccount() {
        login.call();
    }

    public void attachSwitchCallback(FPAccountVerifyCallback callback) {
        switchAccount.callback = callback;
    }

    public void resetSwitchAccountCode() {
        switchAccount.fail(CODE_CANCEL);
    }

    public void setSwitchAccountSuccess() {
        switchAccount.success();
    }

    public void setSwitchAccountFail(int code) {
        switchAccount.fail(code);
    }

    public void callSwitchAccount() {
        switchAccount.call();
    }

    public void attachSocialBindCallback(FPAccountVerifyCallback callback) {
        socialBind.attach(callback);
    }

    public void setSocialBindSuccess() {
        socialBind.success();
    }

    public void callSocialBind() {
        socialBind.call();
    }

    /** A role bind is a login that also bound the game role. */
    public void setBindRoleSuccess() {
        bindRoleSuccess = true;
    }

    /** Delivers a recorded role bind as a login success. */
    public void callBindRole() {
        if (bindRoleSuccess) {
            bindRoleSuccess = false;
            login.success();
            login.call();
        }
    }

    /** An account verified by code or password on the session-login page is signed in. */
    public void setVerifyAccountSuccess() {
        verifyAccountSuccess = true;
    }

    /** Delivers a recorded verification as a login success. */
    public void callVerifyAccount() {
        if (verifyAccountSuccess) {
            verifyAccountSuccess = false;
            login.success();
            login.call();
        }
    }

    public void attachDeleteAccountCallback(FPAccountDeleteCallback callback) {
        deleteAccountCallback = callback;
    }

    public void callDeleteAccount() {
        if (deleteAccountCallback != null) {
            deleteAccountCallback.onDeleteAccount();
        }
    }

    public void attachFPXDelegate(FPXDelegate delegate) {
        fpxDelegate = delegate;
    }

    public FPXDelegate getFpxDelegate() {
        return fpxDelegate;
    }

    public void attachFPXCallback(FPXCallback callback) {
        fpxCallback = callback;
    }

    /** The page waiting for the FPX delegate's result, handed over once; null when none waits. */
    public FPXCallback getFPXCallback() {
        FPXCallback callback = fpxCallback;
        fpxCallback = null;
        return callback;
    }

    /**
     * One callback with the outcome it has not been given yet.
     */
    private static final class Slot {
        private final String name;
        private FPAccountVerifyCallback callback;
        private boolean pending;
        private boolean success;
        private int code;

        Slot(String name) {
            this.name = name;
        }

        void attach(FPAccountVerifyCallback callback) {
            this.callback = callback;
            fail(CODE_CANCEL);
        }

        void success() {
            pending = true;
            success = true;
        }

        void fail(int code) {
            pending = true;
            success = false;
            this.code = code;
        }

        void call() {
            if (!pending) {
                return;
            }
            pending = false;
            FunLog.i("[CallbackManager|call] {0} success:{1} code:{2}", name, success, code);
            if (callback == null) {
                return;
            }
            if (success) {
                callback.onSuccess(AccountManager.getInstance().getFpUser());
            } else {
                callback.onFail(code);
            }
        }
    }
}
