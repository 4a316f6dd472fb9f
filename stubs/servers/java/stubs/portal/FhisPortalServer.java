// Test-side stand-in for a hotspot's captive portal without GIS, logged in to by FHIS: a JDK HttpServer
// on 127.0.0.1 with the internet check (the profile's AmIOn URL) behind it. Until a login the check is
// redirected to the landing page ("accept the terms"); requesting the accept (action) URL logs the
// device in, after which the check answers with util.AmIOnResponses's text. fhisData() gives the FHIS
// data (format in auth.fhis.data.FhisData) whose regular expression matches the landing page and whose
// "http" action is that URL.
package stubs.portal;

import com.sollevel.util.AmIOnResponses;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

public class FhisPortalServer {

    private final AtomicInteger accepts = new AtomicInteger();
    private volatile boolean online;
    private HttpServer server;

    /** Starts serving and returns the URL of the internet check. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return base() + "/amion/check.html";
    }

    public void stop() {
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The FHIS data of this hotspot: the landing page's regular expression and its accept action. */
    public String fhisData() {
        return "{\"regexActions\":[{\"regex\":\"Welcome to FreeNet.*accept\",\"actionId\":\"accept\"}],"
                + "\"actions\":[{\"id\":\"accept\",\"actionType\":\"http\",\"method\":\"GET\","
                + "\"action\":\"" + base() + "/portal/accept?terms=1\",\"responseRegex\":\"You are online\"}]}";
    }

    public boolean isOnline() {
        return online;
    }

    /** How often the accept URL was requested. */
    public int accepts() {
        return accepts.get();
    }

    private void handle(HttpExchange exchange) throws IOException {
        switch (exchange.getRequestURI().getPath()) {
            case "/amion/check.html":
                if (online) {
                    GisPortalServer.send(exchange, 200, "<html><body>" + AmIOnResponses.getAmIOnResponse() + "</body></html>");
                } else {
                    exchange.getResponseHeaders().set("Location", base() + "/portal/landing.html");
                    GisPortalServer.send(exchange, 302, "");
                }
                break;
            case "/portal/landing.html":
                GisPortalServer.send(exchange, 200, "<html><body><p>Welcome to FreeNet - please accept the terms</p>"
                        + "<form method=\"get\" action=\"/portal/accept\"><input type=\"hidden\" name=\"terms\" value=\"1\"/>"
                        + "</form></body></html>");
                break;
            case "/portal/accept":
                accepts.incrementAndGet();
                online = true;
                GisPortalServer.send(exchange, 200, "<html><body>Thank you. You are online now.</body></html>");
                break;
            default:
                GisPortalServer.send(exchange, 404, "");
        }
    }
}
