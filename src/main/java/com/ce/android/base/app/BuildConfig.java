package com.ce.android.base.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "com.ce.android.base.app";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "baseOrder";
    public final static int VERSION_CODE = 3;
    public final static String VERSION_NAME = "1.0.4";
}
