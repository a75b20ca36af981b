/*
 * Stand-in for the Facebook SDK 3.x Settings: the logging the app asked for.
 */
package com.facebook;

import java.util.EnumSet;
import java.util.Set;

public final class Settings {
    private static final Set<LoggingBehavior> loggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);

    private Settings() {
    }

    public static synchronized void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }

    static synchronized boolean isLogging(LoggingBehavior behavior) {
        return loggingBehaviors.contains(behavior);
    }
}
