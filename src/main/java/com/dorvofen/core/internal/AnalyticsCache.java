/*
 * Declares a store of analytic events waiting to be sent, each call taking the Context it works
 * in: events go in singly or as a list, come back all at once, by type, by id or as the oldest
 * first, and leave by id or all together.
 */
package com.dorvofen.core.internal;

import android.content.Context;

import java.util.ArrayList;

/**
 * The store of analytic events waiting to be sent.
 */
interface AnalyticsCache {
    int deleteAll(Context context);

    int deleteEventByIds(Context context, Long[] eventIds);

    ArrayList<Event> getAllEvents(Context context);

    ArrayList<Event> getAllEventsByType(Context context, int eventType);

    Event getEventById(Context context, long eventId);

    long getEventsSize(Context context);

    /** The oldest events first. */
    ArrayList<Event> getFirstNEvents(Context context, int limit);

    long insertEvent(Context context, Event event);

    long[] insertEvents(Context context, ArrayList<Event> events);
}
