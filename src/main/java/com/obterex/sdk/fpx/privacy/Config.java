package com.obterex.sdk.fpx.privacy;

/**
 * The default privacy-policy and user-agreement URLs read from the privacy module's config. Both
 * start empty, never null.
 */
public class Config {
    public String defaultPrivacyPolicy = "";
    public String defaultUserAgreement = "";
}
