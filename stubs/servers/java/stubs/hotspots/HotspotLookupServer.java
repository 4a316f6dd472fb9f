// Test-side stand-in for the outside hotspot look-up service https://api.wifilookup.com/
// (POST v4/getnearbyhotspots?lat=&lng=&api_key=&miles=&limit=): it answers the hotspots of
// stubs/data/hotspots.json within the asked miles of the asked point, nearest
// first, at most limit of them, each as {SSID, Latitude, Longitude, Distance in miles}.
package stubs.hotspots;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubs.backend.StubHttp;

public class HotspotLookupServer {

    private static final double EARTH_RADIUS_MILES = 3958.8;

    private final List<JsonObject> hotspots = new ArrayList<>();
    private HttpsServer server;

    /** Loads stubs/data/hotspots.json, starts serving and returns the base URL, e.g. https://127.0.0.1:PORT/ */
    public String start() throws IOException {
        for (JsonElement e : StubHttp.readDataFile("hotspots.json").getAsJsonArray()) {
            hotspots.add(e.getAsJsonObject());
        }
        server = StubHttp.newServer();
        server.createContext("/v4/getnearbyhotspots", this::nearby);
        server.start();
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void nearby(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        if (!"POST".equals(exchange.getRequestMethod())) {
            StubHttp.sendEmpty(exchange, 405);
            return;
        }
        Map<String, String> query = StubHttp.formFields(exchange.getRequestURI().getRawQuery());
        String apiKey = query.get("api_key");
        if (apiKey == null || apiKey.isEmpty()) {
            StubHttp.sendEmpty(exchange, 401);
            return;
        }
        double lat;
        double lng;
        double miles;
        int limit;
        try {
            lat = Double.parseDouble(query.get("lat"));
            lng = Double.parseDouble(query.get("lng"));
            miles = Double.parseDouble(query.get("miles"));
            limit = Integer.parseInt(query.get("limit"));
        } catch (RuntimeException e) {
            StubHttp.sendEmpty(exchange, 400);
            return;
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject hotspot : hotspots) {
            double distance = distanceMiles(lat, lng, hotspot.get("Latitude").getAsDouble(), hotspot.get("Longitude").getAsDouble());
            if (distance <= miles) {
                JsonObject answer = hotspot.deepCopy();
                answer.addProperty("Distance", distance);
                found.add(answer);
            }
        }
        found.sort(Comparator.comparingDouble(o -> o.get("Distance").getAsDouble()));
        JsonArray list = new JsonArray();
        found.stream().limit(Math.max(limit, 0)).forEach(list::add);
        StubHttp.send(exchange, 200, list);
    }

    /** Great-circle (haversine) distance. */
    static double distanceMiles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_MILES * Math.asin(Math.sqrt(a));
    }
}
