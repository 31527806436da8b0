/*
 * Holds the string keys, file names and function names that modules share when they address each
 * other and exchange parameter maps. Each nested class groups one module: WRAPPER_NAME is the name
 * it is called by, FUNC_ values name the operations it accepts, and KEY_ values name entries in
 * the maps passed to those operations. Callers pair a WRAPPER_NAME with a FUNC_ value, as
 * WrapperInternal does with advert.WRAPPER_NAME and advert.FUNC_TRACK, so a changed value here
 * must still match what the receiving module compares against.
 */
package com.obterex.sdk.fpx.core.wrapper;

public class WrapperConstant {

    public static final String CLASS_NAME = "module_class_name";
    public static final String PLUGIN_CLASS_NAME = "plugin_class_name";
    public static final String SDK_ID = "sdk_id";
    public static final String SDK_LIST = "sdk_list";
    public static final String SDK_TYPE = "sdk_type";
    public static final String EXTR = "extr";
    public static final String MODULE_NAME = "module_name";
    /**
     * SDK_TYPE_ONLY_LOGIN and SDK_TYPE_ONLY_PAY are strings while SDK_TYPE_LOGIN_PAY is the int 0,
     * so an Integer 0 never equals either string and the three cannot be tested with one equals
     * call.
     */
    public static final String SDK_TYPE_ONLY_LOGIN = "ChannelUseTypeOnlyLogin";
    public static final String SDK_TYPE_ONLY_PAY = "ChannelUseTypeOnlyPay";
    public static final int SDK_TYPE_LOGIN_PAY = 0;

    public static final String CONFIG_FPX = "fpx_config.json";
    public static final String CONFIG_WRAPPER = "fpx_module_config.json";

    public static final String AD_MAPPING = "ad_mapping";

    /**
     * Keys under which a callback result carries its data, code and message.
     */
    public static final class callback {
        public static final String FPX_CALLBACK_DATA = "data";
        public static final String FPX_CALLBACK_CODE = "code";
        public static final String FPX_CALLBACK_MSG = "msg";
    }

    /**
     * WRAPPER_CLASS is a fully qualified class name, and the PERMISSION_ values are the standard
     * Android manifest permission strings.
     */
    public static final class permission {
        public static final String WRAPPER_NAME = "permission";
        public static final String WRAPPER_CLASS = "com.obterex.sdk.fpx.permission.PermissionWrapper";

        public static final String PERMISSION_READ_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
        public static final String PERMISSION_WRITE_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
        public static final String PERMISSION_PHONE_STATE = "android.permission.READ_PHONE_STATE";
        public static final String PERMISSION_RECORD_AUDIO = "android.permission.RECORD_AUDIO";

        public static final String FUNC_REQUEST = "requestPermission";

        public static final String KEY_PERMISSION = "permission";
        public static final String KEY_PERMISSION_NAME = "permission_name";
        public static final String KEY_PERMISSION_SHOW_NAME = "permission_show_name";
        public static final String KEY_PERMISSION_DESC = "permission_desc";
        public static final String KEY_PERMISSION_FORCE = "permission_force";
    }

    /**
     * FUNC_ values are the operation names sent to the platform module; the constant name and
     * string do not always agree, e.g. FUNC_GET_PRODUCT_LIST is "getProductsInfo" and
     * FUNC_ACCOUNT_UPGRADE is "upgrade".
     */
    public static final class platform {
        public static final String WRAPPER_NAME = "platform";

        public static final String FUNC_INIT = "init";
        public static final String FUNC_LOGIN = "login";
        public static final String FUNC_HAS_USER_CENTER = "hasUserCenter";      // 检测平台是否有用户中心
        public static final String FUNC_OPEN_USER_CENTER = "openUserCenter";    // 打开用户中心
        public static final String FUNC_HAS_LOGOUT = "hasLogout";               // 检测平台是否有退出账号
        public static final String FUNC_LOGOUT = "logout";                      // 退出登录
        public static final String FUNC_HAS_FORUM = "hasForum";                 // 检测平台是否有登录社区
        public static final String FUNC_OPEN_FORUM = "openForum";               // 打开社区
        public static final String FUNC_OPEN_LOGIN_PAGE = "openLoginPage";      // 打开登录页-自己渠道
        public static final String FUNC_USER_VERIFY = "userVerify";             // 三方用户验证
        public static final String FUNC_ACCOUNT_UPGRADE = "upgrade";            // 绑定渠道账号（帐号升级）
        public static final String FUNC_GET_ACCOUNT_INFO = "getAccountInfo";    // 获取账号信息
        public static final String FUNC_CREATE_ROLE = "createRole";             // 创建角色上报
        public static final String FUNC_ENTER_GAME = "enterGame";               // 进入游戏上报
        public static final String FUNC_LEVEL_UP = "levelUp";                   // 玩家升级
        public static final String FUNC_PAY = "pay";
        public static final String FUNC_GET_PRODUCT_LIST = "getProductsInfo";      // 获取商品列表
        public static final String FUNC_EXIT = "exit";                          // 退出应用

        /**
         * Platform keys are camelCase, such as "roleId" and "serverId", while advert uses
         * snake_case "role_id" for the same role, so a lookup with one module's key finds nothing
         * in a map built with the other's spelling.
         */
        public static final String KEY_FP_ID = "fpId";
        public static final String KEY_POINT_RATE = "pointRate";
        public static final String KEY_POINT_NAME = "pointName";
        public static final String KEY_PRODUCT_ID = "productId";
        public static final String KEY_AID = "aid";
        public static final String KEY_PRICE = "price";
        public static final String KEY_PRODUCT_NAME = "productName";
        public static final String KEY_ORDER_TITLE = "orderTitle";
        public static final String KEY_PRODUCT_DESC = "productDesc";
        public static final String KEY_PAY_EXTRA = "payExtra";
        public static final String KEY_GAME_SESSION_ID = "gameSessionId";
        /**
         * KEY_ROLE_LEVEL is "level", not "roleLevel".
         */
        public static final String KEY_ROLE_LEVEL = "level";
        public static final String KEY_ROLE_CREATE_TIME = "roleCreateTime";
        public static final String KEY_ROLE_ID = "roleId";
        public static final String KEY_ROLE_NAME = "roleName";
        public static final String KEY_SERVER_NAME = "serverName";
        public static final String KEY_SERVER_ID = "serverId";
        public static final String KEY_VIP_LEVEL = "vipLevel";
    }

    public static final class advert {
        public static final String WRAPPER_NAME = "advert";

        public static final String FUNC_TRACK = "track";

        public static final String KEY_PRODUCT_ID = "productId";
        public static final String KEY_CURRENCY = "currency";
        public static final String KEY_PRICE = "price";
        public static final String KEY_PRODUCT_NAME = "productName";
        /**
         * KEY_EVENT_ID is filled by WrapperInternal.trackAdvert with the event name after the
         * extra and detail entries are merged.
         */
        public static final String KEY_GAME_ORDER_ID = "game_order_id";
        public static final String KEY_ROLE_ID = "role_id";
        public static final String KEY_ROLE_NAME = "role_name";
        public static final String KEY_ROLE_LEVEL = "role_level";
        public static final String KEY_GAME_SERVER_MIX = "game_server_mix";
        public static final String KEY_ROLE_VIP_LEVEL_UP = "role_vip_level_up";
        public static final String KEY_EVENT_ID = "event_id";
    }

    public static final class notice {
        public static final String WRAPPER_NAME = "notice";
        public static final String FUNC_OPEN = "open";
        public static final String FUNC_CLOSE = "close";
        /**
         * FUNC_iS_NEW_DATA keeps its lowercase i, while the string itself is "isNewData".
         */
        public static final String FUNC_iS_NEW_DATA = "isNewData";
    }

    public static final class privacy {
        public static final String WRAPPER_NAME = "privacy";
        public static final String FUNC_OPEN = "open";
    }

    public static final class userverify {
        public static final String WRAPPER_NAME = "userverify";
        public static final String FUNC_INIT = "init";
    }

    public static final class crash {
        public static final String WRAPPER_NAME = "crash";
    }

    public static final class cms {
        public static final String WRAPPER_NAME = "cms";
    }

    public static final class push {
        public static final String WRAPPER_NAME = "push";
    }

    public static final class webview {
        public static final String WRAPPER_NAME = "webview";
        public static final String FUNC_SHOW = "show";
        public static final String FUNC_CLOSE = "close";
    }

    /**
     * Share is capitalised and names its function constant FunName; both WRAPPER_NAME and FunName
     * are "share".
     */
    public static final class Share {
        public static final String WRAPPER_NAME = "share";
        public static final String FunName = "share";
    }

    /**
     * The stats module is named "tracking", and WRAPPER_CLASS equals what
     * StatsWrapper.getWrapperName returns. StatsWrapper.callFunction sends only a funcName equal
     * to WRAPPER_NAME straight to track, so "track" and "trackCustom" take the ClassUtils.invoke
     * path.
     */
    public static final class stats {
        public static final String WRAPPER_NAME = "tracking";
        public static final String WRAPPER_CLASS = "com.obterex.sdk.fpx.core.wrapper.stats.StatsWrapper";
        public static final String FUNC_TRACK = "track";
        /**
         * "event" is the key WrapperInternal.track reads the event name from, and it overrides
         * "event_name" when both are present.
         */
        public static final String KEY_EVENT = "event";
        public static final String FUNC_TRACK_CUSTOM = "trackCustom";
    }


    public static final class tools {
        public static final String WRAPPER_NAME = "tools";
        public static final String WRAPPER_CLASS = "com.obterex.sdk.fpx.tools.ToolsWrapper";
    }

}
