package com.quatano.Audi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.quatano.Audi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "AndroidTV";
  public static final int VERSION_CODE = 6100;
  public static final String VERSION_NAME = "6.1.00";
}
