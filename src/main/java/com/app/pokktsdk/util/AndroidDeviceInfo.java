/*
 * Static helpers that read device, network, locale and package facts through Android system
 * services and the package manager. They keep no state, so each call queries the system again.
 * Several of them turn lookup failures into a fallback (false, "", "Unknown" or null) rather than
 * throwing, so callers always get a value to send.
 */
package com.app.pokktsdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.Locale;

/**
 * Facts about the device and the app that the requests and checks use.
 */
public class AndroidDeviceInfo {

    /**
     * True when the app's manifest asks for the permission.
     */
    public static boolean isPermissionAvailable(Context context, String permission) {
        try {
            // GET_PERMISSIONS fills requestedPermissions, which lists what the manifest declares;
            // it says nothing about whether the user granted a runtime permission.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // An app that declares no permissions has a null array, which counts as not available.
            return info.requestedPermissions != null && Arrays.asList(info.requestedPermissions).contains(permission);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.printStackTrace(e);
            return false;
        }
    }

    /**
     * True when shared storage is mounted and the app asks for the write permission.
     */
    public static boolean isExternalStorageWritable(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && isPermissionAvailable(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * "Wifi", "2G", "3G" or "4G", else "Unknown" (also when offline).
     */
    public static String getNetworkClass(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "Unknown";
        }
        // Wi-Fi is judged by connection type before subtype, because the subtype switch below only
        // classes mobile radio types.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "Wifi";
        }
        // Maps the subtype to a generation: NETWORK_TYPE_HSPAP gives "3G" and NETWORK_TYPE_LTE
        // gives "4G". Any subtype not listed, such as NETWORK_TYPE_NR, falls to "Unknown".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                return "Unknown";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * Shared by both network checks; a missing connectivity service counts as no network.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * Flags of 0 are enough, since only the lookup's success matters; NameNotFoundException means
     * the package is not installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The app's version name, or "" when it has none.
     */
    public static String appVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName is null when the manifest sets none; it is mapped to "" so the request
            // parameter is simply left out.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The country's English name from the SIM, else from the locale; "Unknown" when neither has
     * one.
     */
    public static String getCountryName(Context context) {
        String code = null;
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            code = manager.getSimCountryIso();
        }
        if (!PokktUtils.hasValue(code)) {
            // This fallback applies when there is no telephony service or no SIM country, as on a
            // device without a SIM.
            code = Locale.getDefault().getCountry();
        }
        // The ISO code becomes an English name: "in" gives "India", and Locale accepts the code in
        // either case.
        String name = PokktUtils.hasValue(code) ? new Locale("", code).getDisplayCountry(Locale.ENGLISH) : "";
        return PokktUtils.hasValue(name) ? name : "Unknown";
    }

    /**
     * The IMEI, or null when the system withholds it (always from Android 10 on).
     */
    public static String getIMEINo(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId needs READ_PHONE_STATE; a missing permission throws SecurityException,
            // which the catch turns into null.
            return manager == null ? null : manager.getDeviceId();
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return null;
        }
    }

    public static String getAndroidId(Context context) {
        // Id from secure settings; PokktPackage uses it when no IMEI is available.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getApiVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static long getTimestamp() {
        return System.currentTimeMillis();
    }
}
