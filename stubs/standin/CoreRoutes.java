/*
 * Part of the stand-in server: the analytics core's server. POST <baseAnalyticsUrl>/events answers
 * 200 and keeps each body, in the order they came.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CoreRoutes {
    /** The host and path of config.properties' baseAnalyticsUrl, plus "/events". */
    public static final String EVENTS = "analytics-api.example/v1.0/api/events";
    /** The body of each event post. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private CoreRoutes() {
    }

    public static void install() {
        StandInServer.route(EVENTS, req -> {
            if (!"POST".equals(req.method)) {
                req.send(405, "POST only");
                return;
            }
            events.add(req.bodyText());
            req.send(200, "");
        });
    }
}
