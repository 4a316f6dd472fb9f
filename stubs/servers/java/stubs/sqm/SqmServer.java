// Stands in for the SQM (connection quality) server that the profile's sqmConnectionQuality URL
// names: DemeterUploader POSTs each queued Demeter record to it as text/xml,
// <sqmList><diag version="1">...<payload payloadType="demeter" ...>BASE64</payload></diag></sqmList>.
package stubs.sqm;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Takes POSTs on /sqm at 127.0.0.1 and a free port: an sqmList body is kept and answered 200 (the
 * uploader then deletes the file), anything else gets 400 and is not kept.
 */
public class SqmServer {

    private static final Pattern PAYLOAD = Pattern.compile("<payload payloadType=\"demeter\"[^>]*>([^<]*)</payload>");

    private final List<String> uploads = new ArrayList<>();
    private HttpServer server;

    public SqmServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sqm", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean ok = "POST".equals(exchange.getRequestMethod())
                    && body.startsWith("<sqmList>") && body.endsWith("</sqmList>") && PAYLOAD.matcher(body).find();
            if (ok) {
                synchronized (uploads) {
                    uploads.add(body);
                    uploads.notifyAll();
                }
            }
            exchange.sendResponseHeaders(ok ? 200 : 400, -1);
            exchange.close();
        });
        server.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/sqm";
    }

    /** Waits until at least count uploads came in; returns them all (fewer on timeout). */
    public List<String> awaitUploads(int count, long timeout, TimeUnit unit) throws InterruptedException {
        long end = System.nanoTime() + unit.toNanos(timeout);
        synchronized (uploads) {
            while (uploads.size() < count) {
                long left = end - System.nanoTime();
                if (left <= 0) {
                    break;
                }
                TimeUnit.NANOSECONDS.timedWait(uploads, left);
            }
            return new ArrayList<>(uploads);
        }
    }

    /** The record inside an upload: the payload Base64-decoded and gunzipped (its JSON text). */
    public static String decodePayload(String upload) throws IOException {
        Matcher m = PAYLOAD.matcher(upload);
        if (!m.find()) {
            return null;
        }
        byte[] packed = Base64.getDecoder().decode(m.group(1).trim());
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(packed))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
