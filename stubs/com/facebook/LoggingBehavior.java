/*
 * Stand-in for the Facebook SDK 3.x LoggingBehavior.
 */
package com.facebook;

public enum LoggingBehavior {
    DEVELOPER_ERRORS, REQUESTS
}
