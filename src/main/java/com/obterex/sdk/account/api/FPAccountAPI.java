/*
 * Builds the account and FPX service HTTP calls for configuration, verification codes, logins,
 * account binding and game/role lookups, and turns each JSON answer into an FPResult for the
 * caller. Each public entry point fills a JSONObject with the shared app and device fields from
 * setBaseParams, adds its own fields, and hands it to send. send picks the ServerUrl or
 * fpxServerUrl base, reports a traceRum timing event, and forwards to a per-endpoint FunCallback.
 * That callback reads code, msg and data from the body, parses a bean and delivers it through
 * ThreadUtil.runOnUI, while failures go through handleFailureResponse. Guest login and guest bind
 * upgrade can resend their request once, after a risk check, through RiskCallback.
 */
package com.obterex.sdk.account.api;

import android.content.Context;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.event_notify.FunNotify;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.DeviceUtils;
import com.milavia.sdk.base.utils.FunDevice;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.bean.FPConfig;
import com.obterex.sdk.account.bean.FPGame;
import com.obterex.sdk.account.bean.FPGameRole;
import com.obterex.sdk.account.bean.FPLoginInfo;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bean.FPXUserData;
import com.obterex.sdk.account.bean.SocialInfo;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.presenter.FPLoadingView;
import com.obterex.sdk.account.view.widget.PlatformActivationView;
import com.obterex.sdk.bi.FunLogAgent;
import com.obterex.sdk.risk.FPRiskSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static and the class keeps no fields of its own beyond path constants; shared
 * state is read from ConfigManager, AccountManager and the static
 * PlatformActivationView.mActivationCode.
 */
public class FPAccountAPI {
    /**
     * Paths are appended to a base URL in send or buildAccountRequest*. GUEST_LOGIN,
     * START_NEW_GAME and BIND_UPGRADE are sent to fpxServerUrl; every other path here goes to
     * ServerUrl. The last path segment also names the monitoring event, e.g. "/api/get_config"
     * gives "fpa-get_config".
     */
    private static final String CONFIG = "/api/get_config";
    private static final String SEND_CODE = "/api/send_code";
    private static final String SEND_CODE_SESSION = "/api/send_code_session";
    private static final String SEND_CODE_UID = "/api/send_code_fpuid";
    private static final String LOGIN = "/api/login";
    private static final String GET_GAME_LIST = "/rolesapi/get_fp_game_list";
    private static final String GET_ROLE_LIST = "/rolesapi/get_fp_game_role_list";
    private static final String SWITCH_BIND = "/api/switch_bind"; // 更换绑定
    private static final String SOCIAL_BIND = "/api/social_bind"; // 社交账号绑定
    private static final String SOCIAL_UNBIND = "/api/social_unbind"; // 社交账号解绑定
    private static final String PWD_LOGIN = "/api/password_login";
    private static final String SWITCH_BIND_CHECKED = "/api/switch_check";
    private static final String VERIFY_CAPTCHA = "/api/behavior_verify";
    private static final String BIND_ACCOUNT = "/api/bind";
    private static final String BIND_UPGRADE = "/api/bind_upgrade";
    private static final String SESSION_LOGIN = "/api/session_login";
    private static final String START_NEW_GAME = "/api/start_new_game";
    private static final String UID_LOGIN = "/api/fpuid_login";
    private static final String GET_LOGIN_INFO = "/api/get_login_info";
    private static final String GET_QUICK_LOGIN_INFO = "/api/mobile_quick_login";
    private static final String LOGIN_SOCIAL = "/api/social_login";
    private static final String GUEST_LOGIN = "/api/device_login";

    /**
     * 获取配置信息
     */
    public static void getConfig(final ApiCallback<FPConfig> callback) {
        JSONObject jParams = new JSONObject();
        // The country comes from getCountryCode: the SIM country ISO first, then the device
        // locale's country when the SIM gives an empty string.
        FunJson.put(jParams, "country_code", getCountryCode());
        setBaseParams(jParams);
        send(CONFIG, jParams, obtainConfigApiCallback(callback));
    }

    private static FunCallback obtainConfigApiCallback(final ApiCallback<FPConfig> callback) {
        return new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                // The answer is parsed and handed on whatever its code; code defaults to -1 when
                // the body has no "code" field.
                FunLog.i("[FPApiHelper|obtainConfigApiCallback] body:[{0}]", response.bodyString());
                JSONObject jBody = response.bodyJson();
                String msg = FunJson.optString(jBody, "msg");
                int code = FunJson.optInt(jBody, "code", -1);
                JSONObject jData = FunJson.optJObject(jBody, "data");
                // FPConfig is built from "data" even for an error code, so the caller always
                // receives a config object and must check the code first.
                final FPConfig data = new FPConfig().parseFromResponseBodyData(jData);
                if (callback != null) {
                    ThreadUtil.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(new FPResult<FPConfig>(code, msg).setData(data));
                        }
                    });
                }
                // The CSC country list is fetched from the URL carried in the answer after every
                // response, success or not.
                getCscList(data.mobileCscUrl);

                // Only code 0 stores the raw "data" JSON through ConfigManager.saveConfig; error
                // answers leave the saved config unchanged.
                if (code == 0) {
                    ConfigManager.getInstance().saveConfig(jData.toString());
                }

            }

            @Override
            public void onFailure(FunHttpException e) {
                FunLog.e("[FPApiHelper|obtainConfigApiCallback] failure, {0}", e.httpInfo(), e);
                final FPResult ret = handleFailureResponse(e);
                if (callback != null) {
                    ThreadUtil.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(ret);
                        }
                    });
                }
            }
        };
    }

    /**
     * GET with an 8 s timeout, answered on the UI thread, that expects a JSON array of objects
     * with "csc" and "name" fields. A non-empty array replaces the in-memory cscList and caches
     * the raw array; an empty array leaves the current list as it is.
     */
    public static void getCscList(final String url) {
        FunHttpHelper.send(new FunRequest.Builder().url(url).toUIThread().get().timeout(8000).build(), new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                JSONArray data = FunJson.toJArray(response.bodyString());

                if (data.length() > 0) {
                    List<FPConfig.CscCountry> list = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jsonObject = data.optJSONObject(i);
                        // optString gives an empty string for a missing key, so an entry without
                        // "csc" or "name" is still added, with "" in that place.
                        list.add(new FPConfig.CscCountry(jsonObject.optString("csc"), jsonObject.optString("name")));
                    }
                    ConfigManager.getInstance().getConfig().cscList = list;
                    ConfigManager.getInstance().saveCscList(data.toString());
                }
            }

            @Override
            public void onFailure(FunHttpException e) {
                // On failure the list is rebuilt from the cached array saved by a previous
                // success, and is not saved again; with no cache, cscList keeps its current value.
                JSONArray data = FunJson.toJArray(ConfigManager.getInstance().getFpCscList());
                if (data.length() > 0) {
                    List<FPConfig.CscCountry> list = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jsonObject = data.optJSONObject(i);
                        list.add(new FPConfig.CscCountry(jsonObject.optString("csc"), jsonObject.optString("name")));
                    }
                    ConfigManager.getInstance().getConfig().cscList = list;
                }
            }
        });
    }

    /**
     * 发送验证码
     *
     * @param csc          国家号
     * @param account      手机号或邮箱
     * @param codeActivity 验证码类型
     */
    public static void sendCode(final ConstantInternal.LoginType loginType, String account, String csc, int codeActivity, final ApiCallback<String> callback) {
        // Phone logins send "mobile" plus "csc"; every other login type sends the account as
        // "email" and drops csc.
        JSONObject jParams = new JSONObject();
        setBaseParams(jParams);
        FunJson.put(jParams, "bind_type", loginType.getCode());
        if (loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE) {
            FunJson.put(jParams, "mobile", account);
            FunJson.put(jParams, "csc", csc);
        } else {
            FunJson.put(jParams, "email", account);
        }
        FunJson.put(jParams, "code_type", codeActivity);
        send(SEND_CODE, jParams, obtainSendCodeApiCallback(callback));
    }

    /**
     * 通过session发送验证码
     */
    public static void sendCodeSession(ConstantInternal.LoginType loginType, int codeType, String sessionKey, final ApiCallback<String> callback) {
        // Same code request as sendCode, but the account is named by the session key instead of a
        // phone number or email address.
        JSONObject params = new JSONObject();
        setBaseParams(params);
        FunJson.put(params, "session_key", sessionKey);
        FunJson.put(params, "bind_type", loginType.getCode());
        FunJson.put(params, "code_type", codeType);
        send(SEND_CODE_SESSION, params, obtainSendCodeApiCallback(callback));
    }

    /**
     * 通过FPUID 和 bindType 发送验证码
     */
    public static void sendCodeUid(ConstantInternal.LoginType loginType, long fpUid, int codeType, final ApiCallback<String> callback) {
        // Same code request again, with the account named by its fp_uid and the bind_type choosing
        // which bound address receives the code.
        JSONObject params = new JSONObject();
        setBaseParams(params);
        FunJson.put(params, "fp_uid", fpUid);
        FunJson.put(params, "bind_type", loginType.getCode());
        FunJson.put(params, "code_type", codeType);
        send(SEND_CODE_UID, params, obtainSendCodeApiCallback(callback));
    }

    /**
     * Shared by all three code senders. A response always carries "" as data, so callers act on
     * the code and msg alone.
     */
    private static FunCallback obtainSendCodeApiCallback(final ApiCallback<String> callback) {
        return new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                FunLog.i("[FPApiHelper|obtainSendCodeApiCallback] body:[{0}]", response.bodyString());
                JSONObject jBody = response.bodyJson();
                final String msg = FunJson.optString(jBody, "msg");
                final int code = FunJson.optInt(jBody, "code", -1);

                if (callback != null) {
                    ThreadUtil.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(new FPResult<String>(code, msg).setData(""));
                        }
                    });
                }

            }

            @Override
            public void onFailure(FunHttpException e) {
                FunLog.e("[FPApiHelper|obtainSendCodeApiCallback] failure, {0}", e.httpInfo(), e);
                final FPResult ret = handleFailureResponse(e);
                if (callback != null) {
                    ThreadUtil.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(ret);
                        }
                    });
                }
            }
        };
    }

    /**
     * 登录
     */
    public static void login(final ConstantInternal.LoginType loginType, String account, String csc, String code, final ApiCallback<FPUser> callback) {
        // Sends the address in the same phone/email split as sendCode, together with the received
        // verification code. The answer is parsed as a full FPUser by obtainLoginApiCallback.
        JSONObject jParams = new JSONObject();
        setBaseParams(jParams);
        FunJson.put(jParams, "bind_type", loginType.getCode());
        if (loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE) {
            FunJson.put(jParams, "mobile", account);
            FunJson.put(jParams, "csc", csc);
        } else {
            FunJson.put(jParams, "email", account);
        }
        FunJson.put(jParams, "code", code);
        send(LOGIN, jParams, obtainLoginApiCallback(loginType, callback));
    }

    public static void guestLogin(final ApiCallback<FPUser> callback) {
        // Guest login goes to the FPX service. app_id, lang and package_id are put again after
        // setBaseParams, using the FPX app id and the locale language.
        JSONObject jParams = new JSONObject();
        setBaseParams(jParams);
        FunJson.put(jParams, "channel_id", ConfigManager.getInstance().getBuildInfo().channelId);
        FunJson.put(jParams, "package_id", ConfigManager.getInstance().getBuildInfo().packageId);
        FunJson.put(jParams, "device_tag", DeviceUtils.getDeviceUUID());
        FunJson.put(jParams, "lang", FunLanguageUtils.getLocaleLang());
        FunJson.put(jParams, "app_id", ConfigManager.getInstance().getBuildInfo().fpxAppId);
        // The activation code is sent only when the activation view has set one.
        // obtainFPXApiCallback reads the same static field to track the outcome and to close that
        // view.
        if (!TextUtils.isEmpty(PlatformActivationView.mActivationCode)) {
            FunJson.put(jParams, "register_code", PlatformActivationView.mActivationCode);
        }
        // This first request goes straight to FunHttpHelper, so it raises no traceRum event. The
        // risk resend below goes through send(false, ...) and is monitored. The resend reuses
        // jParams and adds verify_data and captcha_channel only for a non-empty rid; it passes a
        // null RiskCallback, so a second risk answer reaches the caller unchanged.
        FunHttpHelper.send(buildAccountRequestForFPX(GUEST_LOGIN, jParams), obtainFPXApiCallback(callback, new RiskCallback() {
            @Override
            public void onLogin(String rid) {
                if (rid != null && !rid.isEmpty()) {
                    JSONObject verify_data = new JSONObject();
                    FunJson.put(verify_data, "rid", rid);
                    FunJson.put(jParams, "verify_data", verify_data);
                    FunJson.put(jParams, "captcha_channel", "sm");
                }
                send(false, GUEST_LOGIN, jParams, obtainFPXApiCallback(callback, null));
            }
        }));

    }

    /**
     * 用户名密码登录
     */
    public static void loginPwd(String userName, String pwd, final ApiCallback<FPUser> callback) {
        JSONObject jParams = new JSONObject();
        setBaseParams(jParams);
        FunJson.put(jParams, "username", userName);
        FunJson.put(jParams, "password", pwd);
        // The login type is fixed to ACCOUNT so that obtainLoginApiCallback can pick the display
        // name of the account binding.
        send(PWD_LOGIN, jParams, obtainLoginApiCallback(ConstantInternal.LoginType.KEY_LOGIN_TYPE_ACCOUNT, callback));
    }

    /**
     * 通过UID 登录
     */
    public static void fpUIDLogin(final ConstantInternal.LoginType type, long fpUID, String token, final ApiCallback<FPUser> callback) {
        JSONObject jParams = new JSONObject();
        setBaseParams(jParams);
        // The token is sent as "password" for the ACCOUNT type and as the verification "code" for
        // any other type.
        if (type == ConstantInternal.LoginType.KEY_LOGIN_TYPE_ACCOUNT) {
            FunJson.put(jParams, "password", token);
        } else {
            FunJson.put(jParams, "code", token);
        }
        FunJson.put(jParams, "fp_uid", fpUID);
        FunJson.put(jParams, "bind_type", type.getCode());
        send(UID_LOGIN, jParams, obtainLoginApiCallback(type, callback));
    }

    /**
     * FP SDK登录
     */
    public static void sessionLogin(final ConstantInternal.LoginType type, String sessionKey, final ApiCallback<FPUser> callback) {
        // Shows the loading view by default; obtainLoginApiCallback hides it on both response and
        // failure.
        sessionLogin(true, type, sessionKey, callback);
    }

    public static void sessionLogin(boolean loading, final ConstantInternal.LoginType type, String sessionKey, final ApiCallback<FPUser> callback) {
        if (loading) {
            FPLoadingView.showView();
        }
        JSONObject jParams = new JSONObject();
        setBaseParams(jParams);
        FunJson.put(jParams, "session_key", sessionKey);
        send(SESSION_LOGIN, jParams, obtainLoginApiCallback(type, callback));
    }

    /**
     * FPX SDK session 登录
     */
    public static void startNewGame(boolean loading, String sessionKey, final ApiCallback<FPUser> callback) {
        // The loading view shown here is hidden by obtainFPXApiCallback, which dismisses it first
        // in both branches.
        if (loading) {
            FPLoadingView.showView();
        }
        JSONObject jParams = new JSONObject();
        setBaseParams(jParams);
        FunJson.put(jParams, "session_key", sessionKey);
        FunJson.put(jParams, "channel_id", ConfigManager.getInstance().getBuildInfo().channelId);
        FunJson.put(jParams, "device_uuid", DeviceUtils.getPlayerUUID());
        // Sent to the FPX service with no RiskCallback, so a risk answer is passed to the caller
        // like any other code.
        send(false, START_NEW_GAME, jParams, obtainFPXApiCallback(callback, null));
    }


    /**
     * Shared by every call whose answer is an account-service user: code, password, uid, session,
     * bind, switch and social calls. It returns the parsed user with the server code and msg, even
     * when the code signals an error.
     */
    private static FunCallback obtainLoginApiCallback(final ConstantInternal.LoginType loginType, final ApiCallback<FPUser> callback) {
        return new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                // Dismissed before any other step so the loading view closes even when callback is
                // null.
                FPLoadingView.dismissView();
                FunLog.i("[FPApiHelper|obtainLoginApiCallback] body:[{0}]", response.bodyString());
                JSONObject jBody = response.bodyJson();
                String msg = FunJson.optString(jBody, "msg");
                int code = FunJson.optInt(jBody, "code", -1);
                JSONObject jData = FunJson.optJObject(jBody, "data");
                final FPUser user = new FPUser().parseFromResponseBodyData(jData);
                // When the answer has no login type, the user is given the type the request was
                // made with.
                if (user.loginType == null){
                    user.loginType = loginType;
                }
                // The scan has no break, so the last binding whose type matches the requested
                // loginType sets the display name. Example: bindings [phone "A", email "B", phone
                // "C"] with a phone login give "C". With no match the parsed name is kept.
                if (user.bindInfo != null && user.bindInfo.size() > 0) {
                    for (int i = 0; i < user.bindInfo.size(); i++) {
                        if (user.bindInfo.get(i).bindType == loginType) {
                            user.userDisplayName = user.bindInfo.get(i).displayName;
                        }
                    }
                }

                if (callback != null) {
                    ThreadUtil.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(new FPResult<FPUser>(code, msg).setData(user));
                        }
                    });
                }

            }

            @Override
            public void onFailure(FunHttpException e) {
                FPLoadingView.dismissView();
                FunLog.e("[FPApiHelper|obtainLoginApiCallback] failure, {0}", e.httpInfo(), e);
                final FPResult ret = handleFailureResponse(e);
                if (callback != null) {
                    // A failed login is reported to BI with an empty user id, the type's title and
                    // the failure result text. This happens only when a callback was passed, and
                    // success is not reported here.
                    BIUtils.loginUserCenter("", loginType.title, false, ret.toString());
                    ThreadUtil.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(ret);
                        }
                    });
                }
            }
        };
    }

    /**
     * Handles FPX answers (guest login, bind upgrade, start new game). Every user it builds is
     * marked GUEST and carries only fpxUserData, with loginTime set to the local clock in
     * milliseconds when the answer arrived.
     */
    private static FunCallback obtainFPXApiCallback(final ApiCallback<FPUser> callback, final RiskCallback riskCallback) {
        return new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                FPLoadingView.dismissView();
                FunLog.i("[FPApiHelper|obtainLoginApiCallback] body:[{0}]", response.bodyString());
                JSONObject jBody = response.bodyJson();
                String msg = FunJson.optString(jBody, "msg");
                int code = FunJson.optInt(jBody, "code", -1);
                JSONObject jData = FunJson.optJObject(jBody, "data");
                FPUser fpUser = new FPUser();
                fpUser.fpxUserData = new FPXUserData().parseFromResponseBodyData(jData);
                fpUser.fpxUserData.loginTime = System.currentTimeMillis();
                fpUser.loginType = ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST;
                // A risk-check answer (110011) to a call that can resend itself shows the captcha
                // check; a passed check resends the call with its rid, any other outcome hands the
                // answer on as it came.
                if (code == 110011 && riskCallback != null) {
                    // The risk SDK is initialised from the build info each time, just before the
                    // check is shown.
                    initRisk();
                    FPRiskSDK.getInstance().showRiskWithLever(2, (riskCode, rid) -> {
                        if (riskCode == 0) {
                            riskCallback.onLogin(rid);
                        } else if (callback != null) {
                            ThreadUtil.runOnUI(() -> callback.onResult(new FPResult<FPUser>(code, msg).setData(fpUser)));
                        }
                    });
                    // The risk path returns here, so activation-code tracking and the normal
                    // callback are skipped; the loading view was already dismissed above.
                    return;
                }
                if (callback != null) {
                    ThreadUtil.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            // The activation outcome is tracked only when an activation code is
                            // set and a callback exists, because it runs inside the UI runnable.
                            // Code 1 is tracked as success and any other code as failure, with msg
                            // as the reason.
                            if (!TextUtils.isEmpty(PlatformActivationView.mActivationCode)) {
                                if (code == 1) {
                                    try {
                                        Map<String, Object> eventObjMap = new HashMap();
                                        eventObjMap.put("result", "success");
                                        eventObjMap.put("code", PlatformActivationView.mActivationCode);
                                        eventObjMap.put("reason", "");
                                        FunLogAgent.getInstance().track("activation_code_page", "core", eventObjMap);
                                    } catch (Throwable t) {
                                        t.printStackTrace();
                                    }
                                } else {
                                    try {
                                        Map<String, Object> eventObjMap = new HashMap();
                                        eventObjMap.put("result", "fail");
                                        eventObjMap.put("code", PlatformActivationView.mActivationCode);
                                        eventObjMap.put("reason", msg);
                                        FunLogAgent.getInstance().track("activation_code_page", "core", eventObjMap);
                                    } catch (Throwable t) {
                                        t.printStackTrace();
                                    }

                                }
                                // The activation view is closed after either outcome, before the
                                // result is delivered. mActivationCode itself is not cleared here.
                                PlatformActivationView.closeView();
                            }
                            callback.onResult(new FPResult<FPUser>(code, msg).setData(fpUser));
                        }
                    });
                }

            }

            @Override
            public void onFailure(FunHttpException e) {
                FPLoadingView.dismissView();
                FunLog.e("[FPApiHelper|obtainLoginApiCallback] failure, {0}", e.httpInfo(), e);
                final FPResult ret = handleFailureResponse(e);
                if (callback != null) {
                    ThreadUtil.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(ret);
                        }
                    });
                }
            }
        };
    }

    /**
     * Receives the rid from a passed risk check so the caller can resend its original parameters
     * with verify_data attached.
     */
    public interface RiskCallback {
        void onLogin(String rid);
    }

    /**
     * 获取账号下 游戏列表
     */
    public static void getGames(String sessionKey, final ApiCallback<List<FPGame>> callback) {
        // Lists the games of the account that the session key names.
        JSONObject jParams = new JSONObject();
        setBaseParams(jParams);
        FunJson.put(jParams, "session_key", sessionKey);
        send(GET_GAME_LIST, jParams, obtainGamesApiCallback(callback));
    }

    private static FunCallback obtainGamesApiCallback(final ApiCallback<List<FPGame>> callback) {
        return new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                FunLog.i("[FPApiHelper|obtainGamesApiCallback] body:[{0}]", response.bodyString());
                JSONObject jBody = response.bodyJson();
                final String msg = FunJson.optString(jBody, "msg");
                final int code = FunJson.optInt(jBody, "code", -1);
                final List<FPGame> data;
                // Games are read from data.games only for code 0; any other code delivers null
                // data with the server's code and msg.
                if (code == 0) {
                    data = FPGame.parseJsonArray(FunJson.optJObject(jBody, "data").optJSONArray("games"));
                } else {
                    data = null;
                }
                if (callback != null) {
                    ThreadUtil.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(new FPResult<List<FPGame>>(code, msg).setData(data));
                        }
                    });
                }
            }

            @Override
            public void onFailure(FunHttpException e) {
                FunLog.e("[FPApiHelper|obtainGamesApiCallback] failure, {0}", e.httpInfo(), e);
                final FPResult ret = handleFailureResponse(e);
                if (callback != null) {
                    ThreadUtil.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(ret);
                        }
                    });
                }
            }
        };
    }

    /**
     * 根据游戏ID 获取角色列表
     */
    public static void getRoles(String appId, String sessionKey, final ApiCallback<List<FPGameRole>> callback) {
        JSONObject jParams = new JSONObject();
        setBaseParams(jParams);
        FunJson.put(jParams, "session_key", sessionKey);
        // search_app_id names the game whose roles are wanted, while app_id from setBaseParams
        // stays the SDK's own app.
        FunJson.put(jParams, "search_app_id", appId);
        send(GET_ROLE_LIST, jParams, obtainRolesApiCallback(callback));
    }

    private static FunCallback obtainRolesApiCallback(final ApiCallback<List<FPGameRole>> callback) {
        return new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                FunLog.i("[FPApiHelper|obtainRolesApiCallback] body:[{0}]", response.bodyString());
                JSONObject jBody = response.bodyJson();
                final String msg = FunJson.optString(jBody, "msg");
                final int code = FunJson.optInt(jBody, "code", -1);
                final List<FPGameRole> data;
                if (code == 0) {
                    // Roles are read from data.roles only for code 0; any other code yields null
                    // data.
                    data = FPGameRole.parseJsonArray(FunJson.optJObject(jBody, "data").optJSONArray("roles"));
                } else {
                    data = null;
                }
                if (callback != null) {
                    ThreadUtil.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(new FPResult<List<FPGameRole>>(code, msg).setData(data));
                        }
                    });
                }
            }

            @Override
            public void onFailure(FunHttpException e) {
                FunLog.e("[FPApiHelper|obtainRolesApiCallback] failure, {0}", e.httpInfo(), e);
                final FPResult ret = handleFailureResponse(e);
                if (callback != null) {
                    ThreadUtil.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(ret);
                        }
                    });
                }
            }
        };
    }

    /**
     * Uses the build info's AppId; callers that talk to the FPX service put their own app_id
     * afterwards.
     */
    private static void setBaseParams(JSONObject params) {
        setBaseParams(ConfigManager.getInstance().getBuildInfo().AppId, params);
    }

    /**
     * Fields common to every request: app and device ids, platform markers, bundle id, language,
     * player UUID, fp device id, device info and package id.
     */
    private static void setBaseParams(String appId, JSONObject params) {
        FunJson.put(params, "app_id", appId);
        FunJson.put(params, "device_id", DeviceUtils.getAndroidId());
        FunJson.put(params, "from", "sdk");
        FunJson.put(params, "os", "android");
        // The bundle id is read from the activity FunSdk currently holds, so an activity must be
        // available when any request is built.
        FunJson.put(params, "bundle_id", DeviceUtils.getPackageName(FunSdk.getActivity()));
        FunJson.put(params, "lang", ConfigManager.getInstance().getBuildInfo().lang);
        FunJson.put(params, "device_uuid", DeviceUtils.getPlayerUUID());
        FunJson.put(params, "fp_device_id", ConfigManager.getInstance().getBuildInfo().fpDeviceId);
        FunJson.put(params, "device_info", FunDevice.obtainApiDeviceInfo());
        FunJson.put(params, "package_id", ConfigManager.getInstance().getBuildInfo().packageId);
    }

    /**
     * Sends the rid from the captcha SDK in the same verify_data and captcha_channel shape that
     * the guest login and bind-upgrade resends use.
     */
    public static void verifySmCaptcha(String rid, final ApiCallback<String> callback) {
        JSONObject jParams = new JSONObject();
        setBaseParams(jParams);
        JSONObject verify_data = new JSONObject();
        FunJson.put(verify_data, "rid", rid);
        FunJson.put(jParams, "verify_data", verify_data);
        FunJson.put(jParams, "captcha_channel", "sm");
        send(VERIFY_CAPTCHA, jParams, obtainVerifyCaptchaApiCallback(callback));
    }


    /**
     * Delivers only code and msg with no data. switchBindChecked reuses it for its answer.
     */
    private static FunCallback obtainVerifyCaptchaApiCallback(final ApiCallback<String> callback) {
        return new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                FunLog.i("[FPApiHelper|obtainRolesApiCallback] body:[{0}]", response.bodyString());
                JSONObject jBody = response.bodyJson();
                final String msg = FunJson.optString(jBody, "msg");
                final int code = FunJson.optInt(jBody, "code", -1);
                if (callback != null) {
                    ThreadUtil.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(new FPResult<String>(code, msg));
                        }
                    });
                }
            }

            @Override
            public void onFailure(FunHttpException e) {
                FunLog.e("[FPApiHelper|obtainRolesApiCallback] failure, {0}", e.httpInfo(), e);
                final FPResult ret = handleFailureResponse(e);
                if (callback != null) {
                    ThreadUtil.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(ret);
                        }
                    });
                }
            }
        };
    }

    /**
     * FPUser绑定账号
     */
    public static void bind(String sessionKey, ConstantInternal.LoginType loginType, String account, String csc, String code, final ApiCallback<FPUser> callback) {
        JSONObject jParams = new JSONObject();
        setBaseParams(jParams);
        FunJson.put(jParams, "session_key", sessionKey);
        FunJson.put(jParams, "bind_type", loginType.getCode());
        if (loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE) {
            FunJson.put(jParams, "mobile", account);
            FunJson.put(jParams, "csc", csc);
        } else {
            FunJson.put(jParams, "email", account);
        }
        FunJson.put(jParams, "code", code);
        // Binding answers with a full user, so the login callback parses it and picks the display
        // name for loginType.
        send(BIND_ACCOUNT, jParams, obtainLoginApiCallback(loginType, callback));
    }

    /**
     * FPXUser绑定账号
     */
    public static void fpxGuestBind(ConstantInternal.LoginType loginType, String account, String csc, String bind_channel_token, String bind_channel_uid, JSONObject bind_channel_data, final ApiCallback<FPUser> callback) {
        // Upgrades the stored guest account by binding a phone or email on the FPX service. It
        // reads the session key from AccountManager's guest account, so a guest login must have
        // stored fpxUserData first. It retries after a risk check exactly as guestLogin does, but
        // here both requests go through send and are monitored.
        FunLog.d("guest login platform ");
        JSONObject jParams = new JSONObject();
        setBaseParams(jParams);

        FunJson.put(jParams, "channel_id", ConfigManager.getInstance().getBuildInfo().channelId);
        FunJson.put(jParams, "package_id", ConfigManager.getInstance().getBuildInfo().packageId);
        FunJson.put(jParams, "device_tag", DeviceUtils.getDeviceUUID());
        FunJson.put(jParams, "lang", FunLanguageUtils.getLocaleLang());
        FunJson.put(jParams, "app_id", ConfigManager.getInstance().getBuildInfo().fpxAppId);

        FunJson.put(jParams, "device_id", DeviceUtils.getAndroidId());
        // The bind channel id is a fixed string. The channel token, uid and data come from the
        // caller's prior account verification.
        FunJson.put(jParams, "bind_channel_id", "fp_account_cn");
        FunJson.put(jParams, "bind_channel_data", bind_channel_data);
        FunJson.put(jParams, "session_key", AccountManager.getInstance().getGuestAccount().fpxUserData.sessionKey);
        FunJson.put(jParams, "bind_channel_token", bind_channel_token);
        FunJson.put(jParams, "bind_channel_uid", bind_channel_uid);

        if (loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE) {
            FunJson.put(jParams, "mobile", account);
            FunJson.put(jParams, "csc", csc);
        } else {
            FunJson.put(jParams, "email", account);
        }
        FunJson.put(jParams, "bind_type", loginType.getCode());
        send(false, BIND_UPGRADE, jParams, obtainFPXApiCallback(callback, new RiskCallback() {
            @Override
            public void onLogin(String rid) {
                if (rid != null && !rid.isEmpty()) {
                    JSONObject verify_data = new JSONObject();
                    FunJson.put(verify_data, "rid", rid);
                    FunJson.put(jParams, "verify_data", verify_data);
                    FunJson.put(jParams, "captcha_channel", "sm");
                }
                send(false, BIND_UPGRADE, jParams, obtainFPXApiCallback(callback, null));
            }
        }));
    }

    /**
     * FPUser更换绑定 验证code
     */
    public static void switchBindChecked(String sessionKey, ConstantInternal.LoginType loginType, String code, final ApiCallback<String> callback) {
        // Checks a verification code against the session's current binding of this type. The
        // answer carries only code and msg.
        JSONObject jParams = new JSONObject();
        setBaseParams(jParams);
        FunJson.put(jParams, "session_key", sessionKey);
        FunJson.put(jParams, "bind_type", loginType.getCode());
        FunJson.put(jParams, "code", code);
        send(SWITCH_BIND_CHECKED, jParams, obtainVerifyCaptchaApiCallback(callback));
    }

    /**
     * FPUser更换绑定 账号
     */
    public static void switchBind(String sessionKey, ConstantInternal.LoginType loginType, String account, String csc, String code, final ApiCallback<FPUser> callback) {
        // Replaces the session's binding of this type with a new phone or email, proven by its
        // code, and returns the updated user.
        JSONObject jParams = new JSONObject();
        setBaseParams(jParams);
        FunJson.put(jParams, "session_key", sessionKey);
        FunJson.put(jParams, "bind_type", loginType.getCode());
        if (loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE) {
            FunJson.put(jParams, "mobile", account);
            FunJson.put(jParams, "csc", csc);
        } else {
            FunJson.put(jParams, "email", account);
        }
        FunJson.put(jParams, "code", code);
        send(SWITCH_BIND, jParams, obtainLoginApiCallback(loginType, callback));
    }

    /**
     * user绑定社交账号
     */
    public static void socialBind(final ConstantInternal.LoginType loginType, SocialInfo socialInfo, final ApiCallback<FPUser> callback) {
        JSONObject jParams = new JSONObject();
        setBaseParams(jParams);
        // The loading view is shown before the request and hidden by obtainLoginApiCallback.
        FPLoadingView.showView();
        // session_key is added only when the current user has one; the call expects AccountManager
        // to hold an FPUser here.
        if (AccountManager.getInstance().getFpUser().sessionKey != null)
            FunJson.put(jParams, "session_key", AccountManager.getInstance().getFpUser().sessionKey);
        FunJson.put(jParams, "bind_type", loginType.getCode());
        FunJson.put(jParams, "social_id", socialInfo.getSocialId());
        FunJson.put(jParams, "access_token", socialInfo.getSocialToken());
        FunJson.put(jParams, "social_email", socialInfo.getSocialEmail());
        FunJson.put(jParams, "social_name", socialInfo.getSocialName());
        FunJson.put(jParams, "social_data", socialInfo.getSocialData());
        // The social id, token, email, name and data come straight from SocialInfo and are sent
        // even when a getter returns an empty value.
        send(SOCIAL_BIND, jParams, obtainLoginApiCallback(loginType, callback));
    }

    /**
     * user解绑社交账号
     */
    public static void socialUnBind(final ConstantInternal.LoginType loginType, final ApiCallback<FPUser> callback) {
        JSONObject jParams = new JSONObject();
        setBaseParams(jParams);
        // Unbinds the given social type from the current user's session and returns the user as
        // the server now sees it.
        FunJson.put(jParams, "session_key", AccountManager.getInstance().getFpUser().sessionKey);
        FunJson.put(jParams, "bind_type", loginType.getCode());
        send(SOCIAL_UNBIND, jParams, obtainLoginApiCallback(loginType, callback));
    }

    /**
     * 社交账号登录
     */
    public static void socialLogin(final ConstantInternal.LoginType loginType, SocialInfo socialInfo, final ApiCallback<FPUser> callback) {
        FPLoadingView.showView();
        JSONObject jParams = new JSONObject();
        setBaseParams(jParams);
        FunJson.put(jParams, "bind_type", loginType.getCode());
        FunJson.put(jParams, "social_id", socialInfo.getSocialId());
        FunJson.put(jParams, "access_token", socialInfo.getSocialToken());
        FunJson.put(jParams, "social_email", socialInfo.getSocialEmail());
        FunJson.put(jParams, "social_name", socialInfo.getSocialName());
        FunJson.put(jParams, "social_data", socialInfo.getSocialData());
        FPUser user = AccountManager.getInstance().getFpUser();
        // When the current user logged in as a guest, device_id (the Android id) is put explicitly
        // with the social login request.
        if (user != null && user.loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST) {
            FunJson.put(jParams, "device_id", DeviceUtils.getAndroidId());
        }
        send(LOGIN_SOCIAL, jParams, obtainLoginApiCallback(loginType, callback));
    }

    /**
     * 获取账号的登录信息
     */
    public static void getLoginInfo(long fpUID, final ApiCallback<FPLoginInfo> callback) {
        // Shows the loading view; obtainLoginInfoApiCallback dismisses it on both response and
        // failure.
        FPLoadingView.showView();
        JSONObject jParams = new JSONObject();
        setBaseParams(jParams);
        FunJson.put(jParams, "fp_uid", fpUID);
        send(GET_LOGIN_INFO, jParams, obtainLoginInfoApiCallback(callback));
    }

    /**
     * 登录信息回调
     */
    private static FunCallback obtainLoginInfoApiCallback(final ApiCallback<FPLoginInfo> callback) {
        return new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                FPLoadingView.dismissView();
                FunLog.i("[FPApiHelper|obtainLoginApiCallback] body:[{0}]", response.bodyString());
                JSONObject jBody = response.bodyJson();
                String msg = FunJson.optString(jBody, "msg");
                int code = FunJson.optInt(jBody, "code", -1);
                JSONObject jData = FunJson.optJObject(jBody, "data");
                // FPLoginInfo is parsed from data whatever the code, so the caller must check the
                // code before trusting its fields.
                final FPLoginInfo fpLoginInfo = new FPLoginInfo().parseFromResponseBodyData(jData);
                if (callback != null) {
                    ThreadUtil.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(new FPResult<FPLoginInfo>(code, msg).setData(fpLoginInfo));
                        }
                    });
                }

            }

            @Override
            public void onFailure(FunHttpException e) {
                FPLoadingView.dismissView();
                FunLog.e("[FPApiHelper|obtainLoginApiCallback] failure, {0}", e.httpInfo(), e);
                final FPResult ret = handleFailureResponse(e);
                if (callback != null) {
                    ThreadUtil.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(ret);
                        }
                    });
                }
            }
        };
    }


    /*******请求参数和响应回调封装***************/


    private static FunRequest buildAccountRequest(String path, JSONObject jsonParams) {
        // Account-service requests are built with the AES request builder and a 10 s timeout.
        String url = ConfigManager.getInstance().getBuildInfo().ServerUrl + path;
        return FPRequestHelper.buildAesRequestBuilder(url, jsonParams).timeout(10 * 1000).build();
    }

    private static FunRequest buildAccountRequestForFPX(String path, JSONObject jsonParams) {
        // Same as buildAccountRequest, but with the FPX base URL and FPX builder.
        String url = ConfigManager.getInstance().getBuildInfo().fpxServerUrl + path;
        return FPRequestHelper.buildAesRequestBuilderForFPX(url, jsonParams).timeout(10 * 1000).build();
    }

    /**
     * 处理失败回调
     */
    public static <T> FPResult<T> handleFailureResponse(FunHttpException e) {
        // A parseable error body keeps the server's own code and msg, with -1 when code is
        // missing. Anything else becomes code 101000 with the localized network-error text.
        // Example: HTTP 403 with body {"code":5,"msg":"x"} gives code 5 and msg "x"; HTTP 502, or
        // a timeout, gives 101000.
        FPResult<T> ret = new FPResult<>();
        if (isParseErr(e)) {
            FunResponse response = e.response();
            JSONObject res = response.bodyJson();
            ret.code = FunJson.optInt(res, "code", -1);
            ret.msg = FunJson.optString(res, "msg");
        } else {
            ret.code = 101000;
            ret.msg = FunResUtil.getString("fp_account_ui__network_err");
        }
        return ret;
    }

    /**
     * 通过http错误码和错误封装区分是否SDK定义错误
     */
    public static boolean isParseErr(FunHttpException e) {
        // Only HTTP 400, 403 and 500 qualify, and only when the body starts with "{" and ends with
        // "}". A body with leading whitespace or an HTML error page is treated as a network error.
        int httpCode = e.httpCode();

        return (httpCode == 400 || httpCode == 403
                || httpCode == 500) && e.bodyString() != null && e.bodyString().startsWith("{")
                && e.bodyString().endsWith("}");
    }

    private static String getCountryCode() {
        String countryCode = "";
        try {
            // Any exception while reading the SIM country leaves the code as "", which falls back
            // to the locale below.
            TelephonyManager tm = (TelephonyManager) FunSdk.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            countryCode = tm.getSimCountryIso();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (countryCode.isEmpty()) {
            countryCode = FunSdk.getActivity().getResources().getConfiguration().locale.getCountry();
        }
        return countryCode;
    }

    private static void initRisk() {
        // Both values are read from the build info on each call, so the risk SDK is set up with
        // the current configuration every time a check is shown.
        String riskSMAppId = ConfigManager.getInstance().getBuildInfo().riskSMAppId;
        String riskSMOrganization = ConfigManager.getInstance().getBuildInfo().rishSMOrganization;
        FPRiskSDK.getInstance().initWithOrganization(riskSMOrganization, riskSMAppId);
    }

    /**
     * @param type 风控记录类型
     */
    public static void riskRecord(int type) {
        // Tracks a risk-record event of the given type under "fp_user_center"; any error from the
        // tracker is printed and swallowed.
        try {
            Map map = new HashMap();
            map.put("type", "account_risk_record");
            map.put("datafrom", "sdk");
            map.put("risk_type", type);
            FunLogAgent.getInstance().track("fp_user_center", "core", map);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Defaults to the account service (ServerUrl).
     */
    private static void send(String path, JSONObject jsonParams, FunCallback funCallback) {
        send(true, path, jsonParams, funCallback);
    }

    /**
     * 发送包装数据
     */
    private static void send(Boolean isAccount, String path, JSONObject jsonParams, FunCallback funCallback) {
        // elapsedRealtime measures latency on a monotonic clock, and the wall-clock start time
        // anchors the reported timestamps. Example: requestTime 1000 ms and 250 ms latency report
        // received_ts 1250.
        long start = SystemClock.elapsedRealtime();
        long requestTime = System.currentTimeMillis();
        FunRequest request;
        // The same flag chooses both the request builder and the base URL put in the event, so the
        // two always agree.
        if (isAccount) {
            request = FPAccountAPI.buildAccountRequest(path, jsonParams);
        } else {
            request = FPAccountAPI.buildAccountRequestForFPX(path, jsonParams);
        }

        String baseUrl;
        if (isAccount) {
            baseUrl = ConfigManager.getInstance().getBuildInfo().ServerUrl;
        } else {
            baseUrl = ConfigManager.getInstance().getBuildInfo().fpxServerUrl;
        }

        String url = baseUrl + path;
        String serviceName = getServiceName(path);

        // The request is kept in a local so both inner callbacks can read the body size after the
        // call completes.
        FunRequest callRequest = request;
        FunHttpHelper.send(request, new FunCallback() {
            @Override
            public void onResponse(FunResponse funResponse) {
                long consume = SystemClock.elapsedRealtime() - start;
                long request_size = 0L;
                // The request size is the body's content length when there is a body, otherwise 0.
                if (callRequest.body() != null) {
                    request_size = callRequest.body().contentLength();
                }
                Map data = new HashMap<String, Object>();
                data.put("service_name", serviceName);
                data.put("protocol", "http");
                data.put("http_url", url);
                data.put("http_status", funResponse.httpCode());
                data.put("http_latency", consume);
                data.put("request_size", request_size);
                data.put("response_size", funResponse.bodyContentLength());
                data.put("request_ts", requestTime);
                data.put("received_ts", requestTime + consume);
                Map map = new HashMap<String, Object>();
                map.put("details", data);
                map.put("eventName", "service_monitoring");
                map.put("tag", "rum");
                // The traceRum event is raised before the endpoint callback runs, so it is
                // reported even if that callback throws.
                FunNotify.SendEvent("traceRum", map);
                funCallback.onResponse(funResponse);

            }

            @Override
            public void onFailure(FunHttpException e) {
                long consume = SystemClock.elapsedRealtime() - start;
                long request_size = 0L;
                if (callRequest.body() != null) {
                    request_size = callRequest.body().contentLength();
                }
                Map data = new HashMap<String, Object>();
                data.put("service_name", serviceName);
                data.put("protocol", "http");
                data.put("http_url", url);
                data.put("http_status", e.httpCode());
                data.put("http_latency", consume);
                data.put("request_size", request_size);
                // Failures report a response size of 0 and the exception's HTTP status.
                data.put("response_size", 0);
                data.put("request_ts", requestTime);
                data.put("received_ts", requestTime + consume);
                Map map = new HashMap<String, Object>();
                map.put("details", data);
                map.put("eventName", "service_monitoring");
                map.put("tag", "rum");
                FunNotify.SendEvent("traceRum", map);
                funCallback.onFailure(e);
            }
        });
    }

    /**
     * 风控验证数据上报
     *
     * @param predict_result 是否验证成功
     */
    public static void riskVerification(boolean predict_result) {
        // Tracks whether a middle-level risk verification passed, as 1 or 0; errors from the
        // tracker are swallowed.
        try {
            Map map = new HashMap();
            map.put("type", "middle_risk_verification");
            map.put("datafrom", "sdk");
            map.put("is_succeed", predict_result ? 1 : 0);
            FunLogAgent.getInstance().track("fp_user_center", "core", map);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private static String getServiceName(String path) {
        String serviceName = "";
        if (!TextUtils.isEmpty(path)) {
            // split drops trailing empty strings, so "/api/" gives "fpa-api", while "/" gives an
            // empty array and the name stays "". An empty or null path also yields "".
            String p[] = path.split("/");
            if (p.length > 0) {
                serviceName = "fpa-" + p[p.length - 1];
            }
        }
        return serviceName;
    }


    /**
     * Each endpoint callback in this class hands its result to onResult through
     * ThreadUtil.runOnUI, for both responses and failures.
     */
    public interface ApiCallback<T> {
        void onResult(FPResult<T> result);
    }


}
