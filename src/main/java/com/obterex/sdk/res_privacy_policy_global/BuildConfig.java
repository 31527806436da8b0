package com.obterex.sdk.res_privacy_policy_global;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.res_privacy_policy_global";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_TIME = "2022.10.10-14:28:57";
  public static final String SDK_VERSION = "1.4.6-release";
}
