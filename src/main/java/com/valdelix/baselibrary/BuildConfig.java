package com.valdelix.baselibrary;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.valdelix.baselibrary";
  public static final long BUILD_DATE = 2506031134L;
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_NAME = "1.9.8.2";
}
