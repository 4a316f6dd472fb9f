/*
 * Runs an in-process HTTP server on a free loopback port and drives the SDK's HttpClient against
 * it. The handlers provide a redirect, a final page, a meta refresh, a slow reply and an echo of
 * the method and body. Tests cover redirects, which are not followed by default but are followed
 * when enabled, an HTML meta refresh reported through an async callback, read timeouts reported
 * through onError, and POST and PUT bodies. The client is used both with callback objects and
 * through synchronous getters read after the call returns.
 */
package com.sollevel.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sollevel.net.http.HttpClientFactory;
import com.sollevel.net.http.HttpResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK's HTTP client against a local server. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which base records; the cached thread pool lets
        // the slow handler sleep without blocking other requests.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        // Answers 302 with a relative Location of /page and an empty body.
        server.createContext("/redirect", exchange -> {
            exchange.getResponseHeaders().add("Location", "/page");
            reply(exchange, 302, "");
        });
        server.createContext("/page", exchange -> reply(exchange, 200, "final page"));
        server.createContext("/meta", exchange -> reply(exchange, 200,
                "<html><head><meta http-equiv=\"refresh\" content=\"0; url=/page\"></head></html>"));
        // Sleeps three seconds, longer than the one-second timeout the timeout test passes.
        server.createContext("/slow", exchange -> {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException ignored) {
            }
            reply(exchange, 200, "late");
        });
        // Replies with the method name and the request body, so the POST and PUT tests can check
        // both in one string.
        server.createContext("/echo", exchange -> reply(exchange, 200,
                exchange.getRequestMethod() + " " + new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void redirectIsNotFollowedByDefault() {
        HttpClient client = new HttpClientFactory().getApacheInstance("test");
        Result result = new Result();
        // Result's fields are read right after this call, so this overload delivers its callback
        // before returning.
        client.sendHttpRequest(base + "/redirect", 0, null, result, true, 5);

        assertEquals(302, result.success.getResponseCode());
        // The header is looked up in lowercase even though the server set "Location".
        assertEquals("/page", result.success.getHeaderField("location"));
    }

    @Test
    public void redirectIsFollowedWhenSet() {
        HttpClient client = new HttpClientFactory().getApacheInstance("test");
        client.setFollowHttpRedirects(true);
        Result result = new Result();
        client.sendHttpRequest(base + "/redirect", 0, null, result, true, 5);

        assertEquals(200, result.success.getResponseCode());
        assertEquals("final page", result.success.getResponseBody());
        // After following, the target URI is the resolved absolute URL, base plus /page.
        assertEquals(base + "/page", result.success.getTargetUri());
    }

    @Test
    public void metaRefreshIsFollowedWhenAllowed() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<HttpResponse> received = new AtomicReference<>();
        // This client's callback arrives asynchronously, so the test waits on a latch for up to
        // ten seconds.
        HttpClient client = new HttpClient(new HttpCallback() {
            @Override
            public void httpInterfaceCallback(HttpResponse response) {
                received.set(response);
                done.countDown();
            }
        }, "test");
        // With HTML redirects allowed, the meta refresh's url=/page is followed, and that page's
        // body becomes both the callback's and the client's response data.
        client.setAllowHtmlRedirect(true);
        client.sendHttpRequest(base + "/meta", 0, "");

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("final page", received.get().getResponseBody());
        assertEquals("final page", client.getResponseData());
    }

    @Test
    public void readTimeoutEndsInOnErrorWithMinusFour() {
        HttpClient client = new HttpClientFactory().getApacheInstance("test");
        // Keeps the expected timeout from printing a stack trace.
        client.printStackTrace(false);
        Result result = new Result();
        // A one-second timeout against the three-second handler makes the request end in onError
        // with ERROR_TIMEOUT and the causing throwable attached.
        client.sendHttpRequest(base + "/slow", 0, null, result, true, 1);

        assertEquals(HttpResponse.ERROR_TIMEOUT, result.error.getResponseCode());
        assertNotNull(result.error.getThrowable());
    }

    @Test
    public void postSendsTheBody() {
        HttpClient client = new HttpClient(null, "test");
        // Method code 1 sends the string as the body, and the echo shows POST; this overload
        // returns true, with status and data readable afterwards.
        assertTrue(client.sendHttpRequest(base + "/echo", 1, "user=a&pw=b", true, 5));

        assertEquals(200, client.getStatusCode());
        assertEquals("POST user=a&pw=b", client.getResponseData());
    }

    @Test
    public void putUploadsTheFile() throws Exception {
        File file = File.createTempFile("upload", ".zip");
        file.deleteOnExit();
        Files.write(file.toPath(), "zip content".getBytes(StandardCharsets.UTF_8));
        HttpClient client = new HttpClient(null, "test");
        client.setContentType("application/zip");
        // Method code 3 sends the file's content as a PUT body.
        client.sendHttpRequest(base + "/echo", 3, file, true, 5);

        assertEquals("PUT zip content", client.getResponseData());
    }

    private static class Result extends com.sollevel.net.http.HttpCallback {
        HttpResponse success;
        HttpResponse error;

        @Override
        public void onSuccess(HttpResponse response) {
            success = response;
        }

        @Override
        public void onError(HttpResponse response) {
            error = response;
        }
    }

    /**
     * An empty body is announced with length -1, which HttpServer treats as no body; passing 0
     * would instead mean a chunked response of unknown length.
     */
    private static void reply(HttpExchange exchange, int code, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // The loop stops on a read of 0 or less, and read returns -1 at end of stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
