/*
 * Connects the game to a user-center account service and to a help center, and reports results
 * through PlatformCallback. attachBaseContext parses the config into platformConfig. init then
 * builds an FPInfo from it, registers delegates and callbacks with ObteRexID, sets up the help
 * center and stores the top Activity. Login picks a route from the last login type kept in
 * preferences: guest login through PlatformApi, user-center login whose token socialLogin trades
 * for a platform account, or a social provider. The success paths record the new last type, store
 * user data in FPXData and fire the login, logout or upgrade callbacks. openUserCenter,
 * getAccountInfo and binding later read that same stored type.
 */
package com.obterex.sdk.fpx.obterex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.AppUtils;
import com.milavia.sdk.base.utils.FunDevice;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.fptickets.KGHelpCenter;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.FPInfo;
import com.obterex.sdk.account.ObteRexID;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;
import com.obterex.sdk.account.callback.FPXCallback;
import com.obterex.sdk.account.delegate.FPXDelegate;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.FPXInternal;
import com.obterex.sdk.fpx.core.base.ActivityStackManager;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXGameData;
import com.obterex.sdk.fpx.core.data.FPXUserData;
import com.obterex.sdk.fpx.core.http.helper.FunRequestHelper;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;
import com.obterex.sdk.fpx.core.utils.FunSPUtil;
import com.obterex.sdk.fpx.core.utils.JsonUtils;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.platform.PlatformCallback;
import com.obterex.sdk.fpx.platform.PlatformTemplate;
import com.obterex.sdk.fpx.platform.api.PlatformApi;
import com.obterex.sdk.fpx.platform.info.account.AccountInfo;
import com.obterex.sdk.fpx.platform.view.PlatformGuestLoginErrorView;
import com.obterex.sdk.fpx.platform.view.PlatformTipsView;
import com.obterex.sdk.fpx.platform.view.PlatformViewHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * fun plus 平台  海外版
 */
public class PlatformObteRexAccount extends PlatformTemplate {
    /**
     * 配置信息
     */
    private Config platformConfig;

    /**
     * Preference key for the last login route. Guest success writes LOGIN_TYPE_GUEST. socialLogin
     * and accountUpgrade success write LOGIN_TYPE_OBTEREX, and logout writes
     * LOGIN_TYPE_SWITCH_ACCOUNT. A read falls back to -1 when nothing has been written yet.
     */
    private static final String SP_LOGIN_TYPE_LAST = "SP_LOGIN_TYPE_LAST";
    /**
     * 上一次的登录方式
     */
    private static final int LOGIN_TYPE_GUEST = 1;
    /**
     * Values 1, 2 and 3 are stored as ints under SP_LOGIN_TYPE_LAST. getAccountInfo returns the
     * raw stored number as account_type, so changing these values changes what callers see.
     */
    private static final int LOGIN_TYPE_OBTEREX = 2;
    private static final int LOGIN_TYPE_SWITCH_ACCOUNT = 3;

    /**
     * Set only in init, from the top of the activity stack. It is the context for every preference
     * read and write and for the exit view, so a call made before init uses a null activity.
     */
    private Activity mActivity;
    /**
     * Eagerly created single instance; the constructor is private, so getInstance is the only way
     * in.
     */
    private static final PlatformObteRexAccount sInstance = new PlatformObteRexAccount();

    public static PlatformObteRexAccount getInstance() {
        return sInstance;
    }

    private PlatformObteRexAccount() {
        FunLog.d("---------- PlatformObteRexAccount ----------");
    }

    /**
     * Logs the signing certificate hashes and then fills platformConfig. init and the other
     * methods read platformConfig, so this has to run first.
     */
    @Override
    public void attachBaseContext(Context context, String config) {
        FunLog.d("[PlatformObteRexAccount|attachBaseContext]");
        AppUtils.printSHA1(context);
        AppUtils.printKeyHash(context);
        parseConfig(config);
    }

    /**
     * Reads the channel config string and the shared domain configs into one Config object. Fields
     * come from three sources: the fp_account and help_center domain configs, the "extr" block of
     * the channel config, and the core "account" and fpx configs.
     */
    private void parseConfig(String config) {
        try {
            JSONObject object = FunJson.toJObject(config);
            String channelSdkType = FunJson.optString(object, "sdk_type");
            // A pay-only channel returns before Config is created, so platformConfig stays null
            // and nothing account-related is configured.
            if (channelSdkType.equals("ChannelUseTypeOnlyPay")) {
                return;
            }
            platformConfig = new Config();

            // Credentials for the user-center service. Only api_iv has an explicit default here,
            // so it is the one field with a stated fallback value before obteRexUserCenterInit
            // converts it to bytes.
            JSONObject fpAccount = BaseWrapperManager.getInstance().getHttpDomainConfig("fp_account");
            platformConfig.appSecret = FunJson.optString(fpAccount, "api_secret");
            platformConfig.apiKey = FunJson.optString(fpAccount, "api_key");
            platformConfig.apiIV = FunJson.optString(fpAccount, "api_iv", "");
            platformConfig.apiVersion = FunJson.optString(fpAccount, "api_version");
            platformConfig.smVAppId = FunJson.optString(fpAccount, "sm_app_id");
            platformConfig.smVOrganization = FunJson.optString(fpAccount, "sm_organization");
            platformConfig.passportUrl = BaseWrapperManager.getInstance().getHttpDomainUrl("fp_account");

            // Integer feature switches with defaults. The login toast is on (1) unless the config
            // says otherwise. Quick login, the delete button, the new-account button and
            // subject_id default to 0.
            JSONObject extraConfig = FunJson.optJObject(object, "extr");
            platformConfig.lang = FunJson.optString(extraConfig, "lang");
            platformConfig.isOpenLoginToast = FunJson.optInt(extraConfig, "is_open_login_toast", 1);
            platformConfig.googleClientId = FunJson.optString(extraConfig, "google_client_id");
            platformConfig.isOpenQuickLogin = FunJson.optInt(extraConfig, "is_open_quick_login", 0);
            platformConfig.isShowDeleteBtn = FunJson.optInt(extraConfig, "is_show_delete_btn", 0);
            platformConfig.isShowStartNewGameBtn = FunJson.optInt(extraConfig, "is_open_new_account_btn", 0);
            platformConfig.subjectId = FunJson.optInt(extraConfig, "subject_id", 0);

            JSONObject helpCenter = BaseWrapperManager.getInstance().getHttpDomainConfig("help_center");
            platformConfig.helpCenterUrl = BaseWrapperManager.getInstance().getHttpDomainUrl("help_center");
            platformConfig.helpCenterAppId = FunJson.optString(helpCenter, "api_app_id");
            platformConfig.helpCenterSecretKey = FunJson.optString(helpCenter, "api_secret_key");
            platformConfig.packageId = BaseWrapperManager.getInstance().getFpxConfig("package_id").toString();

            // twitter
            platformConfig.twitterKey = FunJson.optString(extraConfig, "twitter_key");
            platformConfig.twitterSecret = FunJson.optString(extraConfig, "twitter_secret");

            // line
            platformConfig.lineChannelId = FunJson.optString(extraConfig, "line_channel_id");

            // The second credential set, for the platform account server. The key and IV are taken
            // from the shared request helper, and the IV is stored as UTF-8 bytes because
            // FPInfo.fpxApiIV is passed through as-is.
            JSONObject account = BaseWrapperManager.getInstance().getHttpDomainConfig("account");
            platformConfig.fpxAppId = BaseWrapperManager.getInstance().getFpxConfig("app_id").toString();
            platformConfig.fpxAppSecret = BaseWrapperManager.getInstance().getFpxConfig("app_secret").toString();
            platformConfig.fpxApiKey = FunRequestHelper.getInstance().getApiKey();
            platformConfig.fpxApiIV = FunRequestHelper.getInstance().getApiIv().getBytes(FunIOUtil.UTF8_CHARSET);
            platformConfig.fpxServerUrl = BaseWrapperManager.getInstance().getHttpDomainUrl("account");
            platformConfig.channelId = BaseWrapperManager.getInstance().getFpxConfig("channel_id").toString();
            platformConfig.packageId = BaseWrapperManager.getInstance().getFpxConfig("package_id").toString();
            platformConfig.riskSMAppId = FunJson.optString(account, "risk_sm_app_id");
            platformConfig.riskSMOrganization = FunJson.optString(account, "risk_sm_organization");
        } catch (Throwable e) {
            // Any failure in parsing, including a lookup throwing partway, reports init failure
            // 10200 with the exception message. platformConfig may then hold only the fields set
            // before the failure.
            PlatformCallback.getInstance().initCallback(10200, "配置参数解析错误：" + e.getMessage());
        }
    }

    /**
     * False when the user center could not be set up (reported as 10200).
     */
    private boolean obteRexUserCenterInit() {
        // Runs on every init, setLang and uploadConfig call. Each run builds a new FPInfo from the
        // current platformConfig, re-initialises ObteRexID and re-registers the delegate, the
        // delete, switch, bridge-hook and BI hooks.
        try {
            FPInfo fpInfo = new FPInfo();
            fpInfo.AppId = BaseWrapperManager.getInstance().getFpxConfig("app_id").toString();
            fpInfo.AppSecret = platformConfig.appSecret;
            fpInfo.ApiKey = platformConfig.apiKey;
            // The IV string becomes UTF-8 bytes here. The fpx IV on the next block was already
            // converted in parseConfig.
            fpInfo.ApiIV = platformConfig.apiIV.getBytes(FunIOUtil.UTF8_CHARSET);
            fpInfo.ApiVersion = platformConfig.apiVersion;
            // The language comes from the device locale at call time, not from
            // platformConfig.lang.
            fpInfo.lang = FunLanguageUtils.getLocaleLang();
            fpInfo.ServerUrl = platformConfig.passportUrl;
            fpInfo.SmVAppid = platformConfig.smVAppId;
            fpInfo.SmVOrganization = platformConfig.smVOrganization;
            fpInfo.gameArea = FPAccountAreaEnum.GLOBAL;
            fpInfo.fpDeviceId = FunDevice.getFpDeviceId();
            fpInfo.fpDeviceToken = FunDevice.getFpDeviceToken();
            // Fixed switches: account switching and guest mode are on, the caller is marked as
            // this SDK, and delete-account is disabled in FPInfo. The delete button is controlled
            // separately by isShowDeleteBtn below.
            fpInfo.isOpenSwitch = true;
            fpInfo.isOpenGuest = true;
            fpInfo.isFromFPXSDK = true;
            fpInfo.isDeleteAccountEnable = false;
            fpInfo.googleClientId = platformConfig.googleClientId;
            fpInfo.subjectId = platformConfig.subjectId;

            fpInfo.fpxAppId = platformConfig.fpxAppId;
            fpInfo.fpxApiKey = platformConfig.fpxApiKey;
            fpInfo.fpxApiIV = platformConfig.fpxApiIV;
            fpInfo.fpxAppSecret = platformConfig.fpxAppSecret;
            fpInfo.fpxServerUrl = platformConfig.fpxServerUrl;
            fpInfo.channelId = platformConfig.channelId;
            fpInfo.packageId = platformConfig.packageId;

            fpInfo.riskSMAppId = platformConfig.riskSMAppId;
            fpInfo.rishSMOrganization = platformConfig.riskSMOrganization;

            // Both config flags map any nonzero int to true. For example, is_open_new_account_btn
            // = 2 still shows the button.
            fpInfo.isShowDeleteBtn = platformConfig.isShowDeleteBtn != 0;
            fpInfo.isShowStartNewGameBtn = platformConfig.isShowStartNewGameBtn == 0 ? false : true;

            // Social providers are registered only when their config is present. Google needs a
            // client ID. Twitter is keyed on the key alone, so an empty secret is still sent. Line
            // needs a channel ID. Facebook is always added with an empty object.
            if (!TextUtils.isEmpty(platformConfig.googleClientId)) {
                JSONObject googleConfig = new JSONObject();
                FunJson.put(googleConfig, "clientId", platformConfig.googleClientId);
                fpInfo.socialConfig.put("Google", googleConfig);
            }

            fpInfo.socialConfig.put("Facebook", new JSONObject());

            if (!TextUtils.isEmpty(platformConfig.twitterKey)) {
                JSONObject twitterConfig = new JSONObject();
                FunJson.put(twitterConfig, "key", platformConfig.twitterKey);
                FunJson.put(twitterConfig, "secret", platformConfig.twitterSecret);
                fpInfo.socialConfig.put("Twitter", twitterConfig);
            }

            if (!TextUtils.isEmpty(platformConfig.lineChannelId)) {
                JSONObject lineConfig = new JSONObject();
                FunJson.put(lineConfig, "channelID", platformConfig.lineChannelId);
                fpInfo.socialConfig.put("Line", lineConfig);
            }

            // init must run before the delegate and callbacks below are attached to the same
            // ObteRexID instance.
            ObteRexID.getInstance().init(fpInfo);

            // The delegate is how the user-center UI calls back into this class. It asks for
            // account-state checks and for login, logout and upgrade actions.
            ObteRexID.getInstance().setAccountDelegate(new FPXDelegate() {
                @Override
                public void checkAccountState(FPUser fpUser, FPXDelegateCallback fpxDelegateCallback) {
                    checkChannelInfo(fpUser, fpxDelegateCallback);
                }

                @Override
                public void login(ConstantInternal.LoginType loginType) {
                    // For a guest request, the previous route decides the mode. When the last
                    // login was LOGIN_TYPE_OBTEREX, guestLogin runs as a switch and reports logout
                    // success instead of login success. Any non-guest type is treated as a bind
                    // request.
                    if (loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST) {
                        // 游客登录  判断上次以哪种方式登录
                        int loginTypeLast = FunSPUtil.getInt(mActivity, SP_LOGIN_TYPE_LAST, -1);
                        guestLogin(loginTypeLast == LOGIN_TYPE_OBTEREX);
                    } else {
                        // 社交绑定
                        socialOnlyBindWithType(loginType);
                    }
                }

                @Override
                public void logout() {
                    PlatformObteRexAccount.this.logout();
                }

                @Override
                public void accountUpgrade(FPUser fpUser, boolean isSwitchAccount) {
                    // The incoming isSwitchAccount is not forwarded; false is passed. The success
                    // path therefore reports upgradeCallback rather than opening the user center.
                    PlatformObteRexAccount.this.accountUpgrade(fpUser, false);
                }
            });
            // Account deletion from the user center is forwarded to the privacy module's
            // deleteAccount action with no arguments.
            ObteRexID.getInstance().attachDeleteAccountCallback(() -> FPX.call("privacy", "deleteAccount", null));

            // A successful switch in the user center goes to switchAccount. A failed switch has an
            // empty handler, so no callback is fired.
            ObteRexID.getInstance().attachSwitchCallback(new FPAccountVerifyCallback() {
                @Override
                public void onSuccess(FPUser fpUser) {
                    PlatformObteRexAccount.this.switchAccount(fpUser);
                }

                @Override
                public void onFail(int code) {
                }
            });

            // 退出账号回调  code为1时表示成功
            FPXInternal.getInstance().setBridgeHookListener((module, action, data) -> {
                // Only the platform/logout bridge event is reported. The user id falls back to "0"
                // and the account id to "" when no user or no platform data is held, and code 1 is
                // sent to BI as success.
                if ("platform".equals(module) && "logout".equals(action)) {
                    JSONObject logoutJson = JsonUtils.parseObject(data);
                    FPUser fpUser = AccountManager.getInstance().getFpUser();
                    int logoutResult = (int) logoutJson.opt("code"); // 1:成功
                    String userId = fpUser != null ? String.valueOf(fpUser.fpUid) : "0";
                    String accountId = fpUser != null && fpUser.fpxUserData != null ? fpUser.fpxUserData.accountId : "";
                    if (logoutResult == 1) {
                        BIUtils.deleteAccount(userId, accountId, true);
                    } else {
                        BIUtils.deleteAccount(userId, accountId, false);
                    }
                }
            });

            // BI上报
            FunSdk.setBiInterface((evt, params) -> {
                Map<String, Object> biMap = new HashMap<>();
                JSONObject jsonObject = FunJson.toJObject(params);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = jsonObject.opt(key);
                    biMap.put(key, value);
                }
                FPXLogAgent.getInstance().traceEvent(evt, "core", biMap);
            });

            return true;
        } catch (Throwable e) {
            PlatformCallback.getInstance().initCallback(10200, "配置参数解析错误：" + e.getMessage());
            return false;
        }
    }

    /**
     * 初始化
     */
    @Override
    public void init() {
        // Order matters. super.init, then user-center setup, then help center, then mActivity. The
        // help center is set up even if the user-center step failed. Only a successful user-center
        // step reports init code 1.
        super.init();
        boolean ready = obteRexUserCenterInit();
        helpCenterInit();
        mActivity = ActivityStackManager.getInstance().getTopActivity();

        // A failed user center setup has already reported 10200.
        if (ready) {
            PlatformCallback.getInstance().initCallback(1, "ok");
        }
    }

    @Override
    public void setLang(Map<String, Object> parameters) {
        // Stores the new language and then rebuilds the user center. platformConfig must already
        // exist, so this relies on parseConfig having created it.
        super.setLang(parameters);
        // lang
        if (parameters.containsKey("lang")) {
            Object lang = parameters.get("lang");
            if (lang != null) {
                platformConfig.lang = lang.toString();
            }
        }

        obteRexUserCenterInit();
    }

    /**
     * Overrides selected Config fields from the map and rebuilds the user center with them. A key
     * that is absent or mapped to null leaves its field unchanged. Values are stored through
     * toString, so non-string values are accepted.
     */
    public void uploadConfig(Map<String, Object> map) {
        if (map.containsKey("api_iv")) {
            Object param = map.get("api_iv");
            if (param != null) {
                platformConfig.apiIV = param.toString();
            }
        }

        if (map.containsKey("api_key")) {
            Object param = map.get("api_key");
            if (param != null) {
                platformConfig.apiKey = param.toString();
            }
        }

        if (map.containsKey("api_version")) {
            Object param = map.get("api_version");
            if (param != null) {
                platformConfig.apiVersion = param.toString();
            }
        }

        if (map.containsKey("api_secret")) {
            Object param = map.get("api_secret");
            if (param != null) {
                platformConfig.appSecret = param.toString();
            }
        }

        if (map.containsKey("passport_url")) {
            Object param = map.get("passport_url");
            if (param != null) {
                platformConfig.passportUrl = param.toString();
            }
        }

        if (map.containsKey("lang")) {
            Object param = map.get("lang");
            if (param != null) {
                platformConfig.lang = param.toString();
            }
        }

        if (map.containsKey("sm_app_id")) {
            Object param = map.get("sm_app_id");
            if (param != null) {
                platformConfig.smVAppId = param.toString();
            }
        }

        if (map.containsKey("sm_organization")) {
            Object param = map.get("sm_organization");
            if (param != null) {
                platformConfig.smVOrganization = param.toString();
            }
        }

        obteRexUserCenterInit();
    }

    @Override
    public void login(Map<String, Object> extraData) {
        FunLog.d("[PlatformObteRexAccount|login] {0}" + extraData);
        // A null map is replaced so the containsKey checks below run on an empty map instead of
        // throwing.
        if (extraData == null) {
            extraData = new HashMap<>();
        }

        String loginMethod = "";
        // 上次登录方式
        int loginTypeLast = FunSPUtil.getInt(mActivity, SP_LOGIN_TYPE_LAST, -1);
        // After a user-center or bound login, the user-center login runs again and any requested
        // type is ignored. After a guest login, guest login repeats without switch mode.
        if (loginTypeLast == LOGIN_TYPE_OBTEREX) {
            // 自动登录FunPlus账号
            obteRexLogin();
            loginMethod = "fp";
        } else if (loginTypeLast == LOGIN_TYPE_GUEST) {
            // 游客帐号登录
            guestLogin(false);
            loginMethod = "guest";
        } else if (loginTypeLast == LOGIN_TYPE_SWITCH_ACCOUNT) {
            // 上次已登出
            if (extraData.containsKey("type") && extraData.get("type") != null) {
                // After a logout, facebook and google go to their providers. Any other type string
                // opens the user-center login, while BI still receives that raw type string as the
                // method.
                String type = extraData.get("type").toString();
                loginMethod = type;
                if (type.equals("facebook")) {
                    socialLoginWithType(ConstantInternal.LoginType.KEY_LOGIN_TYPE_FACEBOOK);
                } else if (type.equals("google")) {
                    socialLoginWithType(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GOOGLE);
                } else {
                    obteRexLogin();
                }
            } else {
                obteRexLogin();
                loginMethod = "fp";
            }
        } else {
            // 无登录记录
            if (extraData.containsKey("type") && extraData.get("type") != null) {
                String type = extraData.get("type").toString();
                loginMethod = type;
                if (type.equals("facebook")) {
                    socialLoginWithType(ConstantInternal.LoginType.KEY_LOGIN_TYPE_FACEBOOK);
                } else if (type.equals("google")) {
                    socialLoginWithType(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GOOGLE);
                } else if (platformConfig.isOpenQuickLogin == 1) {
                    guestLogin(false);
                    loginMethod = "guest";
                } else {
                    obteRexLogin();
                }
            } else {
                if (platformConfig.isOpenQuickLogin == 1) {
                    guestLogin(false);
                    loginMethod = "guest";
                } else {
                    obteRexLogin();
                    loginMethod = "fp";
                }
            }
        }
        // Sent right away, before the asynchronous login reports back, so it records the attempt
        // rather than the outcome.
        BIUtils.clickFPXLogin(loginMethod);
    }

    /**
     * 游客帐号登录
     *
     * @param isSwitchAccount 是否为切换帐号
     */
    private void guestLogin(boolean isSwitchAccount) {
        // The guest request is posted 500 ms later on a Handler bound to the calling thread's
        // Looper, so the calling thread must have one.
        new Handler().postDelayed(() -> {
            PlatformApi.guestLogin(result -> {
                // On success there are two hand-offs. If an FPXCallback is registered, it gets the
                // converted user data. Otherwise a guest FPUser is logged in through
                // AccountManager with guest status set, and the login-account callbacks fire.
                if (result.code == 1) {
                    BIUtils.clickFPXLoginFinish(((FPXUserData) result.data).accountId, "guest", true, "");

                    FPXCallback fpxCallback = CallbackManager.getInstance().getFPXCallback();
                    if (fpxCallback != null) {
                        fpxCallback.callback(result.code, userForm((FPXUserData) result.data));
                    } else {
                        FPUser guestObterexUser = new FPUser();
                        guestObterexUser.loginType = ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST;
                        guestObterexUser.fpxUserData = userForm((FPXUserData) result.data);
                        AccountManager.getInstance().loginSuccess(null, guestObterexUser);
                        AccountManager.getInstance().setGuestStatus(true);
                        CallbackManager.getInstance().setLoginAccountSuccess();
                        CallbackManager.getInstance().callLoginAccount();
                    }

                    JSONObject loginDataJSON = null;
                    try {
                        // Malformed loginData only prints a stack trace. The login callback then
                        // receives null data instead of failing.
                        loginDataJSON = new JSONObject(((FPXUserData) result.data).loginData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // 缓存最近一次的登录方式
                    FunSPUtil.putInt(mActivity, SP_LOGIN_TYPE_LAST, LOGIN_TYPE_GUEST);
                    // In switch mode, logout success is reported before the user data is replaced.
                    // Otherwise the data is stored first, then the optional toast shows, then
                    // loginCallback(1) fires with the server message.
                    if (isSwitchAccount) {
                        // 游客登录成功，全登出逻辑
                        PlatformCallback.getInstance().logoutCallback(1, "logout success");
                        FPXData.getInstance().updateUserData((FPXUserData) result.data);
                    } else {
                        FPXData.getInstance().updateUserData((FPXUserData) result.data);
                        if (platformConfig.isOpenLoginToast == 1) {
                            PlatformTipsView.showView(-1, FunResUtil.getString("fpx_fp_login_guest"));
                        }
                        PlatformCallback.getInstance().loginCallback(1, result.msg, loginDataJSON);
                    }
                    // 保存是否显示游客信息
                    FunSPref.putBool(FunSdk.getAppContext(), "isShowGuest", !((FPXUserData) result.data).isFormal);
                } else {
                    // In switch mode, every failure code is reported the same way: BI failure plus
                    // login code 10107.
                    if (isSwitchAccount) {
                        // 切换帐号时游客登录失败
                        BIUtils.clickFPXLoginFinish("", "guest", false, String.valueOf(result.code));
                        PlatformCallback.getInstance().loginCallback(10107, "游客账号登录失败，请重试", null);
                    } else {
                        // Outside switch mode, codes 101000, 400, 403 and 500 close the
                        // fp-user-center views and show the guest error view. These codes send no
                        // BI finish event and no login callback. Any other code reports 10107.
                        if (result.code == 101000 || result.code == 400 || result.code == 403 || result.code == 500) {
                            FunViewManager.closeAllView("fp-user-center");
                            PlatformGuestLoginErrorView.showView();
                        } else {
                            BIUtils.clickFPXLoginFinish("", "guest", false, String.valueOf(result.code));
                            PlatformCallback.getInstance().loginCallback(10107, "游客账号登录失败，请重试", null);
                        }
                    }
                }
            });
        }, 500);
    }

    /**
     * 指定渠道登录
     */
    private void socialLoginWithType(ConstantInternal.LoginType loginType) {
        // A successful provider login is traded for a platform account through socialLogin (not a
        // switch). Every failure code is reported as 10100, so the provider's code is not passed
        // on.
        ObteRexID.getInstance().socialLoginWithType(loginType, new FPAccountVerifyCallback() {
            @Override
            public void onSuccess(FPUser fpUser) {
                socialLogin(false, fpUser);
            }

            @Override
            public void onFail(int code) {
                PlatformCallback.getInstance().loginCallback(10100, "渠道账号登录取消", null);
            }
        });
    }

    /**
     * 社交帐号绑定，游客状态下登录后升级帐号
     */
    private void socialOnlyBindWithType(ConstantInternal.LoginType type) {
        // A guest session upgrades: it signs in with the provider and binds that user-center
        // account to the guest's platform account. A non-guest session only attaches the provider
        // to the current user-center account and reports bind success. In both cases a failure
        // reports upgrade code 10106 with the provider code appended.
        int loginTypeLast = FunSPUtil.getInt(mActivity, SP_LOGIN_TYPE_LAST, -1);
        if (LOGIN_TYPE_GUEST == loginTypeLast) {
            ObteRexID.getInstance().socialLoginWithType(type, new FPAccountVerifyCallback() {
                @Override
                public void onSuccess(FPUser fpUser) {
                    // 游客帐号升级
                    PlatformObteRexAccount.this.accountUpgrade(fpUser, false);
                }

                @Override
                public void onFail(int code) {
                    PlatformCallback.getInstance().upgradeCallback(10106, "socialOnlyBindWithType error:plz check params:" + code, null);
                }
            });
        } else {
            ObteRexID.getInstance().socialOnlyBindWithType(type, new FPAccountVerifyCallback() {
                @Override
                public void onSuccess(FPUser fpUser) {
                    PlatformCallback.getInstance().upgradeCallback(1, "bind success", null);
                }

                @Override
                public void onFail(int code) {
                    PlatformCallback.getInstance().upgradeCallback(10106, "socialOnlyBindWithType error:plz check params:" + code, null);
                }
            });
        }
    }

    public void upgrade(Map<String, Object> parameters) {
        // Only "facebook" and "google" are accepted. Any other value, an absent key or a null
        // value reports 10106 without starting a bind.
        if (parameters.containsKey("type") && parameters.get("type") != null) {
            String type = parameters.get("type").toString();
            if (type.equals("facebook")) {
                socialOnlyBindWithType(ConstantInternal.LoginType.KEY_LOGIN_TYPE_FACEBOOK);
                return;
            } else if (type.equals("google")) {
                socialOnlyBindWithType(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GOOGLE);
                return;
            }
        }
        PlatformCallback.getInstance().upgradeCallback(10106, "type字段异常", null);
    }

    /**
     * FunPlus帐号登录
     */
    private void obteRexLogin() {
        // Opens the user-center login. A non-guest result is traded for a platform account through
        // socialLogin. A guest result only writes a log line here, so no login callback fires from
        // this path.
        ObteRexID.getInstance().login(new FPAccountVerifyCallback() {
            @Override
            public void onSuccess(FPUser fpUser) {
                // The BI event is sent before the guest check and reads fpUser and its loginType
                // directly, so both must be non-null on success.
                BIUtils.loginUserCenter(String.valueOf(fpUser.fpUid), fpUser.loginType.title, true, "");
                // 游客登录无需socialLogin
                if (fpUser != null && fpUser.loginType.getCode() == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST.getCode()) {
                    FunLog.d("guest login  do not neet socialLogin");
                } else {
                    socialLogin(false, fpUser);
                }
            }

            @Override
            public void onFail(int code) {
                PlatformCallback.getInstance().loginCallback(10100, "渠道账号登录取消", null);
            }
        });
    }

    /**
     * ObteRexId(fp_token)  -> FPX账号(fpx_token)
     */
    private void socialLogin(boolean isSwitchAccount, FPUser fpUser) {
        // Trades the user-center uid and session key for a platform account. This is the step that
        // produces the platform account data and the login or logout callback.
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.userId = String.valueOf(fpUser.fpUid);
        accountInfo.token = fpUser.sessionKey;

        PlatformApi.socialLoginNew(accountInfo, result -> {
            // Success clears guest status and records LOGIN_TYPE_OBTEREX. In switch mode it
            // reports logout success before updating data. Otherwise it updates data, shows the
            // toast with the provider code and display name when enabled, and reports login
            // success.
            if (result.code == 1) {
                BIUtils.clickFPXLoginFinish(((FPXUserData) result.data).accountId, fpUser.loginType.title, true, "");

                AccountManager.getInstance().setGuestStatus(false);
                JSONObject loginDataJSON = null;
                try {
                    loginDataJSON = new JSONObject(((FPXUserData) result.data).loginData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 缓存最近一次的登录方式
                FunSPUtil.putInt(mActivity, SP_LOGIN_TYPE_LAST, LOGIN_TYPE_OBTEREX);

                if (isSwitchAccount) {
                    PlatformCallback.getInstance().logoutCallback(1, "logout success");
                    FPXData.getInstance().updateUserData((FPXUserData) result.data);
                } else {
                    FPXData.getInstance().updateUserData((FPXUserData) result.data);
                    if (platformConfig.isOpenLoginToast == 1) {
                        PlatformTipsView.showView(fpUser.loginType.getCode(), fpUser.userDisplayName);
                    }
                    PlatformCallback.getInstance().loginCallback(1, result.msg, loginDataJSON);
                }

                // Update User Data
                fpUser.fpxUserData = userForm((FPXUserData) result.data);
                AccountManager.saveCurrentAccount(fpUser);
            } else {
                // The BI failure event uses the account id already on fpUser if there is one, else
                // "". The caller gets login code 10108 with the server message.
                BIUtils.clickFPXLoginFinish(fpUser.fpxUserData != null ? fpUser.fpxUserData.accountId : "", fpUser.loginType.title, false, String.valueOf(result.code));
                PlatformCallback.getInstance().loginCallback(10108, result.msg, null);
            }
        });
    }

    public String getAccountInfo(Map<String, Object> parameters) {
        // Returns a JSON string describing the current account. The user data from FPXData is read
        // without a null check, so a user must be stored. account_type is the raw stored type, -1
        // when no login has been recorded.
        int loginTypeLast = FunSPUtil.getInt(mActivity, SP_LOGIN_TYPE_LAST, -1);
        JSONObject info = new JSONObject();
        FPXUserData fpxUserData = FPXData.getInstance().getUserData();

        FunJson.put(info, "app_id", BaseWrapperManager.getInstance().getFpxConfig("app_id"));
        FunJson.put(info, "channel_id", BaseWrapperManager.getInstance().getFpxConfig("channel_id"));
        FunJson.put(info, "package_id", BaseWrapperManager.getInstance().getFpxConfig("package_id"));
        FunJson.put(info, "channel_uid", fpxUserData.userId);
        FunJson.put(info, "account_id", fpxUserData.accountId);
        FunJson.put(info, "account_type", loginTypeLast);

        JSONArray socialBind = new JSONArray();
        // Bindings are listed only after a user-center login with a current FPUser. Otherwise
        // social_bind is an empty array.
        if (loginTypeLast == LOGIN_TYPE_OBTEREX) {
            if (AccountManager.getInstance().getFpUser() != null) {
                for (FPUser.BindInfo bindInfo : AccountManager.getInstance().getFpUser().bindInfo) {
                    // Four bind types are exported, and the phone type is exported as "mobile".
                    // Other types are skipped, and list order follows bindInfo. A user bound to
                    // email and then google gets two entries in that order.
                    switch (bindInfo.bindType) {
                        case KEY_LOGIN_TYPE_FACEBOOK: {
                            JSONObject jobj = new JSONObject();
                            FunJson.put(jobj, "social_type", "facebook");
                            FunJson.put(jobj, "social_name", bindInfo.displayName);
                            socialBind.put(jobj);
                            break;
                        }

                        case KEY_LOGIN_TYPE_PHONE: {
                            JSONObject jobj = new JSONObject();
                            FunJson.put(jobj, "social_type", "mobile");
                            FunJson.put(jobj, "social_name", bindInfo.displayName);
                            socialBind.put(jobj);
                            break;
                        }

                        case KEY_LOGIN_TYPE_EMAIL: {
                            JSONObject jobj = new JSONObject();
                            FunJson.put(jobj, "social_type", "email");
                            FunJson.put(jobj, "social_name", bindInfo.displayName);
                            socialBind.put(jobj);
                            break;
                        }

                        case KEY_LOGIN_TYPE_GOOGLE: {
                            JSONObject jobj = new JSONObject();
                            FunJson.put(jobj, "social_type", "google");
                            FunJson.put(jobj, "social_name", bindInfo.displayName);
                            socialBind.put(jobj);
                            break;
                        }

                        default:
                            break;
                    }
                }
            }
        }

        FunJson.put(info, "social_bind", socialBind);

        return info.toString();
    }

    /**
     * 切换帐号回调流程
     */
    private void switchAccount(FPUser fpUser) {
        // formAction 1 means the switched account has to be bound first: accountUpgrade runs in
        // switch mode and opens the user center on success. Any other value logs in directly
        // through socialLogin in switch mode, which reports logout success.
        if (fpUser.formAction == 1) {
            accountUpgrade(fpUser, true);
        } else {
            socialLogin(true, fpUser);
        }
    }

    /**
     * Account 账号绑定
     */
    private void accountUpgrade(FPUser fpUser, boolean isSwitchAccount) {
        // Binds the user-center account, sent as "fp_account" with an empty extra object, to the
        // current platform account.
        PlatformApi.accountBind(fpUser.sessionKey, String.valueOf(fpUser.fpUid), "fp_account", new JSONObject(), result -> {
            // Success records LOGIN_TYPE_OBTEREX, stores the new data and reports the bind to BI.
            // Switch mode then opens the user center, and an upgrade reports code 1. Either way,
            // the registered FPXCallback or the AccountManager login flow is notified.
            if (result.code == 1) {
                FunSPUtil.putInt(mActivity, SP_LOGIN_TYPE_LAST, LOGIN_TYPE_OBTEREX);
                FPXData.getInstance().updateUserData((FPXUserData) result.data);
                BIUtils.bindFPX(String.valueOf(fpUser.fpUid), ((FPXUserData) result.data).accountId);
                if (isSwitchAccount) {
                    openUserCenter(new HashMap<>());
                } else {
                    PlatformCallback.getInstance().upgradeCallback(1, "bind success", null);
                }
                FPXCallback fpxCallback = CallbackManager.getInstance().getFPXCallback();
                if (fpxCallback != null) {
                    fpxCallback.callback(result.code, userForm((FPXUserData) result.data));
                } else {
                    AccountManager.getInstance().loginSuccess(null, fpUser);
                    CallbackManager.getInstance().setLoginAccountSuccess();
                    CallbackManager.getInstance().callLoginAccount();
                }
                BIUtils.guestBind(String.valueOf(fpUser.fpUid), ((FPXUserData) result.data).accountId, fpUser.loginType.title, true, "");
            } else {
                // A failed switch sends no upgrade callback. A failed upgrade always reports 10106
                // with the server message. For codes 10106 and 110004 it first logs the stored
                // guest account back in through AccountManager.
                if (!isSwitchAccount) { //切换账号场景失败时不回到游客账号
                    if (result.code == 10106 || result.code == 110004) {//若是游客状态绑定失败，登录到游客账号
                        FPUser guestObterexUser = new FPUser();
                        guestObterexUser.loginType = ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST;
                        guestObterexUser.fpxUserData = AccountManager.getInstance().getGuestAccount().fpxUserData;
                        AccountManager.getInstance().loginSuccess(null, guestObterexUser);
                    }
                    PlatformCallback.getInstance().upgradeCallback(10106, "bind fail:" + result.msg, null);
                }
                // Any registered FPXCallback receives the raw failure code and message in both
                // modes.
                FPXCallback fpxCallback = CallbackManager.getInstance().getFPXCallback();
                if (fpxCallback != null) {
                    fpxCallback.callback(result.code, result.msg);
                }
            }
            // A failed bind carries no account data: the guest's own account is reported.
            try {
                // BI failure reporting is wrapped so an exception while reading the stored user
                // data is only printed and cannot escape the response callback.
                if (result.code != 1) {
                    BIUtils.guestBind(String.valueOf(fpUser.fpUid), FPXData.getInstance().getUserData().accountId, fpUser.loginType.title, false, String.valueOf(result.code));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 登出
     */
    @Override
    public void logout() {
        FunLog.i("[PlatformObterex|logout]");
        // Recording LOGIN_TYPE_SWITCH_ACCOUNT sends the next login down the post-logout branch,
        // which honours a requested provider type. Logout success is reported as soon as the
        // user-center logout call returns.
        FunSPUtil.putInt(mActivity, SP_LOGIN_TYPE_LAST, LOGIN_TYPE_SWITCH_ACCOUNT);
        ObteRexID.getInstance().logout();
        PlatformCallback.getInstance().logoutCallback(1, "logout success");
    }

    @Override
    public void pay(float amount, String productId, String productName, String productDesc, String extraData) {
    }

    @Override
    public void exit() {
        // Shows the exit view on the activity stored in init. Exit code 1 is reported only from
        // the view's listener.
        PlatformViewHelper.getInstance().showExitView(mActivity, v -> PlatformCallback.getInstance().exitCallback(1, "ok"));
    }

    @Override
    public void openUserCenter(Map<String, Object> extraData) {
        FunLog.i("[PlatformObterex|openUserCenter]");

        int loginTypeLast = FunSPUtil.getInt(mActivity, SP_LOGIN_TYPE_LAST, -1);
        // After a user-center login, the user id and the game data's fpId are parsed as longs and
        // passed as the user and subject ids. A null or non-numeric value is caught and printed,
        // and the center does not open.
        if (loginTypeLast == LOGIN_TYPE_OBTEREX) {
            // FunPlus帐号登录
            try {
                long fpId = Long.parseLong(FPXData.getInstance().getUserData().userId);
                long subjectId = Long.parseLong(FPXData.getInstance().getGameData().fpId);
                ObteRexID.getInstance().openUserCenter(fpId, subjectId);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if (loginTypeLast == LOGIN_TYPE_GUEST) {
            // 游客帐号登录
            ObteRexID.getInstance().openUserCenter(-1L, -1L);
        } else {
            FunLog.i("[PlatformObterex|openUserCenter] Fail:Must login account");
        }
    }

    @Override
    public boolean hasUserCenter(Map<String, Object> extraData) {
        // The user center is always offered, whatever the login state.
        return true;
    }

    @Override
    public void enterGame(FPXGameData gameData) {
    }

    @Override
    public void startNewGame(Map<String, Object> extraData) {
        // The result goes back through the wrapper as platform/startNewGame. Success sends code 1
        // with the new account's loginData parsed as JSON, or null if it does not parse. Failure
        // sends the user center's error code.
        ObteRexID.getInstance().startNewGame(new FPAccountVerifyCallback() {
            @Override
            public void onSuccess(FPUser fpUser) {
                JSONObject loginDataJSON = null;
                try {
                    loginDataJSON = new JSONObject(fpUser.fpxUserData.loginData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                BaseWrapperManager.getInstance().wrapperCallback("platform",
                        "startNewGame",
                        1,
                        "start new game success",
                        loginDataJSON);
            }

            @Override
            public void onFail(int errorCode) {
                BaseWrapperManager.getInstance().wrapperCallback("platform",
                        "startNewGame",
                        errorCode,
                        "start new game failed",
                        null);
            }
        });
    }

    @Override
    public boolean openStoreEnable(Map<String, Object> parameters) {
        // The store entry is always enabled.
        return true;
    }

    @Override
    public void openStore(Map<String, Object> parameters) {
        super.openStore(parameters);

        try {
            // First tries the store app with a market URI restricted to the com.android.vending
            // package. If that throws, for example when the app is absent or there is no activity,
            // it opens the web store page instead, provided an activity exists.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + FunSdk.getActivity().getPackageName()));
            intent.setPackage("com.android.vending");
            FunSdk.getActivity().startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
            Activity ctx = FunSdk.getActivity();
            if (ctx != null) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + ctx.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            }
        }
    }

    private void checkChannelInfo(FPUser fpUser, FPXDelegate.FPXDelegateCallback callback) {
        // Asks the server whether the user-center account has a platform account. Both outcomes
        // send the current role name (or "" when unset) as role_nickname. Only the true/false flag
        // differs, and nothing happens when the callback is null.
        AccountInfo info = new AccountInfo();
        info.userId = String.valueOf(fpUser.fpUid);
        info.token = fpUser.sessionKey;

        PlatformApi.checkChannelInfo(info, result -> {
            if (result.code == 1) {
                if (callback != null) {
                    String roleNickname = FPXData.getInstance().getGameData().roleName;
                    roleNickname = roleNickname != null ? roleNickname : "";
                    Map<String, String> extraInfo = new HashMap<>();
                    extraInfo.put("role_nickname", roleNickname);
                    callback.onResult(true, extraInfo);
                }
            } else {
                // 110003 (no game account yet) and any failed check, so the page is not left
                // waiting: the bind is offered.
                if (callback != null) {
                    String roleNickname = FPXData.getInstance().getGameData().roleName;
                    roleNickname = roleNickname != null ? roleNickname : "";
                    Map<String, String> extraInfo = new HashMap<>();
                    extraInfo.put("role_nickname", roleNickname);
                    callback.onResult(false, extraInfo);
                }
            }
        });
    }

    public com.obterex.sdk.account.bean.FPXUserData userForm(FPXUserData fpxUserData) {
        // Copies the core user data field by field into the account module's bean for FPXCallback
        // and FPUser. List and other object fields are assigned by reference, so fpIdList is
        // shared with the source object.
        com.obterex.sdk.account.bean.FPXUserData data = new com.obterex.sdk.account.bean.FPXUserData();
        data.accountId = fpxUserData.accountId;
        data.userId = fpxUserData.userId;
        data.ticket = fpxUserData.ticket;

        data.loginData = fpxUserData.loginData;
        data.userIdCreateTs = fpxUserData.userIdCreateTs;

        data.fpIdList = fpxUserData.fpIdList;
        data.currentFpId = fpxUserData.currentFpId;
        data.isNew = fpxUserData.isNew;

        data.sessionKey = fpxUserData.sessionKey;
        data.isFormal = fpxUserData.isFormal;
        data.deleteAccountTimeDown = fpxUserData.deleteAccountTimeDown;

        return data;
    }

    /**
     * 判断是否有帮助中心的入口
     */
    @Override
    public boolean hasHelpCenter(Map<String, Object> parameters) {
        // The help center entry is always offered.
        return true;
    }

    /**
     * 打开帮助中心
     */
    @Override
    public void openHelpCenter(Map<String, Object> parameters) {
        super.openHelpCenter(parameters);

        // 在主线程打开帮助中心
        ThreadUtil.runOnUI(() -> {
            JSONObject openParams = new JSONObject();
            if (FPXData.getInstance().getUserData().accountId != null && !FPXData.getInstance().getUserData().accountId.isEmpty()) {
                if (parameters.containsKey("scene")) {
                    FunJson.put(openParams, "scene", parameters.get("scene"));
                } else {
                    FunJson.put(openParams, "scene", "3");
                }
                FunJson.put(openParams, "serverId", FPXData.getInstance().getGameData().serverId);
                FunJson.put(openParams, "accountId", FPXData.getInstance().getUserData().accountId);
                FunJson.put(openParams, "fp_uid", FPXData.getInstance().getUserData().userId);
                FunJson.put(openParams, "fpid", FPXData.getInstance().getGameData().fpId);
                FunJson.put(openParams, "role_id", FPXData.getInstance().getGameData().roleId);
                FunJson.put(openParams, "role_name", FPXData.getInstance().getGameData().roleName);
            } else {
                if (parameters.containsKey("scene")) {
                    FunJson.put(openParams, "scene", parameters.get("scene"));
                } else {
                    FunJson.put(openParams, "scene", "1");
                }
                FunJson.put(openParams, "serverId", "");
                FunJson.put(openParams, "accountId", "");
                FunJson.put(openParams, "fp_uid", "");
                FunJson.put(openParams, "fpid", "");
                FunJson.put(openParams, "role_id", "");
                FunJson.put(openParams, "role_name", "");
            }
            KGHelpCenter.Instance().openTickets(openParams);
        });
    }

    private void helpCenterInit() {
        // Sets up the help center once with the domain URL and app ids. The API app id and secret
        // are added only when they are non-empty. The response listener handles later action, bi
        // and unread events.
        JSONObject configJson = new JSONObject();
        FunJson.put(configJson, "baseUrl", platformConfig.helpCenterUrl);
        if (platformConfig.helpCenterAppId != null && !platformConfig.helpCenterAppId.isEmpty()) {
            FunJson.put(configJson, "apiAppId", platformConfig.helpCenterAppId);
        }
        if (platformConfig.helpCenterSecretKey != null && !platformConfig.helpCenterSecretKey.isEmpty()) {
            FunJson.put(configJson, "apiSecretKey", platformConfig.helpCenterSecretKey);
        }
        FunJson.put(configJson, "appId", BaseWrapperManager.getInstance().getFpxConfig("app_id").toString());
        FunJson.put(configJson, "channel", BaseWrapperManager.getInstance().getFpxConfig("channel_id").toString());
        FunJson.put(configJson, "subchannel", BaseWrapperManager.getInstance().getFpxConfig("sub_channel_id").toString());
        FunJson.put(configJson, "packageId", BaseWrapperManager.getInstance().getFpxConfig("package_id").toString());
        FunJson.put(configJson, "lang", FunLanguageUtils.getLocaleLang());

        KGHelpCenter.Instance().initWithConfig(configJson, response -> {
            int code = response.optInt("code");
            String type = response.optString("type");
            JSONObject data = response.optJSONObject("data");
            switch (type) {
                // In action events, closeView is recognised but nothing is done, and other actions
                // are ignored.
                case "action":
                    //行为回调
                    if (code == 0 && data != null) {
                        String action = data.optString("sdkEvent");
                        if (action.equals("closeView")) {
                            //关闭界面事件，不做处理
                        }
                    }
                    break;
                case "bi":
                    //统计回调
                    if (code == 0 && data != null) {
                        String event = data.optString("event");
                        JSONObject detail = FunJson.toJObject(data.optString("detail"));
                        Map<String, Object> map = new HashMap<>();
                        Iterator<String> iterator = detail.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            Object value = detail.opt(key);
                            map.put(key, value);
                        }
                        FPXLogAgent.getInstance().traceEvent(event, "custom", map);
                    }
                    break;
                case "unread":
                    //未读消息查询
                    JSONObject callbackJSON = new JSONObject();
                    // The unread flag is "1" when the code is 0 and "2" otherwise. The wrapper
                    // result code is 1 with the same message in both cases, so callers must read
                    // the "unread" field. The scene is copied back when the event carries data.
                    if (code == 0) {
                        FunJson.put(callbackJSON, "unread", "1");
                        if (data != null) {
                            FunJson.put(callbackJSON, "scene", data.optString("scene"));
                        }
                        BaseWrapperManager.getInstance().wrapperCallback("platform",
                                "getHelpCenterUnread",
                                1,
                                "get unread success",
                                callbackJSON);
                    } else {
                        FunJson.put(callbackJSON, "unread", "2");
                        if (data != null) {
                            FunJson.put(callbackJSON, "scene", data.optString("scene"));
                        }
                        BaseWrapperManager.getInstance().wrapperCallback("platform",
                                "getHelpCenterUnread",
                                1,
                                "get unread success",
                                callbackJSON);
                    }
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * 查询帮助中心未读消息
     */
    public void getHelpCenterUnread(Map<String, Object> parameters) {
        // Uses the same parameter rules as openHelpCenter, but runs on the calling thread. The
        // answer arrives later through the "unread" branch of the listener set in helpCenterInit,
        // so init must have run first.
        JSONObject openParams = new JSONObject();
        if (FPXData.getInstance().getUserData().accountId != null && !FPXData.getInstance().getUserData().accountId.isEmpty()) {
            if (parameters.containsKey("scene")) {
                FunJson.put(openParams, "scene", parameters.get("scene"));
            } else {
                FunJson.put(openParams, "scene", "3");
            }
            FunJson.put(openParams, "serverId", FPXData.getInstance().getGameData().serverId);
            FunJson.put(openParams, "accountId", FPXData.getInstance().getUserData().accountId);
            FunJson.put(openParams, "fp_uid", FPXData.getInstance().getUserData().userId);
            FunJson.put(openParams, "fpid", FPXData.getInstance().getGameData().fpId);
            FunJson.put(openParams, "role_id", FPXData.getInstance().getGameData().roleId);
            FunJson.put(openParams, "role_name", FPXData.getInstance().getGameData().roleName);

        } else {
            if (parameters.containsKey("scene")) {
                FunJson.put(openParams, "scene", parameters.get("scene"));
            } else {
                FunJson.put(openParams, "scene", "1");
            }
            FunJson.put(openParams, "serverId", "");
            FunJson.put(openParams, "accountId", "");
            FunJson.put(openParams, "fp_uid", "");
            FunJson.put(openParams, "fpid", "");
            FunJson.put(openParams, "role_id", "");
            FunJson.put(openParams, "role_name", "");
        }
        KGHelpCenter.Instance().requestUnreadMessage(openParams);
    }

    @Override
    public String getPlatformName() {
        // Fixed platform identifiers returned to the core unchanged.
        return "ObteRex-Account-Global";
    }

    @Override
    public String getPlatformVersion() {
        return "1.5.0-dev";
    }
}
