/*
 * Exposes the account SDK's public operations (init, login, guest login, account switching, user
 * center, social login and binding) and routes each one through the shared singletons
 * AccountManager, ConfigManager and CallbackManager. init merges the caller's FPInfo and loads the
 * operating config, from the server or from the cache if the request fails, and then marks the SDK
 * ready. Most interactive entry points first call checkInit, which retries loading the config if
 * it is still missing. Results reach callers through callbacks attached to CallbackManager before
 * the work starts. init should run first, because setInit hands the stored fpInfo to SocialFactory
 * and that field stays null until init sets it.
 */
package com.obterex.sdk.account.impl;

import android.app.Activity;
import android.content.Context;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.DeviceUtils;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.FPInfo;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPConfig;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bean.LoginHistory;
import com.obterex.sdk.account.bean.SocialInfo;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.callback.FPAccountDeleteCallback;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;
import com.obterex.sdk.account.delegate.FPXDelegate;
import com.obterex.sdk.account.presenter.FPLoadingView;
import com.obterex.sdk.account.presenter.FPLoginView;
import com.obterex.sdk.account.presenter.FPUserCenterNewView;
import com.obterex.sdk.account.social.SocialFactory;
import com.obterex.sdk.account.social.impl.FacebookHelper;
import com.obterex.sdk.account.social.impl.GoogleHelper;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.utils.FPToast;

import org.json.JSONException;
import org.json.JSONObject;

public class ObteRexIDInternal {

    /**
     * Reports whether a usable config is in place. It is called synchronously when the SDK is
     * already ready, and otherwise from the config request's callback.
     */
    public interface OnCheckInitListener{
        void onResult(boolean success);
    }

    /**
     * Set to true only after a config has been applied (from the server or the cache) or when
     * ConfigManager says no HTTP request is needed. checkInit uses it to skip the request.
     */
    private boolean isInit = false;
    /**
     * True means idle. login and loginUI share this flag, so while one of them is waiting on
     * checkInit the other only logs and returns. isFinishSwitchAccount guards switchAccount in the
     * same way.
     */
    private boolean isFinishLoginAccount=true;
    private boolean isFinishSwitchAccount=true;

    //保存入参
    private FPInfo fpInfo;

    /**
     * Prepares the SDK: stores parameters, starts loading the config, sets the language and
     * initializes the Google and Facebook helpers. The helpers are set up straight away, without
     * waiting for the config response.
     */
    public void init(FPInfo fpInfo){
        // fpInfo is created once and later calls merge into it, so a second init adds its fields
        // on top of the first instead of replacing the object.
        if(this.fpInfo==null){
            this.fpInfo = new FPInfo();
        }
        this.fpInfo.merge(fpInfo);
        // Reads gameArea from the argument rather than from the merged copy. The privacy policy
        // counts as pre-agreed for any area except CN.
        this.fpInfo.isDefaultPrivacyAgree = fpInfo.gameArea!=FPAccountAreaEnum.CN;//非中国区 点登录默认隐私政策同意
        //设置下运营配置相关参数
        ConfigManager.getInstance().setBuildInfo(this.fpInfo);
        FunLog.e("[AccountInternal|init]");
        Activity activity = FunSdk.getActivity();
        // In no-HTTP mode the SDK is marked ready at once, using whatever config ConfigManager
        // already holds.
        if(ConfigManager.getInstance().isNeedHttpRequest()){
            //如果是支持http请求，则请求初始化信息，判断请求时否成功
            FPAccountAPI.getConfig(fpResult -> {
                // Success needs both code 0 and non-null data. Otherwise the cached config is
                // used. If there is no cache either, isInit stays false, and the next checkInit
                // call sends the request again.
                if (fpResult.code == 0 && fpResult.data != null) {
                    ConfigManager.getInstance().setConfig(fpResult.data);//后面的地方用到
                    setInit(true);
                } else {
                    //取缓存。
                    FPConfig cacheFPConfig = ConfigManager.getInstance().getFpConfigCache();
                    if (cacheFPConfig == null) {
                        FunLog.e("[AccountInternal|init] getConfig fail: plz check server");
                    } else {
                        //用缓存里面的值。赋值
                        ConfigManager.getInstance().setConfig(cacheFPConfig);//后面的地方用到
                        setInit(true);
                    }
                }
            });
        }else {
            setInit(true);
        }
        // The language is applied only when an activity exists and lang is non-empty; otherwise
        // the current language is kept.
        if (activity != null && this.fpInfo.lang != null && !this.fpInfo.lang.isEmpty()) {
            FunLanguageUtils.init(activity, this.fpInfo.lang);
        }
        //初始化 google和facebook helper
        JSONObject bundle = new JSONObject();
        // One bundle holding only clientId is passed to both helpers. If put throws, the exception
        // is printed and both helpers are still initialized with that bundle.
        try {
            bundle.put("clientId",this.fpInfo.googleClientId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GoogleHelper.getInstance().init(bundle);
        FacebookHelper.getInstance().init(bundle);
    }

    /**
     * Makes sure a config is loaded before the caller goes on, using the same server-then-cache
     * order as init. The listener is called exactly once on every path that reaches it.
     */
    private void checkInit(OnCheckInitListener onCheckInitListener){
        if (isInit) {
            if (onCheckInitListener!=null){
                onCheckInitListener.onResult(true);
            }
        }else{
            if(ConfigManager.getInstance().isNeedHttpRequest()){
                //如果是支持http请求，则请求初始化信息，判断请求时否成功
                FPAccountAPI.getConfig(fpResult -> {
                    if (fpResult.code == 0 && fpResult.data != null) {
                        ConfigManager.getInstance().setConfig(fpResult.data);
                        setInit(true);
                        if (onCheckInitListener!=null){
                            onCheckInitListener.onResult(true);
                        }
                    } else {
                        //取缓存。
                        FPConfig cacheFPConfig = ConfigManager.getInstance().getFpConfigCache();
                        if (cacheFPConfig == null) {
                            if (onCheckInitListener!=null){
                                // false is reported only when the server request fails and there
                                // is no cached config to fall back on.
                                onCheckInitListener.onResult(false);
                            }
                            FunLog.e("[AccountInternal|checkInit] getConfig fail: plz check server");
                        } else {
                            FunLog.e("[AccountInternal|checkInit] getConfig fail: start use cache");
                            //用缓存里面的值。赋值
                            ConfigManager.getInstance().setConfig(cacheFPConfig);
                            setInit(true);
                            if (onCheckInitListener!=null){
                                onCheckInitListener.onResult(true);
                            }
                        }
                    }
                });
            }else {
                setInit(true);
                if (onCheckInitListener!=null){
                    onCheckInitListener.onResult(true);
                }
            }
        }
    }

    /**
     * Signs in as a guest. Here success is code 1, while the session and social logins test for 0.
     * On success the result goes through CallbackManager to the attached login callback, not to
     * the callback argument. The argument is used only for failures, through onFail with the
     * server code.
     */
    public void guestLogin(FPAccountVerifyCallback callback){
        FPAccountAPI.guestLogin(fpResult -> {
            // The loading view is dismissed before any branch runs, so it closes on both success
            // and failure.
            FPLoadingView.dismissView();
            if(fpResult.code==1){
                AccountManager.getInstance().loginSuccess(null,fpResult.data);
                CallbackManager.getInstance().setLoginAccountSuccess();
                CallbackManager.getInstance().callLoginAccount();
                // Once the guest account is applied, every view tagged "fp-user-center" is closed.
                FunViewManager.closeAllView("fp-user-center");
            }else {
                callback.onFail(fpResult.code);
                FPToast.show(fpResult.msg,false);
            }
            FunLog.d("FPAccountAPI.guestLogin(result=="+fpResult);
        });

    }

    /**
     * Resumes the stored session if one exists. Otherwise it opens the login view, and the outcome
     * arrives later through the attached login callback.
     */
    public void login(FPAccountVerifyCallback callback){
        FunLog.e("[AccountInternal|login]");
        // The callback is attached before the fast-click check, so a tap that is rejected still
        // replaces the stored callback.
        CallbackManager.getInstance().attachLoginCallback(callback);
        if(FPClickUtils.isFastClick()){
            FunLog.e("[AccountInternal|login] fast click");
            return;
        }
        if(isFinishLoginAccount) {
            isFinishLoginAccount = false;
            checkInit(isSuccess -> {
                if (isSuccess){
                    LoginHistory loginHistory = AccountManager.getInstance().getCurrentLogin();
                    if(loginHistory == null){
                        //登录过的账号数量大于0
                        if(AccountManager.getInstance().getLoginHistory().size()>0){
                            // The choice of view depends on the history size. Example: one past
                            // account gives the quick-login view, and an empty history gives
                            // ConfigManager's default login type. 4 is the view mode this entry
                            // point uses.
                            FPLoginView.showLoginView(4, null, ConstantInternal.LoginType.KEY_LOGIN_QUICK_LOGIN,true);
                        }else{
                            FPLoginView.showLoginView(4, null, ConfigManager.getInstance().getDefaultLoginType(),true);
                        }
                    }else{
                        // Tries the stored session with its login type. If the server rejects it,
                        // the same login view is shown instead and no failure callback fires, so
                        // the user can sign in by hand.
                        FPAccountAPI.sessionLogin(false, loginHistory.type, loginHistory.session, fpResult -> {
                            if (fpResult.code == 0) {
                                AccountManager.getInstance().loginSuccess(null, fpResult.data);
                                AccountManager.getInstance().setGuestStatus(false);
                                CallbackManager.getInstance().setLoginAccountSuccess();
                                CallbackManager.getInstance().callLoginAccount();
                            } else {
                                if(AccountManager.getInstance().getLoginHistory().size()>0){
                                    FPLoginView.showLoginView(4, null, ConstantInternal.LoginType.KEY_LOGIN_QUICK_LOGIN,true);
                                }else{
                                    FPLoginView.showLoginView(4, null, ConfigManager.getInstance().getDefaultLoginType(),true);
                                }
                            }
                        });
                    }
                    // The flag is cleared as soon as the session request has been sent, not when
                    // its result arrives.
                    isFinishLoginAccount=true;
                }else {
                    isFinishLoginAccount=true;
                    // -10000 is the code reported when no config could be loaded.
                    CallbackManager.getInstance().setLoginAccountFail(-10000);
                    CallbackManager.getInstance().callLoginAccount();
                }
            });
        }else {
            FunLog.e("[AccountInternal|login] fast click");
        }
    }

    /**
     * Starts a fresh account for a signed-in user. On success it logs out the delegate, applies
     * the new account and saves it. Failures go to callback.onFail with -30000 or the server code.
     */
    public void startNewGame(final FPAccountVerifyCallback callback){
        // The player UUID is refreshed before the user check, so this also happens on the -30000
        // path.
        DeviceUtils.refreshPlayerUUID();
        final FPUser user = AccountManager.getInstance().getFpUser();
        // -30000 is returned without any request when there is no current user or it has no fpx
        // user data, because the sessionKey comes from that data.
        if(user==null || user.fpxUserData==null){
            callback.onFail(-30000);
        }else{
            FPAccountAPI.startNewGame(true,user.fpxUserData.sessionKey,fpResult -> {

                if(fpResult.code==1){
                    FPXDelegate delegate = CallbackManager.getInstance().getFpxDelegate();
                    if(delegate!=null){
                        // The delegate is logged out before the new account replaces the old one
                        // in AccountManager.
                        delegate.logout();
                    }else{
                        FunLog.w("FPUserCenterNewView fpxDelegate is null");
                    }
                    AccountManager.getInstance().loginSuccess(null,fpResult.data);
                    // commit writes synchronously, so the last login type is already stored when
                    // saveCurrentAccount and onSuccess run.
                    FunSdk.getAppContext().getApplicationContext().getSharedPreferences("fp_sdk__core_pref",Context.MODE_PRIVATE).edit().putInt("SP_LOGIN_TYPE_LAST",1).commit();
                    AccountManager.saveCurrentAccount(fpResult.data);
                    callback.onSuccess(fpResult.data);
                }else{
                    callback.onFail(fpResult.code);
                }
            });
        }
    }

    /**
     * Works like login but never tries the stored session; it always opens the login view. It
     * shares isFinishLoginAccount with login.
     */
    public void loginUI(FPAccountVerifyCallback callback){
        FunLog.e("[AccountInternal|login]");
        CallbackManager.getInstance().attachLoginCallback(callback);
        if(FPClickUtils.isFastClick()){
            FunLog.e("[AccountInternal|switchAccount] fast click");
            return;
        }
        if(isFinishLoginAccount) {
            isFinishLoginAccount = false;
            checkInit(isSuccess -> {
                if (isSuccess){
                    if(AccountManager.getInstance().getLoginHistory().size()>0){
                        FPLoginView.showLoginView(4, null, ConstantInternal.LoginType.KEY_LOGIN_QUICK_LOGIN,true);
                    }else{
                        FPLoginView.showLoginView(4, null, ConfigManager.getInstance().getDefaultLoginType(),true);
                    }
                    isFinishLoginAccount = true;
                }else {
                    isFinishLoginAccount=true;
                    CallbackManager.getInstance().setLoginAccountFail(-10000);
                    CallbackManager.getInstance().callLoginAccount();
                }
            });
        }else{
            FunLog.e("[AccountInternal|switchAccount] fast click");
        }
    }

    public void setAccountDelegate(FPXDelegate delegate){
        // startNewGame reads this delegate back through CallbackManager.getFpxDelegate.
        CallbackManager.getInstance().attachFPXDelegate(delegate);
    }


    /**
     * Runs each time a config is applied and re-initializes SocialFactory with the current fpInfo
     * and config. In no-HTTP mode that config is whatever ConfigManager already held.
     */
    private void setInit(boolean isInit){
        this.isInit=isInit;
        SocialFactory.init(this.fpInfo,ConfigManager.getInstance().getConfig());
    }


    /** --------- 设置外侧接口 ------------ */
    public void switchAccount(){
        // Only the in-progress flag guards this method; there is no fast-click check. The switch
        // result code is reset first so that an earlier outcome does not carry over. The login
        // view opens in mode 1.
        if(isFinishSwitchAccount) {
            isFinishSwitchAccount = false;
            CallbackManager.getInstance().resetSwitchAccountCode();
            FunLog.e("[AccountInternal|switchAccount]");
            checkInit(isSuccess -> {
                if (isSuccess){
                    //获取历史登录的账号
                    if(AccountManager.getInstance().getLoginHistory().size()>0){
                        FPLoginView.showLoginView(1, null, ConstantInternal.LoginType.KEY_LOGIN_QUICK_LOGIN,true);
                    }else{
                        FPLoginView.showLoginView(1, null, ConfigManager.getInstance().getDefaultLoginType(),true);
                    }
                    isFinishSwitchAccount = true;
                }else {
                    isFinishSwitchAccount=true;
                    // A config failure is reported to the switch callback with -10000.
                    CallbackManager.getInstance().setSwitchAccountFail(-10000);
                    CallbackManager.getInstance().callSwitchAccount();
                }
            });
        }else{
            FunLog.e("[AccountInternal|switchAccount] fast click");
        }
    }

    public void logout(){
        // Only the AccountManager session is cleared; isInit and the in-progress flags keep their
        // values.
        AccountManager.getInstance().logout();
    }

    /**
     * If no config can be loaded, nothing is shown and no callback fires. serverId is not read
     * here.
     */
    public void openUserCenter(long serverId, long pid){
        FunLog.d("[AccountInternal|openUserCenter]");
        if(FPClickUtils.isFastClick()){
            FunLog.e("[AccountInternal|openUserCenter] fast click");
            return;
        }
        checkInit(isSuccess -> {
            if (isSuccess){
                FPUser fpUser = AccountManager.getInstance().getFpUser();
                if(fpUser==null){
                    // With no signed-in user, the login view opens in mode 6 instead of the user
                    // center.
                    FPLoginView.showLoginView(6, null, ConfigManager.getInstance().getDefaultLoginType(),true);
                }else {
                    // A guest is identified to the user center by its fpx accountId, and any other
                    // login type by pid turned into text.
                    if (fpUser.loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST){
                        //游客账号
                        FPUserCenterNewView.showView(fpUser.fpxUserData.accountId);
                    }else{
                        //注册绑定的账号
                        FPUserCenterNewView.showView(String.valueOf(pid));
                    }
                }
            }
        });
    }

    /**
     * Gets a token from the social provider, then signs in with it through socialLogin. The
     * outcome arrives through the attached login callback.
     */
    public void socialLoginWithType(ConstantInternal.LoginType loginType, FPAccountVerifyCallback callback){
        CallbackManager.getInstance().attachLoginCallback(callback);
        if(FPClickUtils.isFastClick()){
            FunLog.e("[AccountInternal|switchAccount] fast click");
            return;
        }
        // For an unsupported type the login callback is fired with no toast and no success flag
        // set.
        if(SocialFactory.support(loginType)){
            SocialFactory.auth(loginType, fpResult -> {
                if(fpResult.code==1){
                    // Provider auth succeeds with code 1, and its data is then cast to SocialInfo.
                    socialLogin(loginType, (SocialInfo) fpResult.data);
                }else{
                    FPToast.show(SocialFactory.getFailedMsg(loginType),false);
                    CallbackManager.getInstance().callLoginAccount();
                }
            });
        }else{
            CallbackManager.getInstance().callLoginAccount();
        }
    }

    /**
     * Sends the social token to the server. Code 0 applies the login, 110011 asks for a captcha
     * first, and any other code reports failure.
     */
    private void socialLogin(ConstantInternal.LoginType loginType, SocialInfo data) {
        FPAccountAPI.socialLogin(loginType, data, fpResult -> {
            if(fpResult.code ==0){
                // On success the login is applied and the login callback fires, for a guest and a
                // signed-in account alike.
                AccountManager.getInstance().loginSuccess(null,fpResult.data);
                CallbackManager.getInstance().setLoginAccountSuccess();
                CallbackManager.getInstance().callLoginAccount();
                BIUtils.thirdBindResult(String.valueOf(fpResult.data.fpUid),fpResult.data.loginType.title,true);
            }else if(fpResult.code==110011){
                // After the captcha passes, the same type and data are sent again. This repeats
                // for as long as the server keeps answering 110011 and the captcha keeps passing.
                SMCaptchaManager.getInstance().showSmCaptchaWithView(() -> {
                    socialLogin(loginType,data);//验证通过后重新走该方法
                });
            }else{
                CallbackManager.getInstance().callLoginAccount();
                FPToast.show(fpResult.msg,false);
                // The analytics event gets the real uid only when both data and fpxUserData exist;
                // otherwise it sends "0" with the server message.
                if (fpResult.data != null && fpResult.data.fpxUserData!=null){
                    BIUtils.thirdBindResult(String.valueOf(fpResult.data.fpUid),fpResult.data.loginType.title,false);
                }else {
                    BIUtils.thirdBindResult("0",fpResult.msg,false);
                }
            }
        });
    }

    /**
     * The bind callback fires on both branches, but the success flag is set only for code 0, so
     * the callback can tell which case it got.
     */
    private void socialBind(ConstantInternal.LoginType loginType, SocialInfo data) {
        FPAccountAPI.socialBind(loginType, data, fpResult -> {
            if(fpResult.code ==0){
                AccountManager.getInstance().bindActionSuccess(fpResult.data,false);
                CallbackManager.getInstance().setSocialBindSuccess();
            }else{
                FPToast.show(fpResult.msg,false);
            }
            CallbackManager.getInstance().callSocialBind();
        });
    }

    /**
     * Same flow as socialLoginWithType, except the result goes to the social-bind callback and the
     * account is bound rather than signed in.
     */
    public void socialOnlyBindWithType(ConstantInternal.LoginType loginType, FPAccountVerifyCallback callback){
        CallbackManager.getInstance().attachSocialBindCallback(callback);
        if(FPClickUtils.isFastClick()){
            FunLog.e("[AccountInternal|switchAccount] fast click");
            return;
        }
        if(SocialFactory.support(loginType)){
            SocialFactory.auth(loginType, fpResult -> {
                if(fpResult.code==1){
                    socialBind(loginType, (SocialInfo) fpResult.data);
                }else{
                    FPToast.show(SocialFactory.getFailedMsg(loginType),false);
                    CallbackManager.getInstance().callSocialBind();
                }
            });
        }else{
            CallbackManager.getInstance().callSocialBind();
        }
    }

    /**
     * 切换账号的回调
     */
    public void attachSwitchCallback(FPAccountVerifyCallback callback){
        CallbackManager.getInstance().attachSwitchCallback(callback);
    }

    public void attachDeleteAccountCallback(FPAccountDeleteCallback callback){
        // The delete-account callback is only stored here for later use.
        CallbackManager.getInstance().attachDeleteAccountCallback(callback);
    }

    public void closeAllView() {
        // Uses the same "fp-user-center" tag that guestLogin closes after a successful login.
        FunViewManager.closeAllView("fp-user-center");
    }
}
