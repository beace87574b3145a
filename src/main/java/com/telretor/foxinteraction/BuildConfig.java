package com.telretor.foxinteraction;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.telretor.foxinteraction";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "regular";
  public static final int VERSION_CODE = 71;
  public static final String VERSION_NAME = "2.6.42";
  public static final String DB_NAME = "interaction.sqlite";
  public static final String FOLDER_NAME = "fox_interaction";
  public static final String DEFAULT_URL_WS = "https://ws.service.example/fox_interaction/v";
  public static final Integer GESTORFOX_WS_API_VERSION = 39;
}
