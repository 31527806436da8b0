package com.obterex.sdk.account.impl;

import android.content.Context;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.FunTools;
import com.obterex.sdk.account.FPRole;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bean.LoginHistory;
import com.obterex.sdk.account.notify.EventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user, the device's guest account and the history of accounts signed in on this
 * device (newest first), all kept in the preferences. The current login is the history entry of
 * the signed-in account; a later login() signs it in again by its session.
 */
public class AccountManager {

    private static final String SP_USER = "fp_account__user";
    private static final String SP_GUEST = "fp_account__guest";
    private static final String SP_HISTORY = "fp_account__login_history";
    private static final String SP_CURRENT_UID = "fp_account__current_uid";
    private static final String SP_GUEST_STATUS = "fp_account__guest_status";

    private static AccountManager sInstance;

    private FPUser fpUser;
    private FPUser guestAccount;
    private final List<LoginHistory> loginHistory = new ArrayList<>();
    private long currentUid;

    @SuppressWarnings("unchecked")
    private AccountManager() {
        Context context = FunSdk.getAppContext();
        fpUser = (FPUser) FunTools.readObject(context, SP_USER);
        guestAccount = (FPUser) FunTools.readObject(context, SP_GUEST);
        Object history = FunTools.readObject(context, SP_HISTORY);
        if (history instanceof List) {
            loginHistory.addAll((List<LoginHistory>) history);
        }
        currentUid = Long.parseLong(FunSPref.getStr(context, SP_CURRENT_UID, "0"));
    }

    public static synchronized AccountManager getInstance() {
        if (sInstance == null) {
            sInstance = new AccountManager();
        }
        return sInstance;
    }

    /** The signed-in user, or null. */
    public FPUser getFpUser() {
        return fpUser;
    }

    /**
     * Makes user the signed-in user. A non-null role is set on it (a null role leaves its role).
     * A guest is kept as the device's guest account; any other account goes to the top of the
     * history and becomes the current login.
     */
    public void loginSuccess(FPRole role, FPUser user) {
        if (user == null) {
            return;
        }
        if (role != null) {
            user.fpRole = role;
        }
        fpUser = user;
        Context context = FunSdk.getAppContext();
        FunTools.saveObject(context, SP_USER, user);
        if (user.loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST) {
            guestAccount = user;
            FunTools.saveObject(context, SP_GUEST, user);
            setCurrentUid(0);
            return;
        }
        removeHistory(user.fpUid);
        LoginHistory history = new LoginHistory();
        history.type = user.loginType;
        history.session = user.sessionKey;
        history.fpUid = user.fpUid;
        history.name = TextUtils.isEmpty(user.userDisplayName) ? String.valueOf(user.fpUid) : user.userDisplayName;
        history.loginTime = System.currentTimeMillis();
        loginHistory.add(0, history);
        saveHistory();
        setCurrentUid(user.fpUid);
    }

    /** Whether the signed-in user is an FPX device guest. */
    public boolean getGuestStatus() {
        return FunSPref.getBool(FunSdk.getAppContext(), SP_GUEST_STATUS, false);
    }

    public void setGuestStatus(boolean isGuest) {
        FunSPref.putBool(FunSdk.getAppContext(), SP_GUEST_STATUS, isGuest);
    }

    /** The device's guest account, or null when no guest signed in. */
    public FPUser getGuestAccount() {
        return guestAccount;
    }

    public void deleteGuestAccount() {
        guestAccount = null;
        FunSPref.putStr(FunSdk.getAppContext(), SP_GUEST, "");
    }

    /** The history, newest first; the list itself, so removing from it removes the entry. */
    public List<LoginHistory> getLoginHistory() {
        return loginHistory;
    }

    /** The history entry of the signed-in account, or null after logout. */
    public LoginHistory getCurrentLogin() {
        for (LoginHistory history : loginHistory) {
            if (currentUid != 0 && history.fpUid == currentUid) {
                return history;
            }
        }
        return null;
    }

    /** Drops the account's history entry; it is no longer the current login. */
    public void deleteHistoryAccount(long fpUid) {
        removeHistory(fpUid);
        saveHistory();
        if (currentUid == fpUid) {
            setCurrentUid(0);
        }
    }

    /**
     * Takes the bind list and name of the server's answer onto the signed-in user (an answer for
     * another account, as after a guest's bind, signs that account in) and tells the pages
     * (EVENT_BIND_ACTION_SUCCESS).
     */
    public void bindActionSuccess(FPUser user, boolean isSwitchBind) {
        takeBindInfo(user);
    }

    /** Same as a bind: the answer's bind list replaces the user's. */
    public void unBindActionSuccess(FPUser user) {
        takeBindInfo(user);
    }

    private void takeBindInfo(FPUser user) {
        if (user == null) {
            return;
        }
        if (fpUser == null || fpUser.fpUid != user.fpUid) {
            // A guest's bind signs the bound account in.
            loginSuccess(null, user);
        } else {
            fpUser.bindInfo = user.bindInfo;
            if (!TextUtils.isEmpty(user.userDisplayName)) {
                fpUser.userDisplayName = user.userDisplayName;
            }
        }
        saveCurrentAccount(fpUser);
        EventHandler.buildEvent().setTag("EVENT_BIND_ACTION_SUCCESS").post();
    }

    /** Nobody is signed in; the history stays. */
    public void logout() {
        fpUser = null;
        FunSPref.putStr(FunSdk.getAppContext(), SP_USER, "");
        setCurrentUid(0);
    }

    /** Stores user (with its FPX data) as the signed-in user. */
    public static void saveCurrentAccount(FPUser user) {
        AccountManager manager = getInstance();
        manager.fpUser = user;
        Context context = FunSdk.getAppContext();
        FunTools.saveObject(context, SP_USER, user);
        if (user != null && user.loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST) {
            manager.guestAccount = user;
            FunTools.saveObject(context, SP_GUEST, user);
        }
    }

    private void removeHistory(long fpUid) {
        for (int i = loginHistory.size() - 1; i >= 0; i--) {
            if (loginHistory.get(i).fpUid == fpUid) {
                loginHistory.remove(i);
            }
        }
    }

    private void saveHistory() {
        FunTools.saveObject(FunSdk.getAppContext(), SP_HISTORY, new ArrayList<>(loginHistory));
    }

    private void setCurrentUid(long fpUid) {
        currentUid = fpUid;
        FunSPref.putStr(FunSdk.getAppContext(), SP_CURRENT_UID, String.valueOf(fpUid));
    }
}
