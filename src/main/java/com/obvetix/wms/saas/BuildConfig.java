package com.obvetix.wms.saas;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.obvetix.wms.saas";
  public static final String BUILD_TYPE = "debug";
  // Field from build type: debug. Page templates come from the server (findWsoList).
  public static final boolean FROM_SERVER = true;
}
