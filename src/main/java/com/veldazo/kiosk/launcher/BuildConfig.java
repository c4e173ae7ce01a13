package com.veldazo.kiosk.launcher;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.veldazo.kiosk.launcher";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "legacy";
    public static final int VERSION_CODE = 22;
    public static final String VERSION_NAME = "1.2.2";
}
