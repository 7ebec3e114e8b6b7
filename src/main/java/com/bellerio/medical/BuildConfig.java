package com.bellerio.medical;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bellerio.medical";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2119;
  public static final String VERSION_NAME = "2.3.9";
}
