package de.syreno.banking;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.syreno.banking";
  public static final String BUILD_TYPE = "release";
  public static final String JS_APP = "file:///android_asset/www/app/package.json";
  public static final int VERSION_CODE = 2023002446;
  public static final String VERSION_NAME = "4.7.3";
}
