package com.renbevia.renbevia;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renbevia.pro";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "renbeviaPro";
  public static final int VERSION_CODE = 2010130901;
  public static final String VERSION_NAME = "5.0.16";
}
