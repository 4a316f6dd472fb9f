// Test-side stand-in for the AmIOn (internet reachability) server that the SDK's profile names
// (<amIOn url="...">): a JDK HttpServer on 127.0.0.1. While "online" it answers the check with the
// text util.AmIOnResponses gives; while behind a portal it redirects the check to a login page of
// its own, as a captive portal does.
package stubs.amion;

import com.sollevel.util.AmIOnResponses;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.portal.GisPortalServer;

public class AmIOnServer {

    public static final String CHECK_PATH = "/amion/check.html";
    public static final String PORTAL_PATH = "/portal/login.html";

    private final AtomicInteger checks = new AtomicInteger();
    private volatile boolean online = true;
    private HttpServer server;

    /** Starts serving and returns the URL of the check, e.g. http://127.0.0.1:PORT/amion/check.html */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(CHECK_PATH, this::check);
        server.createContext(PORTAL_PATH, this::portal);
        server.start();
        return base() + CHECK_PATH;
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** true: the internet is reachable; false: every check is redirected to the portal's login page. */
    public void setOnline(boolean online) {
        this.online = online;
    }

    /** How many checks were asked for so far. */
    public int checks() {
        return checks.get();
    }

    private void check(HttpExchange exchange) throws IOException {
        checks.incrementAndGet();
        if (online) {
            GisPortalServer.send(exchange, 200, "<html><body>" + AmIOnResponses.getAmIOnResponse() + "</body></html>");
        } else {
            exchange.getResponseHeaders().set("Location", base() + PORTAL_PATH);
            GisPortalServer.send(exchange, 302, "");
        }
    }

    private void portal(HttpExchange exchange) throws IOException {
        GisPortalServer.send(exchange, 200, "<html><body><form id=\"login\" method=\"post\">"
                + "<input name=\"user\"/><input name=\"password\" type=\"password\"/></form></body></html>");
    }
}
