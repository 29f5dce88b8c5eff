package com.meltadex.SalesForcesPhone;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.meltadex.SalesForcesPhone";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "SalesForcesPhone";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
