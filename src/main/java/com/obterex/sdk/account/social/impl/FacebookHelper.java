package com.obterex.sdk.account.social.impl;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.lifecycle.FunLifecycle;
import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.SocialInfo;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.social.AuthResultListener;
import com.obterex.sdk.account.social.ISocialLogin;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Facebook login through facebook-login. The SDK starts itself from the manifest's app id; auth
 * starts Facebook's login activity, whose result the game forwards to FPX and so to FunSdk's
 * lifecycle callbacks, which hand it to Facebook's CallbackManager; the login callback (this
 * class) then gets the access token.
 */
public class FacebookHelper implements ISocialLogin, FacebookCallback<LoginResult> {

    private static final FacebookHelper INSTANCE = new FacebookHelper();

    private final CallbackManager callbackManager = CallbackManager.Factory.create();
    /** The caller of the auth in progress; null when none is waiting. */
    private AuthResultListener pending;

    private FacebookHelper() {
        FunSdk.registerLifecycleCallback(this, new FunLifecycle.LifecycleCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    public static FacebookHelper getInstance() {
        return INSTANCE;
    }

    @Override
    public ConstantInternal.LoginType loginType() {
        return ConstantInternal.LoginType.KEY_LOGIN_TYPE_FACEBOOK;
    }

    /**
     * Nothing to take: the app id and client token are the manifest's.
     */
    @Override
    public void init(JSONObject config) {
    }

    @Override
    public void auth(AuthResultListener listener) {
        pending = listener;
        LoginManager.getInstance().registerCallback(callbackManager, this);
        LoginManager.getInstance().logIn(FunSdk.getActivity(), Arrays.asList("public_profile", "email"));
    }

    @Override
    public void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Code 1 with the token's user id and token as SocialInfo.
     */
    @Override
    public void onSuccess(LoginResult result) {
        AccessToken token = result.getAccessToken();
        deliver(new FPResult<SocialInfo>(1, "success").setData(new SocialInfo(token.getUserId(), token.getToken(), "", "", "")));
    }

    @Override
    public void onCancel() {
        deliver(new FPResult<>(111102, "facebook login cancelled"));
    }

    @Override
    public void onError(FacebookException error) {
        FunLog.w("[FacebookHelper|onError] {0}", error.getMessage());
        deliver(new FPResult<>(111103, "facebook login " + error.getMessage()));
    }

    private void deliver(FPResult<?> result) {
        AuthResultListener listener = pending;
        pending = null;
        if (listener != null) {
            listener.onResult(result);
        }
    }
}
