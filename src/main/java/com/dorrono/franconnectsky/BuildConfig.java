package com.dorrono.franconnectsky;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.dorrono.franconnectsky";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "16.0.3";
    public static final int VERSION_CODE = 94;

}
