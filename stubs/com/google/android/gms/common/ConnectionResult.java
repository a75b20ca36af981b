/*
 * Stand-in for Google Play services' connection result (com.google.android.gms.common): the
 * status of Play services or of a client connection.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
