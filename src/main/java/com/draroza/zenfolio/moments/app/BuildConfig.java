package com.draroza.zenfolio.moments.app;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.draroza.zenfolio.moments.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "standardAppProductionBugreportOnJsonJackson";
  public static final int VERSION_CODE = 79;
  public static final String VERSION_NAME = "2.0.4";
  public static final String BUGSEE_API_KEY = "YOUR_BUGSEE_API_KEY";
  // Fields from product flavor: standardApp
  public static final String FLAVOR_appType = "standardApp";
  // Fields from product flavor: production
  public static final String FLAVOR_environment = "production";
  public static final String WEB_SERVICE_URL = "https://api.zenfolio.com/api/private/2.0/zfapi.asmx/";
  // Fields from product flavor: bugreportOn
  public static final String FLAVOR_bugreport = "bugreportOn";
  // Fields from product flavor: jsonJackson
  public static final String FLAVOR_jsonlibrary = "jsonJackson";
}
