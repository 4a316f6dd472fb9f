// Test-side stand-in for the backend's AccountHolderService.svc (www.mobileapi.example/MobileApiv2.2):
// the calls of a logged-in account holder (token and private hash checked by BackendServer):
// profile and password, shop promo codes and orders, Wi-Fi passes and vouchers, location and
// hotspot reports, SOS plans, emergency contacts, trips, SOS settings, alerts and events.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class AccountHolderService {

    private static final String PATH = "AccountHolderService.svc/";
    /** UpdateEmergencyContact with Status 20 deletes the contact. */
    private static final int DELETE = 20;

    private final BackendStore store;

    AccountHolderService(BackendStore store) {
        this.store = store;
    }

    void register(Map<String, BackendServer.Handler> routes) {
        routes.put(PATH + "GetAccountHolder", (b, ts, a) -> accountHolder(a));
        routes.put(PATH + "UpdateAccountHolder", (b, ts, a) -> updateAccountHolder(b, a));
        routes.put(PATH + "UpdatePassword", this::updatePassword);
        routes.put(PATH + "ValidateShopPromoCode", (b, ts, a) -> validateShopPromoCode(b));
        routes.put(PATH + "AddShopOrder", this::addShopOrder);
        routes.put(PATH + "GetWiFiSubscriptionsAndVouchers", (b, ts, a) -> wifiSubscriptions(a));
        routes.put(PATH + "UpdateWiFiSubscription", (b, ts, a) -> updateWiFiSubscription(b, a));
        routes.put(PATH + "AllocateVoucherCode", (b, ts, a) -> allocateVoucherCode(b, a));
        routes.put(PATH + "AddAccountHolderLocation", (b, ts, a) -> append(a.locations, b.getAsJsonArray("LocationsList")));
        routes.put(PATH + "AddAccountHolderHotspot", (b, ts, a) -> append(a.hotspots, b.getAsJsonArray("HotspotsList")));
        routes.put(PATH + "GetSosAlertSubscriptionsAndVouchers", (b, ts, a) -> sosSubscriptions(a));
        routes.put(PATH + "ActivateSosAlertSubscription", (b, ts, a) -> activateSosAlertSubscription(b, a));
        routes.put(PATH + "GetEmergencyContacts", (b, ts, a) -> BackendServer.list("EmergencyContactList", a.contacts));
        routes.put(PATH + "AddEmergencyContact", (b, ts, a) -> addContact(b.getAsJsonObject("EmergencyContact"), a));
        routes.put(PATH + "UpdateEmergencyContact", (b, ts, a) -> updateContact(b.getAsJsonObject("EmergencyContact"), a));
        routes.put(PATH + "GetTrips", (b, ts, a) -> BackendServer.list("TripList", a.trips));
        routes.put(PATH + "AddTrip", (b, ts, a) -> addTrip(b.getAsJsonObject("Trip"), a));
        routes.put(PATH + "UpdateTrip", (b, ts, a) -> updateTrip(b.getAsJsonObject("Trip"), a));
        routes.put(PATH + "DeleteTrip", (b, ts, a) -> deleteTrip(b, a));
        routes.put(PATH + "GetAccountHolderSosAlertSettings", (b, ts, a) -> okWith(a.sosSettings));
        routes.put(PATH + "UpdateAccountHolderSosAlertSettings", (b, ts, a) -> updateSosSettings(b, a));
        routes.put(PATH + "GetAccountHolderIncidentAlerts", (b, ts, a) -> incidentAlerts(b, a));
        routes.put(PATH + "GetAccountHolderEmergencyEvents", (b, ts, a) -> emergencyEvents(b, a));
        routes.put(PATH + "UpdateEmergencyStatus", (b, ts, a) -> updateEmergencyStatus(b, a));
    }

    // ---- profile and password ----

    static JsonObject accountHolder(BackendStore.Account account) {
        return okWith(account.profile);
    }

    /** An OK answer carrying the record's fields. */
    private static JsonObject okWith(JsonObject record) {
        JsonObject answer = BackendServer.ok();
        for (Map.Entry<String, JsonElement> e : record.entrySet()) {
            answer.add(e.getKey(), e.getValue());
        }
        return answer;
    }

    /** Takes the posted non-null values of the record's own keys. */
    private static void update(JsonObject record, JsonObject body) {
        for (String key : record.keySet().toArray(new String[0])) {
            if (body.has(key) && !body.get(key).isJsonNull()) {
                record.add(key, body.get(key));
            }
        }
    }

    private JsonObject updateAccountHolder(JsonObject body, BackendStore.Account account) {
        String email = StubHttp.str(body, "EmailAddress");
        if (email != null && store.account(email) != null && store.account(email) != account) {
            return BackendServer.fail(20001, "An account with this email address already exists.");
        }
        update(account.profile, body);
        store.accounts.values().remove(account);
        store.accounts.put(account.email().toLowerCase(), account);
        return BackendServer.ok();
    }

    /** OldPassword and NewPassword are encrypted with hmacSha1(timestamp, UserHashKey). */
    private JsonObject updatePassword(JsonObject body, String timestamp, BackendStore.Account account) {
        String oldPassword = StubCrypto.decryptField(StubHttp.str(body, "OldPassword"), timestamp, account.userHashKey);
        String newPassword = StubCrypto.decryptField(StubHttp.str(body, "NewPassword"), timestamp, account.userHashKey);
        if (!account.password.equals(oldPassword)) {
            return BackendServer.fail(20002, "The old password is incorrect.");
        }
        if (newPassword == null || newPassword.isEmpty()) {
            return BackendServer.missing(new JsonObject(), "NewPassword");
        }
        account.password = newPassword;
        JsonObject answer = BackendServer.ok();
        answer.addProperty("PasswordHash", account.passwordHash());
        return answer;
    }

    // ---- shop ----

    /** A shop code lowers the price of every posted product by its DiscountPercent. */
    private JsonObject validateShopPromoCode(JsonObject body) {
        String code = StubHttp.str(body, "PromoCode");
        JsonObject promo = code == null ? null : store.promoCodes.get(code.trim().toUpperCase());
        if (promo == null || !"Shop".equalsIgnoreCase(StubHttp.str(promo, "Kind"))) {
            return BackendServer.fail(30008, "Invalid promo code.");
        }
        JsonArray shopProducts = new JsonArray();
        for (JsonElement e : body.getAsJsonArray("ProductList")) {
            String productId = StubHttp.str(e.getAsJsonObject(), "ProductId");
            JsonObject product = store.products.get(productId);
            if (product != null) {
                JsonObject promoProduct = product.deepCopy();
                promoProduct.addProperty("Price", BackendStore.discounted(product.get("Price").getAsBigDecimal(),
                        StubHttp.integer(promo, "DiscountPercent", 0)));
                JsonArray promoProducts = new JsonArray();
                promoProducts.add(promoProduct);
                JsonObject entry = new JsonObject();
                entry.addProperty("Id", productId);
                entry.add("PromoProducts", promoProducts);
                shopProducts.add(entry);
            }
        }
        JsonObject answer = BackendServer.ok();
        answer.add("ShopProducts", shopProducts);
        return answer;
    }

    /** Card fields are encrypted with hmacSha1(timestamp, UserHashKey); payment as BackendStore.addOrder says. */
    private JsonObject addShopOrder(JsonObject body, String timestamp, BackendStore.Account account) {
        JsonObject card = new JsonObject();
        for (String key : new String[]{"CVV", "CardName", "CardNumber", "ExpirationMonth", "ExpirationYear"}) {
            String value = StubCrypto.decryptField(StubHttp.str(body, key), timestamp, account.userHashKey);
            if (value != null) {
                card.addProperty(key, value);
            }
        }
        JsonObject invalid = BackendServer.missing(card, "CardName", "CardNumber", "ExpirationMonth", "ExpirationYear", "CVV");
        if (invalid != null) {
            return invalid;
        }
        JsonArray productList = body.getAsJsonArray("ProductList");
        boolean known = productList != null && productList.size() > 0;
        for (JsonElement e : productList == null ? new JsonArray() : productList) {
            known &= store.products.containsKey(StubHttp.str(e.getAsJsonObject(), "ProductId"));
        }
        if (!known) {
            JsonObject answer = BackendServer.missing(new JsonObject(), "ProductList");
            answer.getAsJsonArray("ResultPropertyValidation").get(0).getAsJsonObject()
                    .addProperty("Message", "must name catalogue products");
            return answer;
        }
        BackendStore.Order order = store.addOrder(account, body);
        JsonObject answer = BackendServer.ok();
        answer.addProperty("ReferenceNr", order.referenceNr);
        answer.addProperty("OrderGuid", order.orderGuid);
        if (!order.paid) {
            answer.addProperty("PaymentResult", 2);
            answer.addProperty("ResponseMessage", "The payment was declined.");
            return answer;
        }
        answer.addProperty("PaymentResult", 10);
        if (order.wifiRefNr != null) {
            answer.add("SubscriptionsInfo", store.wifiAccounts(account));
            answer.addProperty("WifiProcessingResult", 20);
            answer.addProperty("WifiSubscriptionRefNr", order.wifiRefNr);
        }
        if (order.hasSos) {
            answer.addProperty("SosAlertProcessingResult", 20);
            answer.add("SosAlertSubscriptionInfo", order.sosSubscription);
        }
        return answer;
    }

    // ---- Wi-Fi passes and vouchers ----

    private JsonObject wifiSubscriptions(BackendStore.Account account) {
        JsonObject answer = BackendServer.ok();
        answer.addProperty("Currency", BackendStore.CURRENCY);
        answer.add("SubscriptionsInfo", store.wifiAccounts(account));
        answer.add("VouchersInfo", store.vouchersOf(account));
        return answer;
    }

    /** Starts a NEW pass of the account at StartDate. */
    private JsonObject updateWiFiSubscription(JsonObject body, BackendStore.Account account) {
        JsonObject pass = store.pass(StubHttp.str(body, "RefNr"));
        if (pass == null || account.wifiAccount == null || !account.wifiAccount.getAsJsonArray("Subsctiptions").contains(pass)) {
            return BackendServer.fail(40001, "No such subscription.");
        }
        if (pass.get("Status").getAsInt() == BackendStore.NEW) {
            String startDate = StubHttp.str(body, "StartDate");
            BackendStore.startPass(pass, startDate == null ? BackendStore.now() : startDate);
        }
        return BackendServer.ok();
    }

    /** An unused voucher becomes a Wi-Fi pass or a NEW SOS plan of the caller; 10004 otherwise. */
    private JsonObject allocateVoucherCode(JsonObject body, BackendStore.Account account) {
        String code = StubHttp.str(body, "VoucherCode");
        BackendStore.Voucher voucher = code == null ? null : store.vouchers.get(code.trim().toUpperCase());
        if (voucher == null || voucher.info.get("Status").getAsInt() != BackendStore.VOUCHER_UNUSED) {
            return BackendServer.fail(10004, "Invalid voucher code.");
        }
        voucher.info.addProperty("Status", BackendStore.VOUCHER_ALLOCATED);
        JsonObject answer = BackendServer.ok();
        answer.addProperty("Currency", BackendStore.CURRENCY);
        if (store.sosProducts.contains(voucher.product)) {
            store.addSosSubscription(account, voucher.product);
        } else {
            store.addPass(account, voucher.product, store.voucherPassesStartNow);
            answer.add("WiFiSubscriptionInfo", account.wifiAccount);
        }
        return answer;
    }

    private JsonObject append(List<JsonObject> stored, JsonArray posted) {
        if (posted != null) {
            posted.forEach(e -> stored.add(e.getAsJsonObject()));
        }
        return BackendServer.ok();
    }

    // ---- SOS plans ----

    private JsonObject sosSubscriptions(BackendStore.Account account) {
        JsonObject answer = BackendServer.ok();
        answer.add("VouchersInfo", store.vouchersOf(account));
        answer.add("SosAlertSubscriptionsInfo", store.sosSubscriptions(account));
        return answer;
    }

    /** Activates the account's NEW SOS plan (bought or from a voucher), adding the posted contact and trip. */
    private JsonObject activateSosAlertSubscription(JsonObject body, BackendStore.Account account) {
        store.expire(account);
        JsonObject plan = null;
        for (JsonObject sub : account.sosSubscriptions) {
            if (plan == null && sub.get("Status").getAsInt() == BackendStore.NEW) {
                plan = sub;
            }
        }
        if (plan == null) {
            return BackendServer.fail(40002, "There is no SOS Alert plan to activate.");
        }
        if (StubHttp.bool(body, "AddContact")) {
            JsonObject answer = addContact(body.getAsJsonObject("EmergencyContact"), account);
            if (!answer.get("Success").getAsBoolean()) {
                return answer;
            }
        }
        if (StubHttp.bool(body, "AddTrip")) {
            JsonObject answer = addTrip(body.getAsJsonObject("Trip"), account);
            if (!answer.get("Success").getAsBoolean()) {
                return answer;
            }
        }
        String now = BackendStore.now();
        plan.addProperty("DateFrom", now);
        plan.addProperty("DateTo", BackendStore.plusDays(now, plan.get("DurationInDays").getAsInt()));
        plan.addProperty("Status", BackendStore.ACTIVE);
        return BackendServer.ok();
    }

    // ---- emergency contacts and trips ----

    private JsonObject addContact(JsonObject contact, BackendStore.Account account) {
        JsonObject invalid = BackendServer.missing(contact, "FirstName", "LastName", "MobileNumber");
        if (invalid != null) {
            return invalid;
        }
        keepOnePrimary(store.addRecord(account.contacts, "EC", contact), account);
        return BackendServer.ok();
    }

    private JsonObject updateContact(JsonObject contact, BackendStore.Account account) {
        JsonObject stored = byReference(account.contacts, StubHttp.str(contact, "ReferenceNumber"));
        if (stored == null) {
            return BackendServer.fail(40001, "No such emergency contact.");
        }
        if (StubHttp.integer(contact, "Status", BackendStore.LIVE) == DELETE) {
            account.contacts.remove(stored);
            return BackendServer.ok();
        }
        JsonObject invalid = BackendServer.missing(contact, "FirstName", "LastName", "MobileNumber");
        if (invalid != null) {
            return invalid;
        }
        for (Map.Entry<String, JsonElement> e : contact.entrySet()) {
            if (!e.getKey().equals("Status")) {
                stored.add(e.getKey(), e.getValue());
            }
        }
        keepOnePrimary(stored, account);
        return BackendServer.ok();
    }

    private static void keepOnePrimary(JsonObject contact, BackendStore.Account account) {
        if (StubHttp.bool(contact, "IsPrimary")) {
            for (JsonObject other : account.contacts) {
                if (other != contact) {
                    other.addProperty("IsPrimary", false);
                }
            }
        }
    }

    private JsonObject addTrip(JsonObject trip, BackendStore.Account account) {
        JsonObject invalid = BackendServer.missing(trip, "Name", "DepartureDate", "ReturnDate");
        if (invalid != null) {
            return invalid;
        }
        store.addRecord(account.trips, "TR", trip);
        return BackendServer.ok();
    }

    private JsonObject updateTrip(JsonObject trip, BackendStore.Account account) {
        JsonObject stored = byReference(account.trips, StubHttp.str(trip, "ReferenceNumber"));
        if (stored == null) {
            return BackendServer.fail(40001, "No such trip.");
        }
        JsonObject invalid = BackendServer.missing(trip, "Name", "DepartureDate", "ReturnDate");
        if (invalid != null) {
            return invalid;
        }
        for (Map.Entry<String, JsonElement> e : trip.entrySet()) {
            stored.add(e.getKey(), e.getValue());
        }
        return BackendServer.ok();
    }

    private JsonObject deleteTrip(JsonObject body, BackendStore.Account account) {
        JsonObject stored = byReference(account.trips, StubHttp.str(body, "ReferenceNumber"));
        if (stored == null) {
            return BackendServer.fail(40001, "No such trip.");
        }
        account.trips.remove(stored);
        return BackendServer.ok();
    }

    private static JsonObject byReference(List<JsonObject> items, String referenceNumber) {
        for (JsonObject item : items) {
            if (referenceNumber != null && referenceNumber.equals(StubHttp.str(item, "ReferenceNumber"))) {
                return item;
            }
        }
        return null;
    }

    // ---- SOS settings, alerts and emergency events ----

    private static JsonObject updateSosSettings(JsonObject body, BackendStore.Account account) {
        update(account.sosSettings, body);
        return BackendServer.ok();
    }

    /**
     * The incidents the account receives (GeneralAlertReceiveOption 0 all, 1 those of its
     * CountryList and, with UseCountriesFromTrips, of its trips' countries, 2 none) that match
     * the posted Filter.
     */
    private JsonObject incidentAlerts(JsonObject filter, BackendStore.Account account) {
        int option = StubHttp.integer(account.sosSettings, "GeneralAlertReceiveOption", 0);
        List<JsonObject> received = new ArrayList<>();
        if (option != 2) {
            Set<String> countries = PublicService.strings(account.sosSettings.getAsJsonArray("CountryList"));
            if (StubHttp.bool(account.sosSettings, "UseCountriesFromTrips")) {
                for (JsonObject trip : account.trips) {
                    countries.addAll(PublicService.strings(trip.getAsJsonArray("CountryList")));
                }
            }
            for (JsonObject incident : store.incidents) {
                if (option == 0 || PublicService.sharesCountry(incident.getAsJsonArray("Countries"), countries)) {
                    received.add(incident);
                }
            }
        }
        return PublicService.incidentAlerts(received, filter);
    }

    /** The account's events whose incident and creation date match the posted Filter. */
    private static JsonObject emergencyEvents(JsonObject filter, BackendStore.Account account) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject event : account.events) {
            if (PublicService.matches(event.getAsJsonObject("IncidentInfo"), StubHttp.str(event, "DateCreated"), filter)) {
                found.add(event);
            }
        }
        PublicService.sort(found, filter, e -> e.getAsJsonObject("IncidentInfo"));
        return BackendServer.list("EmergencyEvents", found);
    }

    /**
     * HelpStatus 1 unsafe, 2 safe, 3 unresponsive: the contacts asked to be told of that answer
     * (NotifyUnsafe, NotifySafe, NotifyUnresponsive) are messaged.
     */
    private static JsonObject updateEmergencyStatus(JsonObject body, BackendStore.Account account) {
        int eventId = StubHttp.integer(body, "EventId", -1);
        int helpStatus = StubHttp.integer(body, "HelpStatus", 0);
        for (JsonObject event : account.events) {
            if (event.get("EventId").getAsInt() == eventId) {
                String flag = helpStatus == 1 ? "NotifyUnsafe" : helpStatus == 2 ? "NotifySafe" : "NotifyUnresponsive";
                int messaged = 0;
                for (JsonObject contact : account.contacts) {
                    messaged += StubHttp.bool(contact, flag) ? 1 : 0;
                }
                event.addProperty("HelpStatus", helpStatus);
                event.addProperty("HelpStatusChangeDate", BackendStore.now());
                event.addProperty("EmergencyContactsMessaged", messaged);
                return BackendServer.ok();
            }
        }
        return BackendServer.fail(40001, "No such emergency event.");
    }
}
