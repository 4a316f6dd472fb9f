// Test-side stand-in for the backend's PublicService.svc (www.mobileapi.example/MobileApiv2.2):
// shop catalogue, registration and its promo code, password reset, public incident alerts.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class PublicService {

    private final BackendStore store;

    PublicService(BackendStore store) {
        this.store = store;
    }

    void register(Map<String, BackendServer.Handler> routes) {
        routes.put("PublicService.svc/GetShopProductsWiFi", (b, ts, a) -> products(store.wifiProducts));
        routes.put("PublicService.svc/GetShopProductsSosAlert", (b, ts, a) -> products(store.sosProducts));
        routes.put("PublicService.svc/AddAccountHolder", this::addAccountHolder);
        routes.put("PublicService.svc/ValidateRegistrationPromoCode", (b, ts, a) -> validatePromoCode(b));
        routes.put("PublicService.svc/ResetPassword", this::resetPassword);
        routes.put("PublicService.svc/GetIncidentAlerts", (b, ts, a) -> incidentAlerts(store.incidents, b));
    }

    private JsonObject products(List<JsonObject> catalogue) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ResponseCode", 0);
        answer.addProperty("ResponseMessage", "OK");
        JsonArray list = new JsonArray();
        catalogue.forEach(list::add);
        answer.add("ShopProducts", list);
        answer.addProperty("Currency", BackendStore.CURRENCY);
        return answer;
    }

    /** The Password is encrypted with hmacSha1(timestamp, PRIVATE_KEY). */
    private JsonObject addAccountHolder(JsonObject body, String timestamp, BackendStore.Account none) {
        String password = StubCrypto.decryptField(StubHttp.str(body, "Password"), timestamp, StubCrypto.PRIVATE_KEY);
        JsonObject fields = body.deepCopy();
        if (password != null) {
            fields.addProperty("Password", password);
        } else {
            fields.remove("Password");
        }
        JsonObject invalid = BackendServer.missing(fields, "FirstName", "LastName", "EmailAddress", "Password");
        if (invalid != null) {
            return invalid;
        }
        String email = StubHttp.str(body, "EmailAddress");
        if (store.account(email) != null) {
            return BackendServer.fail(20001, "An account with this email address already exists.");
        }
        store.addAccount(email, password, body);
        JsonObject answer = BackendServer.ok();
        answer.addProperty("IsPromoCodeValid", isPromoCode(StubHttp.str(body, "PromoCode"), "Registration"));
        return answer;
    }

    private JsonObject validatePromoCode(JsonObject body) {
        return isPromoCode(StubHttp.str(body, "PromoCode"), "Registration")
                ? BackendServer.ok() : BackendServer.fail(30008, "Invalid promo code.");
    }

    boolean isPromoCode(String code, String kind) {
        JsonObject promo = code == null ? null : store.promoCodes.get(code.trim().toUpperCase());
        return promo != null && kind.equalsIgnoreCase(StubHttp.str(promo, "Kind"));
    }

    /** The EmailAddress is encrypted with hmacSha1(timestamp, HMAC_KEY); a new password is "mailed". */
    private JsonObject resetPassword(JsonObject body, String timestamp, BackendStore.Account none) {
        String email = StubCrypto.decryptField(StubHttp.str(body, "EmailAddress"), timestamp, StubCrypto.HMAC_KEY);
        BackendStore.Account account = store.account(email);
        if (account == null) {
            return BackendServer.fail(20003, "There is no account with this email address.");
        }
        account.password = StubCrypto.randomCode(10);
        store.resetPasswords.put(email.trim().toLowerCase(), account.password);
        return BackendServer.ok();
    }

    static JsonObject incidentAlerts(List<JsonObject> incidents, JsonObject filter) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject incident : incidents) {
            if (matches(incident, StubHttp.str(incident, "DateCreated"), filter)) {
                found.add(incident);
            }
        }
        sort(found, filter, o -> o);
        return BackendServer.list("IncidentAlerts", found);
    }

    /**
     * The posted Filter: Categories (a code ending in 00 takes its whole group, e.g. 100 takes
     * 101 to 106), Countries (ISO3), SeverityLevels, DateFrom; an empty list takes all.
     */
    static boolean matches(JsonObject incident, String dateCreated, JsonObject filter) {
        List<Integer> categories = ints(filter.getAsJsonArray("Categories"));
        if (!categories.isEmpty()) {
            int category = incident == null ? -1 : StubHttp.integer(incident, "Category", -1);
            boolean any = false;
            for (int c : categories) {
                any |= c == category || (c % 100 == 0 && category / 100 == c / 100);
            }
            if (!any) {
                return false;
            }
        }
        JsonArray countries = filter.getAsJsonArray("Countries");
        if (countries != null && countries.size() > 0
                && (incident == null || !sharesCountry(incident.getAsJsonArray("Countries"), strings(countries)))) {
            return false;
        }
        List<Integer> levels = ints(filter.getAsJsonArray("SeverityLevels"));
        if (!levels.isEmpty() && (incident == null || !levels.contains(StubHttp.integer(incident, "SeverityLevel", -1)))) {
            return false;
        }
        String dateFrom = StubHttp.str(filter, "DateFrom");
        return dateFrom == null || dateFrom.isEmpty() || (dateCreated != null && dateCreated.compareTo(dateFrom) >= 0);
    }

    static boolean sharesCountry(JsonArray countries, Set<String> wanted) {
        if (countries != null) {
            for (JsonElement e : countries) {
                if (wanted.contains(e.getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** sortByDate "Most recent"/"Least recent", then sortBySeverity "High to Low"/"Low to High". */
    static void sort(List<JsonObject> list, JsonObject filter, java.util.function.Function<JsonObject, JsonObject> incidentOf) {
        Comparator<JsonObject> byDate = Comparator.comparing(o -> StubHttp.str(o, "DateCreated"));
        String sortByDate = StubHttp.str(filter, "sortByDate");
        if ("Most recent".equals(sortByDate)) {
            list.sort(byDate.reversed());
        } else if ("Least recent".equals(sortByDate)) {
            list.sort(byDate);
        }
        Comparator<JsonObject> bySeverity = Comparator.comparingInt(o -> incidentOf.apply(o) == null ? 0
                : StubHttp.integer(incidentOf.apply(o), "SeverityLevel", 0));
        String sortBySeverity = StubHttp.str(filter, "sortBySeverity");
        if ("High to Low".equals(sortBySeverity)) {
            list.sort(bySeverity.reversed());
        } else if ("Low to High".equals(sortBySeverity)) {
            list.sort(bySeverity);
        }
    }

    private static List<Integer> ints(JsonArray array) {
        List<Integer> list = new ArrayList<>();
        if (array != null) {
            array.forEach(e -> list.add(e.getAsInt()));
        }
        return list;
    }

    static Set<String> strings(JsonArray array) {
        Set<String> set = new java.util.HashSet<>();
        if (array != null) {
            array.forEach(e -> set.add(e.getAsString()));
        }
        return set;
    }
}
