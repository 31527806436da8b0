package com.obterex.sdk.account.impl;

import com.obterex.sdk.account.view.Constant;

/**
 * Constants of the account SDK.
 */
public class ConstantInternal {

    /**
     * The ways to sign in. The code is the server's bind_type; the title names the way in messages
     * and BI; the icon is the image shown for it.
     */
    public enum LoginType {
        KEY_LOGIN_TYPE_GUEST(-1, "Guest", Constant.image.IMG_LOGIN_TYPE_GUEST),
        KEY_LOGIN_QUICK_LOGIN(0, "Quick", Constant.image.IMG_HISTORY_ICON),
        KEY_LOGIN_TYPE_FACEBOOK(10, "Facebook", Constant.image.IMG_LOGIN_TYPE_FACEBOOK),
        KEY_LOGIN_TYPE_GOOGLE(13, "Google", Constant.image.IMG_LOGIN_TYPE_GOOGLE),
        KEY_LOGIN_TYPE_PHONE(101, "Phone", Constant.image.IMG_LOGIN_TYPE_PHONE),
        KEY_LOGIN_TYPE_EMAIL(102, "Email", Constant.image.IMG_LOGIN_TYPE_EMAIL),
        KEY_LOGIN_TYPE_ACCOUNT(114, "Account", Constant.image.IMG_LOGIN_TYPE_PWD);

        private final int code;
        public final String title;
        public final String icon;

        LoginType(int code, String title, String icon) {
            this.code = code;
            this.title = title;
            this.icon = icon;
        }

        public int getCode() {
            return code;
        }

        /**
         * The type with this code, or null when no type has it.
         */
        public static LoginType fromCode(int code) {
            for (LoginType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return null;
        }
    }
}
