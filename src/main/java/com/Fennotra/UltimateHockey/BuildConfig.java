package com.Fennotra.UltimateHockey;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.Fennotra.UltimateHockey";
  public static final String BUILD_TYPE = "release";
  public static final String track_id = "YOUR_TRACK_ID/";
  public static final String track_url = "https://tracker.example/rd2/";
  public static final int VERSION_CODE = 1111;
  public static final String VERSION_NAME = "4.0";
}
