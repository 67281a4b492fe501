package com.lanretix.cs.app001;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanretix.cs.app001";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "shoyoGoogle";
  public static final int VERSION_CODE = 1430;
  public static final String VERSION_NAME = "9.5.0";
}
