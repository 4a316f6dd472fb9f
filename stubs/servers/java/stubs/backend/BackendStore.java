// Test-side stand-in for the data of the app's backend (www.mobileapi.example/MobileApiv2.2):
// accounts and their log-in tokens, the shop catalogue, promo codes, orders, Wi-Fi passes,
// vouchers, SOS plans, contacts, trips, incidents and emergency events, all in memory. Records
// are kept as JSON objects shaped as the app's model classes read them.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class BackendStore {

    /** Pass and SOS plan Status: the codes of the app's model.SubscriptionStatus (NEW 1, ACTIVE 2, DEACTIVATED 3). */
    static final int NEW = 1;
    static final int ACTIVE = 2;
    static final int DEACTIVATED = 3;
    /** Status of a live contact or trip. */
    static final int LIVE = 10;
    /** Voucher Status: 0 not used yet (what the app lists), 1 allocated. */
    static final int VOUCHER_UNUSED = 0;
    static final int VOUCHER_ALLOCATED = 1;
    static final String WIFI_VOUCHER = "Wifi Product";
    static final String SOS_VOUCHER = "SOS Alert";
    static final String CURRENCY = "NGN";

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    static final class Account {
        final String identifierForServer = StubCrypto.randomHex(16);
        final String userHashKey = StubCrypto.randomHex(16);
        String password;
        final JsonObject profile = new JsonObject();
        /** The Wi-Fi account ("SubscriptionsInfo" entry), made with the first Wi-Fi pass. */
        JsonObject wifiAccount;
        final List<JsonObject> sosSubscriptions = new ArrayList<>();
        final List<JsonObject> contacts = new ArrayList<>();
        final List<JsonObject> trips = new ArrayList<>();
        final List<JsonObject> events = new ArrayList<>();
        final List<JsonObject> locations = new ArrayList<>();
        final List<JsonObject> hotspots = new ArrayList<>();
        final JsonObject sosSettings = new JsonObject();

        String email() {
            return profile.get("EmailAddress").getAsString();
        }

        String passwordHash() {
            return StubCrypto.sha256(identifierForServer + ":" + password);
        }
    }

    static final class Voucher {
        final JsonObject info;
        final JsonObject product;
        final Account owner;

        Voucher(JsonObject info, JsonObject product, Account owner) {
            this.info = info;
            this.product = product;
            this.owner = owner;
        }
    }

    static final class Order {
        final Account account;
        final JsonObject body;
        final String referenceNr;
        final String orderGuid = UUID.randomUUID().toString();
        boolean paid;
        String wifiRefNr;
        JsonObject sosSubscription;
        boolean hasSos;

        Order(Account account, JsonObject body, String referenceNr) {
            this.account = account;
            this.body = body;
            this.referenceNr = referenceNr;
        }
    }

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Account> tokens = new HashMap<>();
    final Map<String, JsonObject> products = new LinkedHashMap<>();
    final List<JsonObject> wifiProducts = new ArrayList<>();
    final List<JsonObject> sosProducts = new ArrayList<>();
    /** Promo codes by upper-case code: {Code, Kind ("Registration" or "Shop"), DiscountPercent, ProductIds}. */
    final Map<String, JsonObject> promoCodes = new LinkedHashMap<>();
    final Map<String, Voucher> vouchers = new LinkedHashMap<>();
    final List<JsonObject> incidents = new ArrayList<>();
    /** Emergency events of the data file, given to every account as it is made. */
    final List<JsonObject> eventTemplates = new ArrayList<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, String> resetPasswords = new HashMap<>();
    boolean nextOrderPaid;
    boolean voucherPassesStartNow = true;
    private int counter = 1000;

    void load() throws IOException {
        JsonObject catalogue = StubHttp.readDataFile("catalogue.json").getAsJsonObject();
        for (JsonElement e : catalogue.getAsJsonArray("WiFi")) {
            wifiProducts.add(e.getAsJsonObject());
            products.put(StubHttp.str(e.getAsJsonObject(), "Id"), e.getAsJsonObject());
        }
        for (JsonElement e : catalogue.getAsJsonArray("SosAlert")) {
            sosProducts.add(e.getAsJsonObject());
            products.put(StubHttp.str(e.getAsJsonObject(), "Id"), e.getAsJsonObject());
        }
        for (JsonElement e : StubHttp.readDataFile("promo-codes.json").getAsJsonArray()) {
            JsonObject promo = e.getAsJsonObject();
            promoCodes.put(StubHttp.str(promo, "Code").toUpperCase(), promo);
        }
        for (JsonElement e : StubHttp.readDataFile("vouchers.json").getAsJsonArray()) {
            JsonObject v = e.getAsJsonObject();
            addVoucher(StubHttp.str(v, "VoucherCode"), products.get(StubHttp.str(v, "ProductId")), null);
        }
        for (JsonElement e : StubHttp.readDataFile("incidents.json").getAsJsonArray()) {
            addIncident(e.getAsJsonObject());
        }
        for (JsonElement e : StubHttp.readDataFile("emergency-events.json").getAsJsonArray()) {
            eventTemplates.add(e.getAsJsonObject());
        }
    }

    // ---- dates (UTC, the app's "yyyy-MM-dd'T'HH:mm:ss") ----

    static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS).format(DATE);
    }

    static String plusDays(String date, long days) {
        return LocalDateTime.parse(date, DATE).plusDays(days).format(DATE);
    }

    static String hoursAgo(long hours) {
        return LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS).minusHours(hours).format(DATE);
    }

    synchronized String nextNumber(String prefix) {
        return prefix + (++counter);
    }

    // ---- accounts ----

    Account account(String email) {
        return email == null ? null : accounts.get(email.trim().toLowerCase());
    }

    void addAccount(String email, String password, JsonObject details) {
        Account account = new Account();
        account.password = password;
        for (String key : new String[]{"FirstName", "LastName", "DateOfBirth", "CountryCodeIso3", "MobilePhone",
                "AddressLine1", "AddressLine2", "Postcode", "State", "Suburb"}) {
            String value = StubHttp.str(details, key);
            account.profile.addProperty(key, value == null ? "" : value);
        }
        account.profile.addProperty("Title", StubHttp.integer(details, "Title", 0));
        String currency = StubHttp.str(details, "PreferredCurrency");
        account.profile.addProperty("PreferredCurrency", currency == null ? CURRENCY : currency);
        account.profile.addProperty("EmailAddress", email.trim());
        account.sosSettings.add("CountryList", new JsonArray());
        account.sosSettings.addProperty("GeneralAlertReceiveOption", 0);
        account.sosSettings.addProperty("SendEmergencyNotifications", true);
        account.sosSettings.addProperty("SendViaEmail", false);
        account.sosSettings.addProperty("UseCountriesFromTrips", false);
        for (JsonObject template : eventTemplates) {
            JsonObject incident = template.has("IncidentId") ? incident(template.get("IncidentId").getAsInt()) : null;
            addEvent(account, incident, template.has("HoursAgo") ? hoursAgo(template.get("HoursAgo").getAsLong()) : now());
        }
        accounts.put(email.trim().toLowerCase(), account);
    }

    String newToken(Account account) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        return token;
    }

    // ---- Wi-Fi passes, SOS plans, vouchers ----

    JsonObject wifiAccount(Account account) {
        if (account.wifiAccount == null) {
            JsonObject info = new JsonObject();
            info.addProperty("AcaToken", StubCrypto.randomHex(16));
            info.addProperty("DateCreated", now());
            info.addProperty("WifiUsername", nextNumber("wifi") + "@wifi.stub");
            info.addProperty("WifiPassword", StubCrypto.randomCode(10));
            info.addProperty("Status", ACTIVE);
            info.add("Subsctiptions", new JsonArray());
            account.wifiAccount = info;
        }
        return account.wifiAccount;
    }

    /** A Wi-Fi pass of the product: ACTIVE from now when started, else NEW until started. */
    JsonObject addPass(Account account, JsonObject product, boolean startNow) {
        JsonObject pass = new JsonObject();
        String now = now();
        int days = product.get("DurationInDays").getAsInt();
        pass.addProperty("DateCreated", now);
        pass.addProperty("DateFrom", now);
        pass.addProperty("DateTo", plusDays(now, days));
        pass.addProperty("ProductName", StubHttp.str(product, "Name"));
        pass.addProperty("DurationInDays", days);
        pass.addProperty("Productprice", product.get("Price").getAsDouble());
        pass.addProperty("RefNr", nextNumber("WP"));
        pass.addProperty("Status", startNow ? ACTIVE : NEW);
        wifiAccount(account).getAsJsonArray("Subsctiptions").add(pass);
        return pass;
    }

    JsonObject pass(String refNr) {
        for (Account account : accounts.values()) {
            if (account.wifiAccount != null) {
                for (JsonElement e : account.wifiAccount.getAsJsonArray("Subsctiptions")) {
                    if (refNr != null && refNr.equals(StubHttp.str(e.getAsJsonObject(), "RefNr"))) {
                        return e.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    /** Starts a pass at the given date: ACTIVE for its duration from then. */
    static void startPass(JsonObject pass, String startDate) {
        pass.addProperty("DateFrom", startDate);
        pass.addProperty("DateTo", plusDays(startDate, pass.get("DurationInDays").getAsInt()));
        pass.addProperty("Status", ACTIVE);
    }

    /** An SOS plan of the product, NEW until ActivateSosAlertSubscription. */
    JsonObject addSosSubscription(Account account, JsonObject product) {
        JsonObject sub = new JsonObject();
        String now = now();
        int days = product.get("DurationInDays").getAsInt();
        sub.addProperty("Currency", CURRENCY);
        sub.addProperty("DateFrom", now);
        sub.addProperty("DateTo", plusDays(now, days));
        sub.addProperty("DurationInDays", days);
        sub.addProperty("ProductName", StubHttp.str(product, "Name"));
        sub.addProperty("ProductPrice", product.get("Price").getAsBigDecimal().intValue());
        sub.addProperty("Status", NEW);
        account.sosSubscriptions.add(sub);
        return sub;
    }

    Voucher addVoucher(String code, JsonObject product, Account owner) {
        if (product == null) {
            throw new IllegalArgumentException("voucher " + code + ": unknown product");
        }
        boolean sos = sosProducts.contains(product);
        JsonObject info = new JsonObject();
        String now = now();
        info.addProperty("DateCreated", now);
        info.addProperty("VoucherCode", code == null ? StubCrypto.randomCode(8) : code);
        info.addProperty("Currency", CURRENCY);
        info.addProperty("VoucherType", sos ? SOS_VOUCHER : WIFI_VOUCHER);
        info.addProperty("DateExpires", plusDays(now, 365));
        info.addProperty("Description", StubHttp.str(product, "Name"));
        info.addProperty("DurationInDays", product.get("DurationInDays").getAsInt());
        info.add("Price", product.get("Price"));
        info.addProperty("Product", StubHttp.str(product, "Name"));
        info.addProperty("Refunded", false);
        info.addProperty("Status", VOUCHER_UNUSED);
        Voucher voucher = new Voucher(info, product, owner);
        vouchers.put(info.get("VoucherCode").getAsString().toUpperCase(), voucher);
        return voucher;
    }

    JsonArray vouchersOf(Account account) {
        JsonArray list = new JsonArray();
        for (Voucher v : vouchers.values()) {
            if (v.owner == account) {
                list.add(v.info);
            }
        }
        return list;
    }

    /** Ends passes and SOS plans whose end date has passed. */
    void expire(Account account) {
        String now = now();
        List<JsonObject> all = new ArrayList<>(account.sosSubscriptions);
        if (account.wifiAccount != null) {
            for (JsonElement e : account.wifiAccount.getAsJsonArray("Subsctiptions")) {
                all.add(e.getAsJsonObject());
            }
        }
        for (JsonObject sub : all) {
            if (sub.get("Status").getAsInt() == ACTIVE && StubHttp.str(sub, "DateTo").compareTo(now) < 0) {
                sub.addProperty("Status", DEACTIVATED);
            }
        }
    }

    JsonArray wifiAccounts(Account account) {
        expire(account);
        JsonArray list = new JsonArray();
        if (account.wifiAccount != null) {
            list.add(account.wifiAccount);
        }
        return list;
    }

    JsonArray sosSubscriptions(Account account) {
        expire(account);
        JsonArray list = new JsonArray();
        account.sosSubscriptions.forEach(list::add);
        return list;
    }

    // ---- orders ----

    /** Billing stand-in: the order is paid only when a test marked it (or the next order) paid. */
    Order addOrder(Account account, JsonObject body) {
        Order order = new Order(account, body, nextNumber("ORD"));
        for (JsonElement e : body.getAsJsonArray("ProductList")) {
            JsonObject product = products.get(StubHttp.str(e.getAsJsonObject(), "ProductId"));
            order.hasSos |= sosProducts.contains(product);
        }
        orders.put(order.referenceNr, order);
        if (nextOrderPaid) {
            nextOrderPaid = false;
            pay(order);
        }
        return order;
    }

    /** A paid order makes what it bought: passes or SOS plans to start now, else vouchers. */
    void pay(Order order) {
        if (order.paid) {
            return;
        }
        order.paid = true;
        int wifiOption = StubHttp.integer(order.body, "WifiOption", 0);
        int sosOption = StubHttp.integer(order.body, "SosAlertOption", 0);
        for (JsonElement e : order.body.getAsJsonArray("ProductList")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject product = products.get(StubHttp.str(item, "ProductId"));
            int quantity = Integer.parseInt(StubHttp.str(item, "Quantity") == null ? "1" : StubHttp.str(item, "Quantity"));
            for (int i = 0; i < quantity; i++) {
                if (wifiProducts.contains(product)) {
                    wifiAccount(order.account);
                    if (wifiOption == 0) {
                        order.wifiRefNr = StubHttp.str(addPass(order.account, product, true), "RefNr");
                    } else {
                        addVoucher(null, product, order.account);
                    }
                } else if (sosOption == 0) {
                    order.sosSubscription = addSosSubscription(order.account, product);
                } else {
                    addVoucher(null, product, order.account);
                }
            }
        }
    }

    /** Stores a copy of a contact or trip as a live record numbered with the prefix; returns the copy. */
    JsonObject addRecord(List<JsonObject> records, String prefix, JsonObject record) {
        JsonObject stored = record.deepCopy();
        stored.addProperty("ReferenceNumber", nextNumber(prefix));
        stored.addProperty("DateCreated", now());
        stored.addProperty("Status", LIVE);
        records.add(stored);
        return stored;
    }

    // ---- incidents and emergency events ----

    void addIncident(JsonObject incident) {
        JsonObject copy = incident.deepCopy();
        if (!copy.has("Id")) {
            int max = 0;
            for (JsonObject other : incidents) {
                max = Math.max(max, other.get("Id").getAsInt());
            }
            copy.addProperty("Id", max + 1);
        }
        if (!copy.has("DateCreated")) {
            copy.addProperty("DateCreated", copy.has("HoursAgo") ? hoursAgo(copy.get("HoursAgo").getAsLong()) : now());
        }
        copy.remove("HoursAgo");
        for (String key : new String[]{"Report", "Summary", "Location", "IncidentStartDate", "IncidentEndDate"}) {
            if (!copy.has(key)) {
                copy.addProperty(key, "");
            }
        }
        if (!copy.has("Countries")) {
            copy.add("Countries", new JsonArray());
        }
        incidents.add(copy);
    }

    JsonObject incident(int id) {
        for (JsonObject incident : incidents) {
            if (incident.get("Id").getAsInt() == id) {
                return incident;
            }
        }
        return null;
    }

    void addEvent(Account account, JsonObject incident, String dateCreated) {
        JsonObject event = new JsonObject();
        event.addProperty("EventId", account.events.size() + 1);
        event.addProperty("HelpStatus", 0);
        event.addProperty("HelpStatusChangeDate", dateCreated);
        event.addProperty("DateCreated", dateCreated);
        event.addProperty("EmergencyContactsMessaged", 0);
        if (incident != null) {
            event.add("IncidentInfo", incident);
        }
        account.events.add(event);
    }

    static BigDecimal discounted(BigDecimal price, int percent) {
        return price.multiply(BigDecimal.valueOf(100L - percent)).divide(BigDecimal.valueOf(100))
                .setScale(price.scale(), java.math.RoundingMode.HALF_UP);
    }
}
