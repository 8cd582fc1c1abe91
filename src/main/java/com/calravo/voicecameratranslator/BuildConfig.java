package com.calravo.voicecameratranslator;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calravo.voicecameratranslator";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "14.3";
  public static final int VERSION_CODE = 80;
}
