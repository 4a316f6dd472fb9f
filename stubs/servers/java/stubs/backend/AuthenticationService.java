// Test-side stand-in for the backend's AuthenticationService.svc (www.mobileapi.example/MobileApiv2.2):
// log-in by e-mail and password, and the silent log-in by IdentifierForServer and PasswordHash.
// Each log-in hands out a new token that the account calls must carry in X-TLK-Token.
package stubs.backend;

import com.google.gson.JsonObject;

import java.util.Map;

final class AuthenticationService {

    private final BackendStore store;

    AuthenticationService(BackendStore store) {
        this.store = store;
    }

    void register(Map<String, BackendServer.Handler> routes) {
        routes.put("AuthenticationService.svc/LoginExtended", this::loginExtended);
        routes.put("AuthenticationService.svc/LoginWithIdentifierExtended", this::loginWithIdentifier);
    }

    /**
     * Username and Password are encrypted with hmacSha1(timestamp, key): the login screen uses
     * HMAC_KEY, the log-in right after registration PRIVATE_KEY, so both are taken.
     */
    private JsonObject loginExtended(JsonObject body, String timestamp, BackendStore.Account none) {
        for (String key : new String[]{StubCrypto.HMAC_KEY, StubCrypto.PRIVATE_KEY}) {
            BackendStore.Account account = store.account(
                    StubCrypto.decryptField(StubHttp.str(body, "Username"), timestamp, key));
            if (account != null) {
                String password = StubCrypto.decryptField(StubHttp.str(body, "Password"), timestamp, key);
                if (!account.password.equals(password)) {
                    break;
                }
                JsonObject answer = loggedIn(account);
                answer.addProperty("IdentifierForServer", account.identifierForServer);
                answer.addProperty("PasswordHash", account.passwordHash());
                answer.addProperty("UserHashKey", account.userHashKey);
                return answer;
            }
        }
        return BackendServer.fail(20002, "Incorrect email or password.");
    }

    private JsonObject loginWithIdentifier(JsonObject body, String timestamp, BackendStore.Account none) {
        String identifier = StubHttp.str(body, "IdentifierForServer");
        for (BackendStore.Account account : store.accounts.values()) {
            if (account.identifierForServer.equals(identifier)) {
                if (account.passwordHash().equals(StubHttp.str(body, "PasswordHash"))) {
                    return loggedIn(account);
                }
                break;
            }
        }
        return BackendServer.fail(20002, "Incorrect email or password.");
    }

    private JsonObject loggedIn(BackendStore.Account account) {
        JsonObject answer = BackendServer.ok();
        answer.add("AccountHolderInfo", AccountHolderService.accountHolder(account));
        answer.addProperty("Currency", account.profile.get("PreferredCurrency").getAsString());
        answer.addProperty("TokenId", store.newToken(account));
        answer.add("SubscriptionsInfo", store.wifiAccounts(account));
        answer.add("VouchersInfo", store.vouchersOf(account));
        answer.add("SosAlertSubscriptionsInfo", store.sosSubscriptions(account));
        return answer;
    }
}
