package com.obterex.device.fingerprint;

public final class BuildConfig {

  public static final boolean DEBUG = false;
  
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.device.fingerprint";
  
  public static final String SDK_VERSION = "1.4.4-release";
  
  public static final String BUILD_TYPE = "release";

  public static final String BUILD_TIME = "2023.02.08-18:07:22";
  
}
