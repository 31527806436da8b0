package com.obterex.sdk.stream_media;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.obterex.sdk.stream_media";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final String FLAVOR = "";
  public static final String GCID = "[commitId]";
  public static final String BUILD_TIME = "2023.04.11-15:43:23";
  public static final String FPX_VERSION = "[fpxVersion]";
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.stream_media";
  public static final String SDK_VERSION = "0.0.4";
}
