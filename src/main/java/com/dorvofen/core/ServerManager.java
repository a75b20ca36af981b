package com.dorvofen.core;

/**
 * Where the core's server calls go, from config.properties.
 */
public final class ServerManager {

    private ServerManager() {
    }

    public static String getAnalyticsUrl() {
        return Config.BASE_ANALYTICS_URL;
    }
}
