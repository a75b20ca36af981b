/*
 * Stand-in for a Google Play services API handle (com.google.android.gms.common.api): names an
 * API that a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

public final class Api<O> {
}
