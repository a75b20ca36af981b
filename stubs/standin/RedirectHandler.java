/*
 * Part of the stand-in server: a URL handler for http and https that sends every request for
 * another host to the stand-in server on 127.0.0.1, as "/host/path?query". Requests for 127.0.0.1
 * and localhost go where they say. Installed once per JVM by StandInServer.start().
 */
package standin;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

final class RedirectHandler extends URLStreamHandler {
    static final String PORT_PROPERTY = "standin.port";
    private static final URLStreamHandler HTTP = new sun.net.www.protocol.http.Handler();

    static synchronized void install() {
        if (System.getProperty("standin.installed") == null) {
            URL.setURLStreamHandlerFactory(p -> "http".equals(p) || "https".equals(p) ? new RedirectHandler() : null);
            System.setProperty("standin.installed", "true");
        }
    }

    private static URL target(URL u) throws IOException {
        String host = u.getHost();
        if ("127.0.0.1".equals(host) || "localhost".equals(host)) {
            return new URL("http", host, u.getPort(), u.getFile(), HTTP);
        }
        int port = Integer.parseInt(System.getProperty(PORT_PROPERTY));
        return new URL("http", "127.0.0.1", port, "/" + host + u.getFile(), HTTP);
    }

    @Override
    protected URLConnection openConnection(URL u) throws IOException {
        return target(u).openConnection();
    }

    @Override
    protected URLConnection openConnection(URL u, Proxy p) throws IOException {
        return target(u).openConnection(p);
    }
}
