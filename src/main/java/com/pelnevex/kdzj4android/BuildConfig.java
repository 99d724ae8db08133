package com.pelnevex.kdzj4android;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.pelnevex.kdzj4android";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "CHANNEL_HUAWEI";
    public static final int VERSION_CODE = 10;
    public static final String VERSION_NAME = "1.5.1";
}
