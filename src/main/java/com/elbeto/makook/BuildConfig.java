package com.elbeto.makook;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elbeto.makook";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "makook";
  public static final int VERSION_CODE = 20;
  public static final String VERSION_NAME = "1.0.9";
  // Fields from default config.
  public static final int paymentFilterType = 1;
}
