package com.obterex.sdk.core.orm;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.core.orm";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_TIME = "2022.08.02-19:49:27";
  public static final String SDK_VERSION = "1.4.3-release";
}
