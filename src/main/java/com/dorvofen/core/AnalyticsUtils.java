/*
 * Wraps events in Intents addressed to CoreService and starts the service. A single event goes
 * under "event", a list under "events", and a flush request under "flush_events". CoreService must
 * read these extras under the same names. The list form needs Parcelable events.
 */
package com.dorvofen.core;

import android.content.Context;
import android.content.Intent;

import com.dorvofen.core.internal.CoreService;
import com.dorvofen.core.internal.Event;

import java.util.ArrayList;

public final class AnalyticsUtils {

    public static void addEvent(Context context, Event event) {
        Intent intent = new Intent(context, CoreService.class);
        intent.putExtra("event", event);
        context.startService(intent);
    }

    public static void addEvents(Context context, ArrayList<? extends Event> events) {
        Intent intent = new Intent(context, CoreService.class);
        intent.putParcelableArrayListExtra("events", events);
        context.startService(intent);
    }

    public static void flushEvents(Context context) {
        Intent intent = new Intent(context, CoreService.class);
        intent.putExtra("flush_events", true);
        context.startService(intent);
    }
}
