// Stands in for the SDK's JSON log service (ConfigManager.getLogServiceUrl) that TicketClient and
// JsonLogUploader talk to. A ticket request (POST of the log record's JSON to /ticket) gets HTTP 201
// with a ticket: ticketId, uploadUrl, httpMethod (PUT), contentType (application/zip) and
// maxFileSize. The zip is then sent to the ticket's upload URL, kept in memory, and answered 200.
// Plain HTTP on 127.0.0.1 and a free port.
package stubs.logservice;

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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class LogServiceServer {

    public static final String TICKET_PATH = "/ticket";
    public static final String UPLOAD_PATH = "/upload/";
    public static final long MAX_FILE_SIZE = 5 * 1024 * 1024;

    private final List<JsonObject> ticketRequests = new CopyOnWriteArrayList<>();
    /** Tickets handed out and not yet used, to the file name they were asked for. */
    private final Map<String, String> openTickets = new ConcurrentHashMap<>();
    /** Uploaded zips by ticket id. */
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final AtomicInteger nextTicket = new AtomicInteger(1);
    private HttpServer server;

    public LogServiceServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(TICKET_PATH, this::ticket);
        server.createContext(UPLOAD_PATH, this::upload);
        server.start();
        return this;
    }

    /** The ticket URL, e.g. http://127.0.0.1:PORT/ticket */
    public String ticketUrl() {
        return base() + TICKET_PATH;
    }

    public List<JsonObject> ticketRequests() {
        return ticketRequests;
    }

    public Map<String, byte[]> uploads() {
        return uploads;
    }

    public void stop() {
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void ticket(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, null);
            return;
        }
        JsonObject request;
        try {
            request = new JsonParser().parse(readBody(exchange)).getAsJsonObject();
        } catch (RuntimeException e) {
            send(exchange, 400, null);
            return;
        }
        if (!request.has("fileName") || !request.has("deviceId")) {
            send(exchange, 400, null);
            return;
        }
        ticketRequests.add(request);
        JsonObject answer = new JsonObject();
        String ticketId = "T" + nextTicket.getAndIncrement();
        openTickets.put(ticketId, request.get("fileName").getAsString());
        answer.addProperty("ticketId", ticketId);
        answer.addProperty("uploadUrl", base() + UPLOAD_PATH + ticketId);
        answer.addProperty("httpMethod", "PUT");
        answer.addProperty("contentType", "application/zip");
        answer.addProperty("maxFileSize", MAX_FILE_SIZE);
        send(exchange, 201, answer);
    }

    private void upload(HttpExchange exchange) throws IOException {
        String ticketId = exchange.getRequestURI().getPath().substring(UPLOAD_PATH.length());
        String method = exchange.getRequestMethod();
        if (!"PUT".equals(method) && !"POST".equals(method)) {
            send(exchange, 405, null);
            return;
        }
        if (openTickets.remove(ticketId) == null) {
            send(exchange, 404, null);
            return;
        }
        byte[] zip;
        try (InputStream in = exchange.getRequestBody()) {
            zip = in.readAllBytes();
        }
        if (zip.length > MAX_FILE_SIZE) {
            send(exchange, 413, null);
            return;
        }
        uploads.put(ticketId, zip);
        send(exchange, 200, null);
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void send(HttpExchange exchange, int code, JsonObject body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(code, -1);
        } else {
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
