/*
 * Part of the server stand-in (see StubServer): the full registration that follows a verified
 * quick registration. It completes the account quick_register made (user or merchant, with or
 * without a picture, kept in table "pictures" and served at /picture), puts it on the blockchain
 * stand-in and activates it. The blockchain keeps one wallet per e-mail address in table "wallets"
 * ({id: e-mail, secret}, shared with AuthRoutes); its one rule: a wallet whose secret is not the
 * account's password asks for that secret before the account joins it.
 */
package server;

import org.json.JSONObject;

import java.util.Base64;

final class SignupRoutes {
    private SignupRoutes() {}

    /** The form fields each type's registration requires (a country or sector "0" is none chosen). */
    private static final String[] USER_FIELDS = {"first_name", "last_name", "user_number", "user_address", "city", "pincode", "country"};
    private static final String[] USER_EXTRA = {"notional_type", "national_id_no", "user_dob", "notionality_id", "subscribe"};
    private static final String[] MERCHANT_FIELDS = {"first_name", "last_name", "company_name", "company_address", "city", "pincode",
            "country", "contact_person", "contact_number", "sectorid"};
    private static final String[] MERCHANT_EXTRA = {"tax_no", "subscribe"};

    static void register(StubServer server) {
        server.route("/Api/user_register", r -> complete(server, r, "2", r.get("u_id"), USER_FIELDS, USER_EXTRA, "user_pic", "image_path"));
        server.route("/Api/merchant_register", r -> complete(server, r, "1", r.get("m_id"), MERCHANT_FIELDS, MERCHANT_EXTRA, "logo", "logo_path"));
        server.route("/Api/bitcoin_register", r -> blockchain(server.store, r));
        server.route("/Api/update_user_status", r -> activate(server.store, r.get("id"), r.get("status")));
        server.route("/picture", r -> {
            JSONObject picture = find(server.store, "pictures", r.get("name"));
            if (picture == null) return Store.fail("No such picture.");
            return new StubServer.Reply(Base64.getDecoder().decode(picture.getString("data")), "image/jpeg");
        });
    }

    /** Fills in the account quick registration made for id (type "1" merchant, "2" user) from the form. */
    private static Object complete(StubServer server, StubServer.Request r, String type, String id, String[] fields, String[] extra,
                                   String pictureField, String pathField) throws Exception {
        Store store = server.store;
        synchronized (store) {
            JSONObject account = store.accounts.get(id);
            if (account == null || !account.optString("user_type").equals(type)) return Store.fail("No registration is waiting for this account.");
            if (find(store, "unverified", id) != null) return Store.fail("Please verify your e-mail address first.");
            if (find(store, "activated", id) != null) return Store.fail("This account is already registered.");
            for (String field : fields)
                if (r.get(field).trim().isEmpty() || r.get(field).equals("0")) return Store.fail("Please fill in every field.");
            if (r.get("password").length() < 6) return Store.fail("The password is too short.");
            for (String field : fields) account.put(field, r.get(field).trim());
            for (String field : extra) account.put(field, r.get(field).trim());
            String phone = type.equals("1") ? r.get("contact_number") : r.get("user_number");
            account.put("country_code", phone.split("-", 2)[0]);
            byte[] picture = r.files.get(pictureField);
            if (picture != null) {
                String name = pictureField + "_" + id + ".jpg";
                store.table("pictures").removeIf(p -> p.optString("id").equals(name));
                store.table("pictures").add(new JSONObject().put("id", name).put("data", Base64.getEncoder().encodeToString(picture)));
                account.put(pictureField, name).put(pathField, server.baseUrl() + "/picture?name=" + name);
            }
            store.passwords.put(id, r.get("password"));
            if (find(store, "registered", id) == null) store.table("registered").add(new JSONObject().put("id", id));
            return Store.put(Store.ok().put("msg", "Your registration is saved."), "data", account);
        }
    }

    /** Puts a registered account (by e-mail, phone and password) on the blockchain; see the rule at the top. */
    private static JSONObject blockchain(Store store, StubServer.Request r) throws Exception {
        synchronized (store) {
            JSONObject account = store.byEmail(r.get("email"));
            String id = account == null ? "" : account.has("m_id") ? account.optString("m_id") : account.optString("u_id");
            if (account == null || find(store, "registered", id) == null) return Store.fail("Please complete your registration first.");
            if (!r.get("password").equals(store.passwords.get(id))) return Store.fail("Wrong password.");
            String number = account.optString(account.has("m_id") ? "contact_number" : "user_number");
            if (!number.substring(number.indexOf('-') + 1).replaceFirst("^0+", "").equals(r.get("phone")))
                return Store.fail("The phone number is not the account's.");
            JSONObject wallet = find(store, "wallets", account.optString("email"));
            String method = "bitcoin_register";
            if (wallet == null) {
                store.table("wallets").add(new JSONObject().put("id", account.optString("email")).put("secret", r.get("password")));
            } else if (!wallet.optString("secret").equals(r.get("password"))) {
                if (r.get("secret_value").isEmpty())
                    return Store.ok().put("method", "do_bitcoin_via_token").put("msg", "This e-mail address already holds a wallet: please enter its secret value.");
                if (!wallet.optString("secret").equals(r.get("secret_value"))) return Store.fail("Wrong secret value.");
                method = "bitcoin_register_via_token";
            }
            store.table("blockchain").removeIf(b -> b.optString("id").equals(id));
            store.table("blockchain").add(new JSONObject().put("id", id).put("phone", r.get("phone")));
            return Store.ok().put("method", method).put("msg", "Your account is on the blockchain.");
        }
    }

    /** Activates a registered account on the blockchain; status is its type code ("1" merchant, "2" user). */
    private static JSONObject activate(Store store, String id, String status) throws Exception {
        synchronized (store) {
            JSONObject account = store.accounts.get(id);
            if (account == null || !account.optString("user_type").equals(status)) return Store.fail("No such account.");
            if (find(store, "blockchain", id) == null) return Store.fail("Please finish the blockchain registration first.");
            if (find(store, "activated", id) == null) store.table("activated").add(new JSONObject().put("id", id));
            return Store.put(Store.ok().put("msg", "Your account is active."), "data", account);
        }
    }

    /** The record of table NAME whose "id" is ID, or null. */
    private static JSONObject find(Store store, String name, String id) {
        for (JSONObject row : store.table(name)) if (row.optString("id").equals(id)) return row;
        return null;
    }
}
