/*
 * Holds a broadcast permission name and two mutable static fields shared app-wide.
 */
package com.dorrono.franconnectsky.contants;

public class CommonConstants {
    public static final String broadcasterPermission = "com.fc.crm.permission.broadcaster";
    public static boolean isDialer = false;
    public static String durationValue = "";
}
