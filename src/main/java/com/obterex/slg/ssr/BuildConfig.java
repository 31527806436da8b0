package com.obterex.slg.ssr;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.games.gp.ssr";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 3591;
  public static final String VERSION_NAME = "0.2.6.3591";
}
