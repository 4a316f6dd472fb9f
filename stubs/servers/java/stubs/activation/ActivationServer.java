// Stands in for the SDK activation (ACA) server that ActivationManager posts its activation JSON to.
// That server is the SDK maker's licence server: it checks the SDK licence key (sdkInfo.key) and
// only it can grant an activation. No key can be had, so this stand-in always refuses: it answers
// every request with status SDK_KEY_NULL when the request carries no key and SDK_KEY_INVALID
// otherwise. Plain HTTP on 127.0.0.1 and a free port.
package stubs.activation;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivationServer {

    public static final String PATH = "/activate";

    private final List<JsonObject> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public ActivationServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, this::serve);
        server.start();
        return this;
    }

    /** The activation URL, e.g. http://127.0.0.1:PORT/activate */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /** The activation requests received so far, in order. */
    public List<JsonObject> requests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String status = "SDK_KEY_NULL";
        try {
            JsonObject request = new JsonParser().parse(body).getAsJsonObject();
            requests.add(request);
            JsonObject sdkInfo = request.getAsJsonObject("sdkInfo");
            if (sdkInfo != null && sdkInfo.has("key") && !sdkInfo.get("key").getAsString().isEmpty()) {
                status = "SDK_KEY_INVALID";
            }
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }
}
