// Test-side stand-in for the app's backend, https://www.mobileapi.example/MobileApiv2.2/ (the
// maker's server, which can't be had): the POST endpoints of utils/SleekApiService under
// PublicService.svc, AuthenticationService.svc and AccountHolderService.svc, over HTTPS on
// 127.0.0.1. It checks the X-TLK-Hash headers and log-in tokens as the app computes them and
// answers a bad one with HTTP 401; its data lives in memory (BackendStore), seeded from
// stubs/data. The test-only calls below play the parts of the maker's staff and billing.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {

    public static final String BASE_PATH = "/MobileApiv2.2/";

    /** One endpoint: the posted body, the request's X-TLK-Timestamp and, on account calls, the account. */
    interface Handler {
        JsonObject handle(JsonObject body, String timestamp, BackendStore.Account account);
    }

    private final BackendStore store = new BackendStore();
    private final Map<String, Handler> routes = new HashMap<>();
    private final List<String> calls = new ArrayList<>();
    private HttpsServer server;

    public BackendServer() {
        new PublicService(store).register(routes);
        new AuthenticationService(store).register(routes);
        new AccountHolderService(store).register(routes);
    }

    /** Loads stubs/data, starts serving and returns the base URL, e.g. https://127.0.0.1:PORT/MobileApiv2.2/ */
    public String start() throws IOException {
        store.load();
        server = StubHttp.newServer();
        server.createContext(BASE_PATH, this::serve);
        server.start();
        return "https://127.0.0.1:" + server.getAddress().getPort() + BASE_PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(BASE_PATH.length());
        Handler handler = routes.get(name);
        if (handler == null) {
            StubHttp.sendEmpty(exchange, 404);
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            StubHttp.sendEmpty(exchange, 405);
            return;
        }
        String timestamp = exchange.getRequestHeaders().getFirst("X-TLK-Timestamp");
        String hash = exchange.getRequestHeaders().getFirst("X-TLK-Hash");
        JsonObject answer;
        synchronized (store) {
            calls.add(name);
            BackendStore.Account account = null;
            boolean authorised;
            if (name.startsWith("AccountHolderService.svc/")) {
                String token = exchange.getRequestHeaders().getFirst("X-TLK-Token");
                account = token == null ? null : store.tokens.get(token);
                authorised = account != null && timestamp != null && StubCrypto.privateHash(
                        account.identifierForServer, token, timestamp, account.userHashKey).equals(hash);
            } else {
                authorised = timestamp != null && StubCrypto.publicHash(timestamp).equals(hash);
            }
            if (!authorised) {
                StubHttp.send(exchange, 401, fail(401, "Authorization has been denied for this request."));
                return;
            }
            try {
                answer = handler.handle(StubHttp.readBody(exchange), timestamp, account);
            } catch (RuntimeException e) {
                e.printStackTrace();
                StubHttp.send(exchange, 500, fail(500, String.valueOf(e)));
                return;
            }
        }
        StubHttp.send(exchange, 200, answer);
    }

    // ---- answers shared by the services ----

    static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.add("ResultPropertyValidation", new JsonArray());
        answer.addProperty("ResponseCode", 0);
        answer.addProperty("ResponseMessage", "OK");
        answer.addProperty("Success", true);
        return answer;
    }

    static JsonObject fail(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.add("ResultPropertyValidation", new JsonArray());
        answer.addProperty("ResponseCode", code);
        answer.addProperty("ResponseMessage", message);
        answer.addProperty("Success", false);
        return answer;
    }

    /** An OK answer listing the items under the name. */
    static JsonObject list(String name, List<JsonObject> items) {
        JsonObject answer = ok();
        JsonArray list = new JsonArray();
        items.forEach(list::add);
        answer.add(name, list);
        return answer;
    }

    /** Code 10001 with one {PropertyName, Message} entry per missing field of the object; null when none is missing. */
    static JsonObject missing(JsonObject object, String... required) {
        JsonArray problems = new JsonArray();
        for (String key : required) {
            String value = object == null ? null : StubHttp.str(object, key);
            if (value == null || value.trim().isEmpty()) {
                JsonObject problem = new JsonObject();
                problem.addProperty("PropertyName", key);
                problem.addProperty("Message", "is required");
                problems.add(problem);
            }
        }
        if (problems.size() == 0) {
            return null;
        }
        JsonObject answer = fail(10001, "Validation failed: " + problems.get(0).getAsJsonObject().get("PropertyName").getAsString() + " is required");
        answer.add("ResultPropertyValidation", problems);
        return answer;
    }

    // ---- test-only calls ----

    /** Makes an account as AddAccountHolder would, without a promo code. */
    public void addAccount(String email, String password, String firstName, String lastName, String countryIso3) {
        JsonObject details = new JsonObject();
        details.addProperty("FirstName", firstName);
        details.addProperty("LastName", lastName);
        details.addProperty("CountryCodeIso3", countryIso3);
        synchronized (store) {
            store.addAccount(email, password, details);
        }
    }

    /** The account's GetAccountHolder fields, or null. */
    public JsonObject accountHolder(String email) {
        synchronized (store) {
            BackendStore.Account account = store.account(email);
            return account == null ? null : account.profile.deepCopy();
        }
    }

    /** The temporary password that ResetPassword "mailed" to this address, or null. */
    public String resetPasswordOf(String email) {
        synchronized (store) {
            return store.resetPasswords.get(email.trim().toLowerCase());
        }
    }

    /** Ends every log-in token, so the next account call gets HTTP 401. */
    public void expireTokens() {
        synchronized (store) {
            store.tokens.clear();
        }
    }

    /** The endpoints called so far, in order, e.g. "AuthenticationService.svc/LoginExtended". */
    public List<String> calls() {
        synchronized (store) {
            return new ArrayList<>(calls);
        }
    }

    /** The next AddShopOrder is paid. */
    public void markNextOrderPaid() {
        synchronized (store) {
            store.nextOrderPaid = true;
        }
    }

    /** ReferenceNr of every order placed so far, oldest first. */
    public List<String> orderNumbers() {
        synchronized (store) {
            return new ArrayList<>(store.orders.keySet());
        }
    }

    /** A voucher for a catalogue product that the account bought (as a paid voucher order makes); returns its code. */
    public String addVoucherOf(String email, String productId) {
        synchronized (store) {
            return store.addVoucher(null, store.products.get(productId), store.account(email)).info.get("VoucherCode").getAsString();
        }
    }

    /** A Wi-Fi pass of a catalogue product for the account (as a paid order or a claimed voucher makes): ACTIVE from now, or NEW until started; returns its RefNr. */
    public String addPass(String email, String productId, boolean startNow) {
        synchronized (store) {
            return store.addPass(store.account(email), store.products.get(productId), startNow).get("RefNr").getAsString();
        }
    }

    /**
     * An SOS plan of a catalogue product for the account (as a paid order or a claimed voucher makes): NEW until
     * activated, or already active from now.
     */
    public void addSosPlan(String email, String productId, boolean active) {
        synchronized (store) {
            JsonObject plan = store.addSosSubscription(store.account(email), store.products.get(productId));
            if (active) {
                plan.addProperty("Status", BackendStore.ACTIVE);
            }
        }
    }

    /** Codes of the unused vouchers the account bought. */
    public List<String> voucherCodes(String email) {
        List<String> codes = new ArrayList<>();
        synchronized (store) {
            for (JsonElement e : store.vouchersOf(store.account(email))) {
                if (e.getAsJsonObject().get("Status").getAsInt() == BackendStore.VOUCHER_UNUSED) {
                    codes.add(e.getAsJsonObject().get("VoucherCode").getAsString());
                }
            }
        }
        return codes;
    }

    /** Whether a Wi-Fi pass claimed from a voucher starts at once (default) or waits as NEW until started. */
    public void setVoucherPassesStartNow(boolean startNow) {
        synchronized (store) {
            store.voucherPassesStartNow = startNow;
        }
    }

    /** Starts a NEW pass now (as its start date arriving would); false if no such pass. */
    public boolean startPass(String refNr) {
        synchronized (store) {
            JsonObject pass = store.pass(refNr);
            if (pass == null) {
                return false;
            }
            BackendStore.startPass(pass, BackendStore.now());
            return true;
        }
    }

    /** Ends a pass: its end date becomes yesterday, so it reads as DEACTIVATED; false if no such pass. */
    public boolean expirePass(String refNr) {
        synchronized (store) {
            JsonObject pass = store.pass(refNr);
            if (pass == null) {
                return false;
            }
            pass.addProperty("DateTo", BackendStore.hoursAgo(24));
            pass.addProperty("Status", BackendStore.DEACTIVATED);
            return true;
        }
    }

    /** Ends the account's SOS plans: their end date becomes yesterday, so they read as DEACTIVATED. */
    public void endSosPlans(String email) {
        synchronized (store) {
            for (JsonObject plan : store.account(email).sosSubscriptions) {
                plan.addProperty("DateTo", BackendStore.hoursAgo(24));
                plan.addProperty("Status", BackendStore.DEACTIVATED);
            }
        }
    }

    /** RefNr of the account's Wi-Fi passes, oldest first. */
    public List<String> passRefNrs(String email) {
        List<String> refNrs = new ArrayList<>();
        synchronized (store) {
            for (JsonElement e : store.wifiAccounts(store.account(email))) {
                for (JsonElement pass : e.getAsJsonObject().getAsJsonArray("Subsctiptions")) {
                    refNrs.add(pass.getAsJsonObject().get("RefNr").getAsString());
                }
            }
        }
        return refNrs;
    }

    /** The account's event (EventId, HelpStatus, EmergencyContactsMessaged, ...), or null. */
    public JsonObject emergencyEvent(String email, int eventId) {
        synchronized (store) {
            for (JsonObject event : store.account(email).events) {
                if (event.get("EventId").getAsInt() == eventId) {
                    return event.deepCopy();
                }
            }
            return null;
        }
    }

    /** Locations posted by AddAccountHolderLocation for the account, oldest first. */
    public List<JsonObject> storedLocations(String email) {
        synchronized (store) {
            return copies(store.account(email).locations);
        }
    }

    /** Hotspots posted by AddAccountHolderHotspot for the account, oldest first. */
    public List<JsonObject> storedHotspots(String email) {
        synchronized (store) {
            return copies(store.account(email).hotspots);
        }
    }

    /** The account's SOS plans (ProductName, Status, DateFrom, DateTo, ...), oldest first. */
    public List<JsonObject> sosPlans(String email) {
        synchronized (store) {
            return copies(store.account(email).sosSubscriptions);
        }
    }

    /** Adds an emergency contact (JSON as AddEmergencyContact posts it) to the account; returns its ReferenceNumber. */
    public String addEmergencyContact(String email, String contactJson) {
        synchronized (store) {
            return store.addRecord(store.account(email).contacts, "EC", new JsonParser().parse(contactJson).getAsJsonObject())
                    .get("ReferenceNumber").getAsString();
        }
    }

    /** Adds a trip (JSON as AddTrip posts it) to the account; returns its ReferenceNumber. */
    public String addTrip(String email, String tripJson) {
        synchronized (store) {
            return store.addRecord(store.account(email).trips, "TR", new JsonParser().parse(tripJson).getAsJsonObject())
                    .get("ReferenceNumber").getAsString();
        }
    }

    /** The account's emergency contacts as stored, oldest first. */
    public List<JsonObject> emergencyContacts(String email) {
        synchronized (store) {
            return copies(store.account(email).contacts);
        }
    }

    /** The account's trips as stored, oldest first. */
    public List<JsonObject> trips(String email) {
        synchronized (store) {
            return copies(store.account(email).trips);
        }
    }

    /** The account's SOS alert settings as stored. */
    public JsonObject sosSettings(String email) {
        synchronized (store) {
            return store.account(email).sosSettings.deepCopy();
        }
    }

    private static List<JsonObject> copies(List<JsonObject> list) {
        List<JsonObject> copies = new ArrayList<>();
        for (JsonObject o : list) {
            copies.add(o.deepCopy());
        }
        return copies;
    }
}
