/*
 * User-facing message text for network failures, HTTP status errors, login validation, package
 * download and extraction, permissions, fingerprint setup and call logging. Every field is a
 * compile-time constant String. Fields built with + are joined by the compiler, so any spaces at
 * the split points are part of the text. A few fields are short codes rather than sentences.
 */
package com.dorrono.franconnectsky.contants;

public class MsgConstants {
    /**
     * Timeout and no-connection text are kept apart from ERROR_MSG_OTHER, which covers a request
     * failing for any other reason.
     */
    public static final String ERROR_CONNECION_TIMEOUT = "The request timed out. Please try again later.";
    public static final String ERROR_INTERNET_CONNECTION = "Please check your Internet Connection.";
    public static final String ERROR_MSG_OTHER = "The request is not going through.";
    /**
     * These are named after HTTP status codes 404, 503 and 500, so each can be picked by the
     * status a response returns.
     */
    public static final String ERROR_MSG_404 = "Oops!! There is no service. Please contact Acme support.";
    public static final String ERROR_MSG_503 = "The system is currently overloaded or under maintenance. Please try later.";
    public static final String ERROR_MSG_500 = "The service could not process current request due to internal error at the moment. " +
            "Please contact Acme support, if this persists for long.";
    /**
     * Attachment download and preview failures have separate messages. A third message covers the
     * case where no installed app can open the file.
     */
    public static final String FAILED_ATTACHMENT_DOWNLOAD = "Attachment failed to download at the moment. Please retry.";
    public static final String NOT_AUTHORIZED = "You are not authorized to access the system currently. Please contact the administrator.";
    public static final String NO_PRIVILEGE = "You don\ufffdt have required privileges to access the system. Please contact Acme support.";
    public static final String FAILED_ATTACHMENT_SHOW = "Unable to show attachment preview at the moment. Please retry.";
    public static final String PREVIEW_ATTACHMENT_APP_NOT_FOUND = "There is not any application in your device to display attachment." +
            " You can do this after installing one from the store.";
    /**
     * Empty-input validation text. The login id and password checks have their own pair further
     * down.
     */
    public static final String EMPTY_COMPANY_MSG = "Please enter Company Code.";
    /**
     * File and folder write failures for the package are reported separately, though both tell the
     * user to relaunch from the home screen.
     */
    public static final String FILE_WRITE_ERROR = "Package file write failed. Please try relaunching the app from the main home screen.";
    public static final String DIR_WRITE_ERROR = "Package folder write failed. Please try relaunching the app from the main home screen.";
    public static final String GooglePlayServicesError = "Google Play Services not installed." +
            "Please install it and try again.";
    public static final String FAILED_GCM_REG = "Unable to register device for notification services. Please check network connection and" +
            " restart the application to get notification services.";
    public static final String MISSING_GOOGLE_ACCOUNT = "Notification services rely on a Gmail account, but you don't seem to have one" +
            " configured in device. Please configure and restart the application to get Notification services.";
    /**
     * The location and storage denial messages both ask the user to enable the permission and
     * retry.
     */
    public static final String LOCATION_PERMISSION = "You need to allow access to Location";
    public static final String LOCATION_PERMISSION_DENIED = "Location Permission Denied.Enable permission and try again.";
    public static final String STORAGE_PERMISSION_DENIED = "Storage Permission Denied.Enable permission and try again.";
    public static final String EMPTY_LOGIN_ID_MSG = "Please enter login Id.";
    public static final String EMPTY_PASSWORD_MSG = "Please enter your Password.";
    public static final String PASSWORD_EXPIRED = "Your password has been expired. You need to reset it in the Acme system.";
    public static final String INVALID_LOGIN_ID_PASSWORD = "Please enter correct login Id and password.";
    /**
     * Incomplete and corrupt packages get distinct messages, so the two failure kinds can be
     * reported separately.
     */
    public static final String INCOMPLETE_BUNDLE = "Downloaded package file is incomplete. Please contact Acme Support.";
    public static final String CORRUPT_BUNDLE = "Downloaded package file is corrupt. Please contact Acme support, " +
            "if this persists for long.";
    public static final String unableToConfigureNotification = "Sorry! Unable to configure notification.";
    public static final String MBE_PERMISSION = "You don't have permission to access the App";
    public static final String callingAppNotFoundMsg = "No application installed to call.";
    public static final String simCardNotAvaliable = "No sim card installed or Network is not available.";
    public static final String APP_NAME = "Acme App";
    /**
     * Ends with no trailing space or punctuation, so any name appended after it needs its own
     * leading space.
     */
    public static final String call_alert_message = "Do you want to log the last call to";
    public static final String finger_print_activate = "Do you want to use Finger Print for next login?";
    /**
     * These four have the same names as the status codes in AppConstants, so a code can be matched
     * to its text by that name.
     */
    public static final String FP_PERMISSION_NOT_ENABLED = "Fingerprint authentication permission not enabled";
    public static final String FP_NOT_REGISTERED = "Go to 'Settings -> Security -> Fingerprint' and register at least one fingerprint";
    public static final String FP_DOES_NOT_SUPPORT = "Device doesn't support Touch ID";
    public static final String FP_LOCKSCREEN_NOT_SETUP = "Secure lock screen hasn't set up. Go to 'Settings -> Security -> Fingerprint' to set up a fingerprint";
    /**
     * Short code strings rather than display text, told apart by their name suffixes.
     */
    public static final String logACallFor_FS = "FS";
    public static final String logACallFor_FIM = "FIM";
    public static final String logACallFor_MU_ENTITY = "MUEntity";
    public static final String invalidCompany = "Invalid Company Name.";
    public static final String sessionExpiredMsg = "User already logged in.";
    public static final String CONNECTION_FAILED = "Connection failed, Please try again later.";
    public static final String TRY_LATER = "Please try again later.";
    public static final String NULL_COMPANY_RESPONSE = "Please check the Company code. If it is correct then please try after sometime.";
    /**
     * Text for a failed bundle download. Unlike the incomplete and corrupt messages, it points the
     * user at the Internet connection.
     */
    public static final String FAILED_TO_DOWNLOAD_BUNDLE = "Package file failed to download at the moment. " +
            "Please check your Internet connection and retry.";

}
