package com.brilazo.heroembarazo;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String BUILD_TYPE = "release";
  public static final String APPLICATION_ID = "com.brilazo.heroembarazo";
  public static final int VERSION_CODE = 66;
  public static final String VERSION_NAME = "6.14";
}
