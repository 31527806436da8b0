package com.obterex.sdk.fp.account;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.fp.account";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_TIME = "2023.03.31-16:18:51";
  public static final String SDK_VERSION = "1.5.0-dev31";
  /**
   * @deprecated APPLICATION_ID is misleading in libraries. For the library package name use LIBRARY_PACKAGE_NAME
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.obterex.sdk.fp.account";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
