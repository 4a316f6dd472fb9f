// Test-side stand-in for a hotspot's captive portal that speaks GIS (Smart Client XML in its pages),
// with the internet check (the profile's AmIOn URL) behind it: a JDK HttpServer on 127.0.0.1.
// Until a login the check is redirected to the portal's login page, which carries the GIS redirect
// message (type 100) with the login URL; the posted credentials are checked against the ones it holds
// (reply 120: 50 logged in, 100 rejected); a captcha portal first answers 201 with its captcha page
// and the results URL, which polls 201 (type 140) until the captcha is solved, then 50. After a login
// the check answers with util.AmIOnResponses's text; the logoff URL (reply 130, code 150) ends it.
// It also has the activate-device URL of an in-flight (FLT1) portal: a posted username and password
// that it holds answer 200 and log in, others 401; and its auth-check URL, 401 until then, 200 after.
package stubs.portal;

import com.sollevel.util.AmIOnResponses;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.backend.StubHttp;

public class GisPortalServer {

    private final String user;
    private final String password;
    private final boolean captcha;
    private final AtomicInteger logins = new AtomicInteger();
    private final AtomicInteger logoffs = new AtomicInteger();
    private volatile boolean online;
    private volatile boolean captchaSolved;
    private volatile String lastUser;
    private HttpServer server;

    /** A portal that lets in user (NAI) with password; with captcha, only once its captcha is solved. */
    public GisPortalServer(String user, String password, boolean captcha) {
        this.user = user;
        this.password = password;
        this.captcha = captcha;
    }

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

    /** The in-flight (FLT1) activate-device URL. */
    public String activateUrl() {
        return base() + "/flight/activate";
    }

    /** The in-flight (FLT1) auth-check URL. */
    public String authCheckUrl() {
        return base() + "/flight/authCheck";
    }

    /** The user answered the captcha page: the pending login goes through at the next poll. */
    public void solveCaptcha() {
        captchaSolved = true;
    }

    public boolean isOnline() {
        return online;
    }

    /** Logins posted so far (accepted or not). */
    public int logins() {
        return logins.get();
    }

    public int logoffs() {
        return logoffs.get();
    }

    /** The UserName of the last posted login. */
    public String lastUser() {
        return lastUser;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        switch (path) {
            case "/amion/check.html":
                if (online) {
                    send(exchange, 200, "<html><body>" + AmIOnResponses.getAmIOnResponse() + "</body></html>");
                } else {
                    exchange.getResponseHeaders().set("Location", base() + "/portal/login.html");
                    send(exchange, 302, "");
                }
                break;
            case "/portal/login.html":
                send(exchange, 200, "<html><head><title>Hotspot</title></head><body><h1>Accept the terms</h1>"
                        + "<form id=\"login\" method=\"post\" action=\"/portal/login\"><input name=\"UserName\"/>"
                        + "<input name=\"Password\" type=\"password\"/></form>"
                        + gis("Redirect", 100, 0, "<AccessProcedure>1.0</AccessProcedure>"
                        + "<AccessLocation>LOC-1</AccessLocation><LocationName>Test Hotspot</LocationName>"
                        + "<LoginURL>" + base() + "/portal/login?lang=en&amp;v=1</LoginURL>"
                        + "<AbortLoginURL>" + base() + "/portal/abort</AbortLoginURL>") + "</body></html>");
                break;
            case "/portal/login":
                send(exchange, 200, login(form(exchange.getRequestBody())));
                break;
            case "/portal/results":
                send(exchange, 200, captchaSolved ? loggedIn("AuthenticationPollReply", 140)
                        : gis("AuthenticationPollReply", 140, 201, "<Delay>0</Delay>"));
                break;
            case "/flight/activate":
                send(exchange, activate(form(exchange.getRequestBody())), "");
                break;
            case "/flight/authCheck":
                send(exchange, online ? 200 : 401, "");
                break;
            case "/portal/captcha.html":
                send(exchange, 200, "<html><body><img src=\"captcha.png\"/><form><input name=\"answer\"/></form></body></html>");
                break;
            case "/portal/logoff":
                logoffs.incrementAndGet();
                online = false;
                send(exchange, 200, gis("LogoffReply", 130, 150, ""));
                break;
            default:
                send(exchange, 404, "");
        }
    }

    private String login(Map<String, String> form) {
        logins.incrementAndGet();
        lastUser = form.get("UserName");
        if (!user.equals(form.get("UserName")) || !password.equals(form.get("Password"))) {
            return gis("AuthenticationReply", 120, 100, "<ReplyMessage>Invalid credentials</ReplyMessage>");
        }
        if (captcha && !captchaSolved) {
            return gis("AuthenticationReply", 120, 201, "<LoginResultsURL>" + base() + "/portal/results</LoginResultsURL>"
                    + "<CaptchaURL>" + base() + "/portal/captcha.html</CaptchaURL>");
        }
        return loggedIn("AuthenticationReply", 120);
    }

    private int activate(Map<String, String> form) {
        logins.incrementAndGet();
        lastUser = form.get("username");
        if (!user.equals(form.get("username")) || !password.equals(form.get("password"))) {
            return 401;
        }
        online = true;
        return 200;
    }

    private String loggedIn(String reply, int messageType) {
        online = true;
        return gis(reply, messageType, 50, "<LogoffURL>" + base() + "/portal/logoff</LogoffURL>");
    }

    /** A page with a GIS message in an HTML comment, as gateways send it. */
    private static String gis(String element, int messageType, int responseCode, String fields) {
        return "<!--<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<WISPAccessGatewayParam"
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><" + element + "><MessageType>" + messageType
                + "</MessageType><ResponseCode>" + responseCode + "</ResponseCode>" + fields + "</" + element
                + "></WISPAccessGatewayParam>-->";
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        return StubHttp.formFields(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }

    /** An HTML answer; an empty body is sent as none. */
    public static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
