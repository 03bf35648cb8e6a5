package com.norrerio.ef3.x;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.norrerio.ef3.x.admob";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "google_play_admob";
  public static final int VERSION_CODE = 14799;
  public static final String VERSION_NAME = "6.2.0";
}
