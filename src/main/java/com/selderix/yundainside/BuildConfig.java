package com.selderix.yundainside;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.selderix.yundainside";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.15.22.0927";
  public static final int VERSION_CODE = 80;
}
