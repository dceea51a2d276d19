/*
 * Wraps the app's private SharedPreferences file and two small Android helpers. Every key read,
 * write and removal goes through getPrefs, so all callers share the one AppConstants.PREFS file.
 * Writes use commit, which blocks until the change is on disk, so a value saved before another
 * screen starts is already readable there.
 */
package com.dorrono.franconnectsky.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.dorrono.franconnectsky.contants.AppConstants;

/**
 * Keys saved in the AppConstants.PREFS file, the network state and toasts.
 */
public class AppUtils {

    // A missing key yields "" rather than null.
    public static String getKey(Context context, String key) {
        return getPrefs(context).getString(key, "");
    }

    public static void saveKey(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).commit();
    }

    public static void removeKey(Context context, String key) {
        getPrefs(context).edit().remove(key).commit();
    }

    @SuppressWarnings("deprecation")
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, hence the null check before
        // isConnected.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(AppConstants.PREFS, Context.MODE_PRIVATE);
    }
}
