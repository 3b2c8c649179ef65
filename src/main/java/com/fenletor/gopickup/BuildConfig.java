package com.fenletor.gopickup;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fenletor.gopickup";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "v1s";
  public static final int VERSION_CODE = 999902;
  public static final String VERSION_NAME = "1.0.0-beta2";
}
