/*
 * Stand-in for a Google Play services pending result (com.google.android.gms.common.api) that
 * may already hold its result.
 */
package com.google.android.gms.common.api;

public class OptionalPendingResult<R> {

    private final R result;

    public OptionalPendingResult(R result) {
        this.result = result;
    }

    public boolean isDone() {
        return result != null;
    }
}
