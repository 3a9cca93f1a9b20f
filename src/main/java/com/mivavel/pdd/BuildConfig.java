package com.mivavel.pdd;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mivavel.pdd";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "1.0.8";
  public static final String BASE_URL = "https://xapi.tickets.example/wechat/";
  public static final String DOMAIN = "https://xapi.tickets.example";
  public static final String H5_URL = "https://wx.tickets.example/build/index.html";
}
