package com.dorvofen.core;

import android.location.Location;

import java.util.List;

import org.json.JSONObject;

/**
 * Defines methods to access dimensions collected for this device and application session.
 */
public interface SessionData {
    /**
     * The latest payload data version supported
     */
    public static final String SCHEMA_VERSION = "1.2";

    /**
     * The device ID
     */
    public String getDeviceId();

    /**
     * The current app session ID
     */
    public String getAppSessionId();

    /**
     * The access key of the current app
     */
    public String getAppAccessKey();

    /**
     * Android version ID
     */
    public String getAndroidApiLevel();

    /**
     * The WiFi SSID if available
     */
    public String getDeviceSSId();

    /**
     * WiFi data if available
     * 
     * @see #getDeviceSSId()
     */
    public String getDeviceSSIdData();

    /**
     * Data connection type
     */
    public String getDeviceConnectionType();

    /**
     * Android OS version
     */
    public String getAndroidOS();

    /**
     * The app version name Android uses to determine the version string
     */
    public String getAppVersionName();

    /**
     * The app version code Android uses to determine if the version of your app is newer than
     * previous versions.
     */
    public int getAppVersionCode();

    /**
     * OpenGL version reported of the device
     */
    public String getDeviceOpenGLVersion();

    /**
     * The user agent of the device
     */
    public String getDeviceUserAgent();

    /**
     * The device make
     */
    public String getDeviceMake();

    /**
     * The device model
     */
    public String getDeviceModel();

    /**
     * The density of the screen in display units
     */
    public String getScreenDensity();

    /**
     * The size of the screen in display units.
     */
    public String getScreenSize();

    /**
     * The screen dpi
     */
    public String getScreenDpi();

    /**
     * The device language
     */
    public String getDeviceLanguage();

    /**
     * The device build version
     */
    public String getAndroidBuildVersion();

    /**
     * Network mac address when available. (must be added to the manifest to obtain permission)
     */
    public String getDeviceMacAddress();

    /**
     * The current wifi SSID of the device.(must be added to the manifest to obtain permission)
     */
    public String getDeviceWifi();

    /**
     * The BSSID for the Access Point the device is connected to.(must be added to the manifest to
     * obtain permission)
     */
    public String getDeviceBSSId();

    /**
     * The IP address of the device. (must be added to the manifest to obtain permission)
     * 
     * @param useIPv4
     *            Prefers IP version 4
     */
    public String getDeviceIp(boolean useIPv4);

    /**
     * The current data carrier name of the device
     */
    public String getCarrier();

    /**
     * Retrieve a list of current sensors for the device
     */
    public List<String> getDeviceSensors();

    /**
     * Add frameworks/module's data
     */
    public void addModulesToData(String name,
                                    JSONObject jsonData,
                                    String[] modulesAndTimes);

    /**
     * Manually add the alertsPID to the session.
     */
    public void addAlertsPIDData(String pid, JSONObject jsonData, String alertsPushIdField);

    /**
     * Adds the given location to the JSON data under the given field name.
     */
    @Deprecated
    public void addLocationToData(String fieldName, JSONObject jsonData, Location location);

    /**
     * Adds the given location to the JSON data.
     */
    public void addLocationToData(JSONObject data, Location location);

    /**
     * Gets an assembled string of all data collected and formatted to be communicated to the Dorvofen cloud service.
     * 
     * @return An assembled string of all data collected and formatted to be communicated to the Dorvofen cloud service.
     */
    public String getAllDataPayload(String type, String sessionId, String detail, String action);
}
