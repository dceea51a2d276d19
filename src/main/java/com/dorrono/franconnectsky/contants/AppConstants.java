/*
 * Shared constants: the preferences file name, request timeouts, service paths, preference and
 * bundle keys, login state codes and fingerprint status codes used across the app. Most are keys
 * or paths rather than data. PREFS alone is not final, so any code that reassigns it changes the
 * file name that every later reader sees.
 */
package com.dorrono.franconnectsky.contants;

public class AppConstants {
    //sharedpreferences file name
    public static String PREFS = "MyPrefs";
    /**
     * Download requests get a longer limit than all other requests. Both are plain ints with no
     * unit attached here.
     */
    public static final int TIMEOUT_ALL_REQUESTS = 50000;
    public static final int TIMEOUT_DOWNLOAD_REQUESTS = 60000;
    /**
     * Ends in an empty hostName query parameter, so a host name has to be appended to form a
     * complete lookup address.
     */
    public static final String apolloUrl = "https://host-lookup.example/acctual/actualHostName1.jsp?hostName=";
    public static final String set_back_url = "set_back_url";
    /**
     * Relative path with no scheme or host. Its query string carries literal user id and password
     * tokens in place of real values.
     */
    public static final String SESSION_Url = "resource/mobileservices/authenticate?mobileLogin=true" +
            "&changePasswordOn=yes&user_id=USER_ID_PLACEHOLDER&password=PASSWORD_PLACEHOLDER&rememberMe=Y";

    //App state
    public static final String APP_LOGOUT = "app_logout";
    public static final String APP_DISMISS_FROM_BACKGROUND = "app_dismiss_from_background";
    public static final String APP_KILL = "app_kill";
    public static final String IS_APP_LOGOUT = "is_app_logout";

    //Company code
    public static final String COMPANY = "company";
    public static final String COMPANY_URL = "company_url";
    public static final String COMPANY_CODE_VALUE = "company_code_value";

    //Login
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String USERNAME_PASSWORD = "USERNAME_PASSWORD";
    public static final String FIRST_LOGIN = "first_login";
    /**
     * Login state is coded as the strings "1" and "2", not as booleans.
     */
    public static final String isLogin = "1";
    public static final String isLogout = "2";
    public static final String key_fp_active = "key_fp_active";

    //Data Bundle
    public static final String DATA_PATH = "zipPath";
    public static final String LANGUAGE_ARRAY = "langArray";

    public static final String ZIP_VERSION_URL = "resource/mobileservices/getZipVersion";
    public static final String ZIP_VERSION = "zipVersion";

    //Touch ID
    public static final String touchIdMessageAndroid = "touchIdMessageAndroid";
    public static final String IS_TOUCH_ID_ENABLED = "is_touch_id_enabled";

    public static final String IS_QA_BUILD = "is_qa_build";

    public static final String ZIP_FILE_NAME = "MobileApp.zip";
    public static final String GCM_SENDER_ID = "GCM_SENDER_ID_PLACEHOLDER";
    public static final String REGID = "regId";

    /**
     * These codes have the same names as the fingerprint messages in MsgConstants, which hold the
     * matching user-facing text.
     */
    public static final String FP_NOT_REGISTERED = "FP_NOT_REGISTERED";
    public static final String FP_DOES_NOT_SUPPORT = "FP_DOES_NOT_SUPPORT";
    public static final String FP_LOCKSCREEN_NOT_SETUP = "FP_LOCKSCREEN_NOT_SETUP";
    public static final String FP_PERMISSION_NOT_ENABLED = "FP_PERMISSION_NOT_ENABLED";
}
