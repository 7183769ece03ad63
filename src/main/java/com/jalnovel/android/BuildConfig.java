package com.jalnovel.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalnovel.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ch_APP";
  public static final int VERSION_CODE = 75;
  public static final String VERSION_NAME = "1.3.9";
}
