package com.dorvofen.core.internal;

/**
 * Table and column layout of the event cache.
 */
final class Contracts {

    private Contracts() {
    }

    static final class EventEntry {
        /** In the column order Event(Cursor) reads: id, endpoint, body, event type, session id. */
        static final String[] PROJECTION = {"_id", "endpoint", "body", "event_type", "session_id"};

        private EventEntry() {
        }

        /** Every event, oldest first. */
        static String getSelectAllQueryBase() {
            return "SELECT _id, endpoint, body, event_type, session_id FROM event ORDER BY _id ASC";
        }
    }
}
