package com.qh.qh2298;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.qh.qh2298";
  public static final String BUILD_TYPE = "release";
  // Field from product flavor: _XiaoMi
  public static final String FLAVOR = "_XiaoMi";
  public static final int VERSION_CODE = 200421;
  public static final String VERSION_NAME = "4.4.5";
}
