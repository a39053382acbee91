package com.bramerel.editor.games.rhinoplasty.nose;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bramerel.editor.games.rhinoplasty.nose";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 640005;
  public static final String VERSION_NAME = "1.5.8";
}
