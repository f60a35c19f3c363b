package com.galberio.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.galberio.app";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String OAK = "YOUR_OAK_PLACEHOLDER";
    public static final int VERSION_CODE = 134;
    public static final String VERSION_NAME = "2.3.94";
}
