package com.obterex.sdk.upload.aws;

public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.upload.aws";
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_TIME = "2022.07.12-14:13:56";
  public static final String SDK_VERSION = "0.0.6";
}
