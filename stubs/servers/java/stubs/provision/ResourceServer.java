// Stands in for the provisioning server that the activation response points the SDK at: it serves
// the profile resources (directory, policy and profile files, or zips of them) over plain HTTP.
package stubs.provision;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Serves fixed bytes per path on 127.0.0.1 and a free port; any other path gets 404. */
public class ResourceServer {

    private final Map<String, byte[]> resources = new ConcurrentHashMap<>();
    private HttpServer server;

    public ResourceServer put(String path, byte[] content) {
        resources.put(path, content);
        return this;
    }

    public ResourceServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = resources.get(exchange.getRequestURI().getPath());
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return this;
    }

    /** The URL of a path on this server. */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }
}
