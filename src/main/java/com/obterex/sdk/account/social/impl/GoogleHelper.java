package com.obterex.sdk.account.social.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.lifecycle.FunLifecycle;
import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.SocialInfo;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.social.AuthResultListener;
import com.obterex.sdk.account.social.ISocialLogin;

import org.json.JSONObject;

/**
 * Google sign-in through play-services-auth. auth starts Google's sign-in activity; its result
 * comes back through the host activity's onActivityResult, which the game forwards to FPX and so
 * to FunSdk's lifecycle callbacks, where this helper reads the signed-in account.
 */
public class GoogleHelper implements ISocialLogin {

    /** Request code of the sign-in activity. */
    public static final int RC_SIGN_IN = 0x6F01;

    private static final GoogleHelper INSTANCE = new GoogleHelper();

    /** The server client id: asked for the id token sent as access_token. */
    private String clientId = "";
    /** The caller of the auth in progress; null when none is waiting. */
    private AuthResultListener pending;

    private GoogleHelper() {
        FunSdk.registerLifecycleCallback(this, new FunLifecycle.LifecycleCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == RC_SIGN_IN) {
                    onSignInResult(data);
                }
            }
        });
    }

    public static GoogleHelper getInstance() {
        return INSTANCE;
    }

    @Override
    public ConstantInternal.LoginType loginType() {
        return ConstantInternal.LoginType.KEY_LOGIN_TYPE_GOOGLE;
    }

    /**
     * Takes "clientId"; an empty one keeps the id given before.
     */
    @Override
    public void init(JSONObject config) {
        String id = config == null ? "" : config.optString("clientId");
        if (!TextUtils.isEmpty(id)) {
            clientId = id;
        }
    }

    @Override
    public void auth(AuthResultListener listener) {
        Activity activity = FunSdk.getActivity();
        pending = listener;
        activity.startActivityForResult(GoogleSignIn.getClient(activity, options()).getSignInIntent(), RC_SIGN_IN);
    }

    @Override
    public void logout() {
        Activity activity = FunSdk.getActivity();
        if (activity != null) {
            GoogleSignIn.getClient(activity, options()).signOut();
        }
    }

    private GoogleSignInOptions options() {
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail();
        if (!TextUtils.isEmpty(clientId)) {
            builder.requestIdToken(clientId);
        }
        return builder.build();
    }

    /**
     * Code 1 with the account as SocialInfo, 111102 when the user cancelled, 111103 otherwise.
     */
    private void onSignInResult(Intent data) {
        AuthResultListener listener = pending;
        pending = null;
        if (listener == null) {
            return;
        }
        try {
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            SocialInfo info = new SocialInfo(account.getId(), account.getIdToken(), account.getEmail(), account.getDisplayName(), "");
            listener.onResult(new FPResult<SocialInfo>(1, "success").setData(info));
        } catch (ApiException e) {
            FunLog.w("[GoogleHelper|onSignInResult] status {0}", e.getStatusCode());
            int code = e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED ? 111102 : 111103;
            listener.onResult(new FPResult<>(code, "google sign-in " + e.getStatusCode()));
        }
    }
}
