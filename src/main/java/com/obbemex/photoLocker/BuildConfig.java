package com.obbemex.photoLocker;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.obbemex.photoLocker";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "internationalLite";
  public static final int VERSION_CODE = 139;
  public static final String VERSION_NAME = "2.2.6";
  // Fields from product flavor: internationalLite
  public static final String APP_VERSION = "LITE";
  public static final String FLAVOR_language = "international";
  public static final String FLAVOR_version = "lite";
}
