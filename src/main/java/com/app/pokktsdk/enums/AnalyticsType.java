package com.app.pokktsdk.enums;

/**
 * Analytics SDK that the SDK's own events are forwarded to.
 */
public enum AnalyticsType {
    FLURRY,
    MIXPANEL,
    GOOGLE_ANALYTICS,
    FABRIC
}
