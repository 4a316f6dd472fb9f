// Test-side stand-in for the app store's page of an app (https://play.google.com/store/apps/details?id=PACKAGE),
// which the app's update checks read (utils.AppUtils.getStoreVersion): a JDK HttpServer on 127.0.0.1. It serves
// the page of each app whose version its caller has set, with that version in the element the app reads
// (itemprop="softwareVersion"); an app it holds no version for has no page (404).
package stubs.store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubs.backend.StubHttp;
import stubs.portal.GisPortalServer;

public class StorePageServer {

    public static final String PATH = "/store/apps/details";

    private final Map<String, String> versions = new ConcurrentHashMap<>();
    private HttpServer server;

    /** Starts serving and returns the page address up to the app's package, e.g. http://127.0.0.1:PORT/store/apps/details?id= */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, this::page);
        server.start();
        // The page is served over plain HTTP on the loopback address, where the real store page is
        // HTTPS on its own host, so callers must take this returned base instead of the store's.
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH + "?id=";
    }

    public void stop() {
        server.stop(0);
    }

    /** Publishes this version of the app with this package name on its page. */
    public void setVersion(String packageName, String version) {
        versions.put(packageName, version);
    }

    private void page(HttpExchange exchange) throws IOException {
        String id = StubHttp.formFields(exchange.getRequestURI().getRawQuery()).get("id");
        String version = id == null ? null : versions.get(id);
        if (version == null) {
            GisPortalServer.send(exchange, 404, "");
            return;
        }
        GisPortalServer.send(exchange, 200, "<html><head><title>" + id + "</title></head><body>"
                + "<div itemprop=\"softwareVersion\"> " + version + " </div></body></html>");
    }
}
