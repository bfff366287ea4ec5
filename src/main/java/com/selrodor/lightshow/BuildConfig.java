package com.selrodor.lightshow;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String API_KEY = "";
  public static final String APPLICATION_ID = "com.selrodor.cue";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 173;
  public static final String VERSION_NAME = "3.14.3";
  public static final String FLAVOR = "cueLive";
}
