/*
 * Stand-in for Google Play services' PendingResult. The in-memory service answers at once, so the
 * result is already there: await() returns it, a callback gets it later on the main thread.
 */
package com.google.android.gms.common.api;

import standin.StandIn;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    public void setResultCallback(final ResultCallback<R> callback) {
        StandIn.post(() -> callback.onResult(result));
    }
}
