/*
 * Part of the stand-in server: a web site for the hub's getHtmlPage. GET pages.example/<path>
 * answers a small HTML page naming the path and query it was asked for; pages.example/missing/...
 * answers 404.
 */
package standin;

public final class HubRoutes {
    /** The host of the pages. */
    public static final String PAGES = "pages.example/";

    private HubRoutes() {
    }

    public static void install() {
        StandInServer.route(PAGES, req -> req.send(200, "text/html; charset=utf-8",
                ("<html>\n<body>\n<h1>" + req.path.substring(PAGES.length()) + "</h1>\n<p>" + req.query
                        + "</p>\n</body>\n</html>\n").getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        StandInServer.route(PAGES + "missing/", req -> req.send(404, "no such page"));
    }
}
