/*
 * Answers the SessionData queries by reading the system on every call: Build fields, Settings,
 * display metrics, package info, and the Wi-Fi, telephony, activity, sensor and network services;
 * only the context and the session are kept. Session-bound values, namely the session id, access
 * key, application id, environment and version code, come from CoreSessionImp. The add methods
 * write into a JSONObject that the caller owns, and getAllDataPayload gathers many of the getters
 * into one event string. JSON errors are logged and swallowed, which leaves the object partly
 * filled or gives null.
 */
package com.dorvofen.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.dorvofen.core.internal.CoreFactory;
import com.dorvofen.core.internal.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The device and app data of a session, read from the system at each call.
 */
class SessionDataImp implements SessionData {
    private static final String TAG = "SessionDataImp";

    private final Context mContext;
    private final CoreSessionImp mSession;

    SessionDataImp(Context context, CoreSessionImp session) {
        // Keeps only the application context, so no activity is held.
        mContext = context.getApplicationContext();
        mSession = session;
    }

    private PackageInfo getPackageInfo() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Lets getAppVersionName return null instead of throwing.
            return null;
        }
    }

    private WifiInfo getWifiInfo() {
        try {
            WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            return wifi == null ? null : wifi.getConnectionInfo();
        } catch (SecurityException e) {
            return null;
        }
    }

    private DisplayMetrics getDisplayMetrics() {
        return mContext.getResources().getDisplayMetrics();
    }

    @Override
    public String getDeviceId() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public String getAppSessionId() {
        return mSession.getSessionId(mContext);
    }

    @Override
    public String getAppAccessKey() {
        return mSession.getAccessKey();
    }

    @Override
    public String getAndroidApiLevel() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    @Override
    public String getDeviceSSId() {
        WifiInfo info = getWifiInfo();
        return info == null ? null : info.getSSID();
    }

    @Override
    public String getDeviceSSIdData() {
        WifiInfo info = getWifiInfo();
        // SSID, BSSID and signal level in dBm joined by single spaces; a field that the system
        // returns as null appears as the text null.
        return info == null ? null : info.getSSID() + " " + info.getBSSID() + " " + info.getRssi();
    }

    @Override
    public String getDeviceConnectionType() {
        return CoreFactory.getConnectivity().getConnectionType(mContext);
    }

    @Override
    public String getAndroidOS() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getAppVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? null : info.versionName;
    }

    @Override
    public int getAppVersionCode() {
        // Comes from the session's value read at registerKeys, not from the package info as
        // getAppVersionName does.
        return mSession.getInstalledVersionCode();
    }

    @Override
    public String getDeviceOpenGLVersion() {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // The GLES version string from the device configuration, such as "3.0"; null when the
        // service is missing.
        return am == null ? null : am.getDeviceConfigurationInfo().getGlEsVersion();
    }

    @Override
    public String getDeviceUserAgent() {
        // The http.agent system property; null when it is not set.
        return System.getProperty("http.agent");
    }

    @Override
    public String getDeviceMake() {
        return Build.MANUFACTURER;
    }

    @Override
    public String getDeviceModel() {
        return Build.MODEL;
    }

    @Override
    public String getScreenDensity() {
        // The float scale factor as text, so 2.0 gives "2.0"; getScreenDpi gives the integer dpi,
        // such as "320".
        return String.valueOf(getDisplayMetrics().density);
    }

    @Override
    public String getScreenSize() {
        DisplayMetrics metrics = getDisplayMetrics();
        // Width before height in pixels, so 1080 and 1920 give "1080x1920".
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    @Override
    public String getScreenDpi() {
        return String.valueOf(getDisplayMetrics().densityDpi);
    }

    @Override
    public String getDeviceLanguage() {
        // The language code of the default locale, such as "en".
        return Locale.getDefault().getLanguage();
    }

    @Override
    public String getAndroidBuildVersion() {
        return Build.DISPLAY;
    }

    @Override
    public String getDeviceMacAddress() {
        WifiInfo info = getWifiInfo();
        return info == null ? null : info.getMacAddress();
    }

    @Override
    public String getDeviceWifi() {
        // The same value as getDeviceSSId.
        return getDeviceSSId();
    }

    @Override
    public String getDeviceBSSId() {
        WifiInfo info = getWifiInfo();
        return info == null ? null : info.getBSSID();
    }

    @Override
    public String getDeviceIp(boolean useIPv4) {
        try {
            // Walks each interface and address in enumeration order and returns the first
            // non-loopback address of the wanted family: IPv4 when useIPv4 is true, otherwise a
            // non-IPv4 (IPv6) address.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == useIPv4) {
                        String ip = address.getHostAddress();
                        // IPv6 text can end in a zone after '%', so "fe80::1%wlan0" becomes
                        // "fe80::1"; text with no '%' is returned unchanged.
                        int zone = ip.indexOf('%');
                        return zone < 0 ? ip : ip.substring(0, zone);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing interface list, is logged and gives null, the same
            // result as finding no match.
            PwLog.d(TAG, "No IP address", e);
        }
        return null;
    }

    @Override
    public String getCarrier() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? null : tm.getNetworkOperatorName();
    }

    @Override
    public List<String> getDeviceSensors() {
        List<String> names = new ArrayList<String>();
        SensorManager sm = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        // Without a sensor service the list is empty, never null.
        if (sm != null) {
            for (Sensor sensor : sm.getSensorList(Sensor.TYPE_ALL)) {
                names.add(sensor.getName());
            }
        }
        return names;
    }

    @Override
    public void addModulesToData(String name, JSONObject jsonData, String[] modulesAndTimes) {
        try {
            JSONObject modules = new JSONObject();
            modules.put("name", name);
            // Writes {"name": name, "modules": [...]} under the key "modules", replacing any value
            // already there; name "app" with {"a","b"} gives {"name":"app","modules":["a","b"]}.
            modules.put("modules", new JSONArray(Arrays.asList(modulesAndTimes)));
            jsonData.put("modules", modules);
        } catch (JSONException e) {
            PwLog.e(TAG, "Could not add the modules", e);
        }
    }

    @Override
    public void addAlertsPIDData(String pid, JSONObject jsonData, String alertsPushIdField) {
        try {
            // org.json removes the key when the value is null, so a null pid clears the field
            // instead of writing a null.
            jsonData.put(alertsPushIdField, pid);
        } catch (JSONException e) {
            PwLog.e(TAG, "Could not add the alerts pid", e);
        }
    }

    @Override
    @Deprecated
    public void addLocationToData(String fieldName, JSONObject jsonData, Location location) {
        // A null location leaves jsonData untouched.
        if (location == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("latitude", location.getLatitude());
            json.put("longitude", location.getLongitude());
            json.put("accuracy", location.getAccuracy());
            json.put("time", location.getTime());
            // Stored as a nested object under fieldName, holding latitude, longitude, accuracy and
            // fix time.
            jsonData.put(fieldName, json);
        } catch (JSONException e) {
            PwLog.e(TAG, "Could not add the location", e);
        }
    }

    @Override
    public void addLocationToData(JSONObject data, Location location) {
        addLocationToData("location", data, location);
    }

    /**
     * The event's JSON: its type, session id, detail and action, then the app and device data.
     * Returns null when it can't be built.
     */
    @Override
    public String getAllDataPayload(String type, String sessionId, String detail, String action) {
        try {
            JSONObject json = new JSONObject();
            // Any null value below, such as connectionType while offline or an absent
            // appVersionName, removes its key, so the payload lacks that field instead of holding
            // a null.
            json.put("schemaVersion", SCHEMA_VERSION);
            json.put("type", type);
            json.put("sessionId", sessionId);
            json.put("action", action);
            json.put("detail", detail);
            json.put("time", Utils.getCurrentTimeFormatted());
            json.put("applicationId", mSession.getApplicationId());
            json.put("accessKey", getAppAccessKey());
            json.put("environment", mSession.getEnvironmentString());
            json.put("sdkVersion", Config.SDK_VERSION);
            json.put("deviceId", getDeviceId());
            json.put("androidApiLevel", getAndroidApiLevel());
            json.put("androidOS", getAndroidOS());
            json.put("deviceMake", getDeviceMake());
            json.put("deviceModel", getDeviceModel());
            json.put("appVersionName", getAppVersionName());
            json.put("appVersionCode", getAppVersionCode());
            json.put("language", getDeviceLanguage());
            json.put("connectionType", getDeviceConnectionType());
            json.put("carrier", getCarrier());
            json.put("screenSize", getScreenSize());
            return json.toString();
        } catch (JSONException e) {
            PwLog.e(TAG, "Could not build the payload", e);
            return null;
        }
    }
}
