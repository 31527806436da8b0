package com.obterex.sdk.account;

import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.callback.FPAccountDeleteCallback;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;
import com.obterex.sdk.account.delegate.FPXDelegate;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.impl.ObteRexIDInternal;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Entry point of the account SDK: one shared instance that hands each call to a single
 * {@link ObteRexIDInternal}.
 */
public final class ObteRexID {

    private static final ObteRexID sInstance = new ObteRexID();

    private final ObteRexIDInternal internal = new ObteRexIDInternal();

    private ObteRexID() {
    }

    public static ObteRexID getInstance() {
        return sInstance;
    }

    /** Takes the build info and loads the login config from the account server. */
    public void init(FPInfo fpInfo) {
        internal.init(fpInfo);
    }

    /** The FPX platform's hook: guest login, bind checks, logout and upgrades. */
    public void setAccountDelegate(FPXDelegate delegate) {
        internal.setAccountDelegate(delegate);
    }

    /** Signs in with the last session, or opens the login page. */
    public void login(FPAccountVerifyCallback callback) {
        internal.login(callback);
    }

    /** Always opens the login page. */
    public void loginUI(FPAccountVerifyCallback callback) {
        internal.loginUI(callback);
    }

    /** Signs in as a device guest on the FPX account server. */
    public void guestLogin(FPAccountVerifyCallback callback) {
        internal.guestLogin(callback);
    }

    /** Starts a new guest game on this device; the new guest reaches the callback. */
    public void startNewGame(FPAccountVerifyCallback callback) {
        internal.startNewGame(callback);
    }

    /** Opens the login page to switch account; the result reaches the switch callback. */
    public void switchAccount() {
        internal.switchAccount();
    }

    public void logout() {
        internal.logout();
    }

    public void openUserCenter(long serverId, long pid) {
        internal.openUserCenter(serverId, pid);
    }

    /**
     * Signs in with the social account; the callback gets the first outcome only, as the guest
     * upgrade it may start records a login of its own.
     */
    public void socialLoginWithType(ConstantInternal.LoginType loginType, FPAccountVerifyCallback callback) {
        AtomicBoolean called = new AtomicBoolean();
        internal.socialLoginWithType(loginType, new FPAccountVerifyCallback() {
            @Override
            public void onSuccess(FPUser fpUser) {
                if (called.compareAndSet(false, true)) {
                    callback.onSuccess(fpUser);
                }
            }

            @Override
            public void onFail(int code) {
                if (called.compareAndSet(false, true)) {
                    callback.onFail(code);
                }
            }
        });
    }

    public void socialOnlyBindWithType(ConstantInternal.LoginType loginType, FPAccountVerifyCallback callback) {
        internal.socialOnlyBindWithType(loginType, callback);
    }

    public void attachSwitchCallback(FPAccountVerifyCallback callback) {
        internal.attachSwitchCallback(callback);
    }

    public void attachDeleteAccountCallback(FPAccountDeleteCallback callback) {
        internal.attachDeleteAccountCallback(callback);
    }

    /** Closes every page of the account SDK. */
    public void closeAllView() {
        internal.closeAllView();
    }
}
