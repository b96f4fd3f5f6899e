package com.prinera.alarm921_2;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.prinera.alarm921_2";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sykj";
  public static final int VERSION_CODE = 68;
  public static final String VERSION_NAME = "1.5.3";
}
