/*
 * Constants shared by the account views: color strings in #AARRGGBB form, asset image paths built
 * from one prefix, and a 1332 by 750 reference size. Views read them directly; AuthLoginView, for
 * example, parses COLOR_FORGET with Color.parseColor and passes WIDTH and HEIGHT to
 * FunSizeAdapter.obtain.
 */
package com.obterex.sdk.account.view;

public class Constant {
    /**
     * Each value has eight hex digits after the hash, and the first pair is alpha, which
     * Color.parseColor accepts; FF means fully opaque. For example, COLOR_LOADING's C8 is 200 of
     * 255, about 78 percent opaque black. Dropping the alpha pair still parses, but as an opaque
     * six-digit color, so keep all eight digits to avoid silently changing transparency.
     * COLOR_ORANGE and COLOR_FORGET differ only in the last blue digit, so they are separate
     * values and editing one leaves the other unchanged.
     */
    public static class color {
        // 白色
        public static final String COLOR_WHITE = "#FFFFFFFF";
        // 灰色
        public static final String COLOR_GREY = "#FFF2F2F2";
        // 更多的灰
        public static final String COLOR_MORE_GREY = "#FF666666";
        // 淡黄 按钮不可用
        public static final String COLOR_BUTTON_FALSE = "#FFFFAD80";
        // 橙色,特殊按钮颜色
        public static final String COLOR_ORANGE = "#FFFE6917";
        // 紧文本框边缘线
        public static final String COLOR_LINE = "#FFE1E1E1";
        // 授权 agree 和 绑定手机号 取消 文本框边缘线
        public static final String COLOR_BIND_LINE = "#FFCCCCCC";
        // 文本
        public static final String COLOR_TEXT_DESC = "#FF111111";
        // 点击文本 不是按钮等
        public static final String COLOR_CLICK_TEXT = "#FF668ECE";
        // 忘记密码 强调文本
        public static final String COLOR_FORGET = "#FFFE6918";
        // 灰色提示文本
        public static final String COLOR_HINT = "#FF999999";
        // toast 弹窗文本
        public static final String COLOR_TEXT_TOAST="#FF303030";
        //标题
        public static final String COLOR_TITLE = "#FF001111";
        //验证码标题
        public static final String COLOR_TEXT_CODE_TITLE = "#FF14171A";
        // 数字底 加载中
        public static final String COLOR_LOADING = "#C8000000";
        /**
         * Opaque light grey with red, green and blue of C3, C3 and C5.
         */
        public static final String COLOR_OR_TEXT = "#FFC3C3C5";
        /**
         * Opaque grey E7E7E7, a step lighter than COLOR_LINE's E1E1E1 and darker than COLOR_GREY's
         * F2F2F2.
         */
        public static final String COLOR_NO_FOCUS = "#FFE7E7E7";
        /**
         * Black at alpha 05, that is 5 of 255 or about 2 percent opacity, so it only faintly
         * darkens what lies beneath it.
         */
        public static final String COLOR_SHADOW = "#05000000";
    }

    /**
     * Each path is the prefix joined to an fp__-named PNG under fp_res. Nothing here checks that
     * the file exists, so renaming an asset means changing its constant as well.
     */
    public static class image {
        /**
         * Private, so callers see only the full paths. The prefix and each path are compile-time
         * constant strings, so Java inlines the joined value into every class that reads it, and a
         * change here needs those classes recompiled.
         */
        private final static String IMAGE_HEADER = "android_asset://";
        // 背景图片
        public final static String IMG_BACKGROUND = IMAGE_HEADER + "fp_res/fp__background.png";
        // 背景图片
        public final static String IMG_BACKGROUND_CN = IMAGE_HEADER + "fp_res/fp__background_cn.png";
        // 按钮背景图片
        public final static String IMG_BUTTON = IMAGE_HEADER + "fp_res/fp__button.png";
        // 按钮背景图片变灰
        public final static String IMG_BUTTON_FALSE = IMAGE_HEADER + "fp_res/fp__button_false.png";
        // 按钮关闭图片
        public final static String IMG_BAR_CLOSE = IMAGE_HEADER + "fp_res/fp__toolbar_close.png";
        // 箭头向下图片
        public final static String IMG_DOWN = IMAGE_HEADER + "fp_res/fp__down.png";
        // 箭头向下图片
        public final static String IMG_DOWN_NEW = IMAGE_HEADER + "fp_res/fp__down_new.png";
        // 箭头向上图片
        public final static String IMG_UP_NEW = IMAGE_HEADER + "fp_res/fp__up_new.png";
        // 验证合法
        public final static String IMG_VALID = IMAGE_HEADER + "fp_res/fp__valid.png";
        public final static String IMG_BIND_ROLE_ICON = IMAGE_HEADER + "fp_res/fp__bind_role_icon.png";
        public final static String IMG_GUEST_TIPS_DOWN = IMAGE_HEADER + "fp_res/fp__tips_down.png";
        public final static String IMG_HISTORY_ICON = IMAGE_HEADER + "fp_res/fp__history_icon.png";
        public final static String IMG_CLOSE = IMAGE_HEADER + "fp_res/fp__close.png";
        // 选中
        public final static String IMG_CHECKED_TRUE = IMAGE_HEADER + "fp_res/fp__checked_true.png";
        // 未选中
        public final static String IMG_CHECKED_FALSE = IMAGE_HEADER + "fp_res/fp__checked_false.png";
        // tips 里面的 箭头 右
        public final static String IMG_ARROW_RIGHT = IMAGE_HEADER + "fp_res/fp__arrow_right.png";
        // 快捷登录 箭头向下
        public final static String IMG_QUICK_LOGIN_DOWN = IMAGE_HEADER + "fp_res/fp__quick_login_down.png";
        // tips 里面的 箭头
        public final static String IMG_ARROW = IMAGE_HEADER + "fp_res/fp__arrow.png";
        // 眼睛
        public final static String IMG_EYE_TRUE = IMAGE_HEADER + "fp_res/fp__login_eye_true.png";
        // 眼睛
        public final static String IMG_EYE_FALSE = IMAGE_HEADER + "fp_res/fp__login_eye_false.png";
        // 返回图片
        public final static String IMG_BACK = IMAGE_HEADER + "fp_res/fp__back.png";
        // 默认头像
        public final static String IMG_DEFAULT_AVATAR = IMAGE_HEADER + "fp_res/fp__default_avatar.png";
        //加载中图片
        public final static String IMG_LOADING = IMAGE_HEADER + "fp_res/fp__loading.png";
        /**
         * A separate file, fp__loading_grey.png, beside the loading image above.
         */
        public final static String IMG_LOADING_GREY = IMAGE_HEADER + "fp_res/fp__loading_grey.png";
        //账号管理图片
        public final static String IMG_ACCOUNT_MANAGER = IMAGE_HEADER + "fp_res/fp__account_manager.png";
        //协议
        public final static String  IMG_ACCOUNT_AGREEMENT = IMAGE_HEADER + "fp_res/fp__account_agreement.png";
        //隐私保护
        public final static String  IMG_ACCOUNT_PRIVACY = IMAGE_HEADER + "fp_res/fp__account_privacy.png";
        //隐私政策
        public final static String  IMG_ACCOUNT_PRIVACY_POLICY = IMAGE_HEADER + "fp_res/fp__account_privacy_policy.png";
        // 游客
        public final static String IMG_ACCOUNT_GUEST = IMAGE_HEADER + "fp_res/fp__account_guest.png";
        // 注销账号
        public final static String IMG_ACCOUNT_DELETE = IMAGE_HEADER + "fp_res/fp__account_delete.png";
        /**
         * The constant name and the file name differ here (fp__account_start_game.png), so search
         * by file name when swapping the art.
         */
        public final static String IMG_START_NEW_GAME = IMAGE_HEADER + "fp_res/fp__account_start_game.png";
        public final static String IMG_FORGET_PWD = IMAGE_HEADER + "fp_res/fp__forget_pwd.png";
        public final static String IMG_TOAST_ICON = IMAGE_HEADER + "fp_res/fp__toast_icon.png";
        /**
         * The error toast icon points at fp__toast_closed.png, not a file named for errors.
         */
        public final static String IMG_TOAST_ERROR_ICON = IMAGE_HEADER + "fp_res/fp__toast_closed.png";

        // 默认logo
        public final static String IMG_ICON_DEFAULT = IMAGE_HEADER + "fp_res/fp__logo_default.png";
        // logo
        public final static String IMG_ICON = IMAGE_HEADER + "fp_res/fp__logo.png";
        // slogan
        public final static String IMG_SLOGAN = IMAGE_HEADER + "fp_res/test.png";

        // 网络异常
        public final static String IMG_NETWORK_EMPTY = IMAGE_HEADER + "fp_res/fp__network_empty.png";
        // 数据异常
        public final static String IMG_NETWORK_ERR = IMAGE_HEADER + "fp_res/fp__network_err.png";
        // google登录方式按钮
        public final static String IMG_LOGIN_TYPE_GOOGLE = IMAGE_HEADER + "fp_res/fp__login_type_google.png";
        // facebook登录方式按钮
        public final static String IMG_LOGIN_TYPE_FACEBOOK = IMAGE_HEADER + "fp_res/fp__login_type_facebook.png";
        // line登录方式按钮
        public final static String IMG_LOGIN_TYPE_LINE = IMAGE_HEADER + "fp_res/fp__login_type_line.png";
        // twitter登录方式按钮
        public final static String IMG_LOGIN_TYPE_TW = IMAGE_HEADER + "fp_res/fp__login_type_tw.png";
        // 密码登录方式按钮
        public final static String IMG_LOGIN_TYPE_PWD = IMAGE_HEADER + "fp_res/fp__login_type_pwd.png";
        // email登录方式按钮
        public final static String IMG_LOGIN_TYPE_EMAIL = IMAGE_HEADER + "fp_res/fp__login_type_email.png";
        // phone登录方式按钮
        public final static String IMG_LOGIN_TYPE_PHONE = IMAGE_HEADER + "fp_res/fp__login_type_phone.png";
        // guest登录方式按钮
        public final static String IMG_LOGIN_TYPE_GUEST = IMAGE_HEADER + "fp_res/fp__login_type_guest.png";
        // id登录方式按钮
        public final static String IMG_ID = IMAGE_HEADER + "fp_res/fp__id.png";
    }


    /**
     * AuthLoginView passes WIDTH and HEIGHT to FunSizeAdapter.obtain, so editing them changes the
     * adapter that every such view obtains.
     */
    public static class size {
        /**
         * 1332 by 750 gives a ratio of about 1.776, close to 16:9 (about 1.778).
         */
        public final static int WIDTH = 1332;
        public final static int HEIGHT = 750;


    }

}
