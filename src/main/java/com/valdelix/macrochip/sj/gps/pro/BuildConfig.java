package com.valdelix.macrochip.sj.gps.pro;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valdelix.macrochip.zero.x.asc";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "international";
  public static final int VERSION_CODE = 35;
  public static final String VERSION_NAME = "2.1.5";
}
