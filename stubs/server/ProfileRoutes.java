/*
 * Part of the server stand-in (see StubServer): profiles and the merchant's settings. The profile
 * of an account is its account JSON (Store.accounts), changed by the profile forms; a new photo is
 * kept in table "uploads" {name, data (base64)} and served under /uploads/. The merchant's callback
 * URL and its method sit on the account (callback_url, method_type). The kinds of extra information
 * a merchant may ask its visitors for come from data/extra_info.json; the fields a merchant asks
 * for are its rows {m_id, info_id, other_id, name, value, status} of Store.table("merchant_info"),
 * status being the show_hide code of the settings screen ("1": the scan screen requires the field,
 * "0": optional).
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.List;

final class ProfileRoutes {
    private ProfileRoutes() {}

    /** The form fields each kind of account may change (the rest, e.g. e-mail, stay). */
    private static final String[] USER_FIELDS = {"first_name", "last_name", "user_address", "user_number", "country", "city",
            "pincode", "user_dob", "notionality_id", "notional_type", "national_id_no"};
    private static final String[] MERCHANT_FIELDS = {"first_name", "last_name", "company_name", "tax_no", "company_address",
            "country", "city", "pincode", "contact_person", "contact_number", "sectorid"};

    static void register(StubServer server) {
        Store store = server.store;

        server.route("/Api/get_profile", r -> {
            JSONObject account = account(store, r.get("id"), r.get("user_type"));
            return account == null ? Store.fail("Account not found") : Store.put(Store.ok().put("msg", "Profile"), "data", account);
        });

        server.route("/Api/update_user_profile", r -> {
            JSONObject account = account(store, r.get("u_id"), "2");
            if (account == null) return Store.fail("Account not found");
            String problem = missing(r, "first_name", "last_name", "user_address", "city", "pincode");
            if (problem == null && r.get("country").equals("0")) problem = "Please choose your country";
            if (problem == null && !r.get("user_dob").isEmpty() && !isDate(r.get("user_dob"))) problem = "Invalid date of birth";
            if (problem != null) return Store.fail(problem);
            return update(server, account, r, USER_FIELDS, "user_pic", "image_path");
        });

        server.route("/Api/update_merchant_profile", r -> {
            JSONObject account = account(store, r.get("m_id"), "1");
            if (account == null) return Store.fail("Account not found");
            String problem = missing(r, "first_name", "last_name", "company_name", "company_address", "city", "pincode",
                    "contact_person", "contact_number");
            if (problem == null && (r.get("country").equals("0") || r.get("sectorid").equals("0")))
                problem = "Please choose your country and sector";
            if (problem != null) return Store.fail(problem);
            return update(server, account, r, MERCHANT_FIELDS, "logo", "logo_path");
        });

        server.route("/uploads/", r -> {
            String name = r.path.substring("/uploads/".length());
            synchronized (store) {
                for (JSONObject upload : store.table("uploads"))
                    if (upload.getString("name").equals(name))
                        return new StubServer.Reply(Base64.getDecoder().decode(upload.getString("data")), "image/jpeg");
            }
            return Store.fail("No such file");
        });

        server.route("/Api/update_callback", r -> {
            JSONObject account = account(store, r.get("id"), r.get("user_type"));
            if (account == null || !"1".equals(r.get("user_type"))) return Store.fail("Merchant not found");
            if (!isWebAddress(r.get("callback_url"))) return Store.fail("Please enter a valid URL");
            if (!r.get("method_type").equals("GET") && !r.get("method_type").equals("POST")) return Store.fail("Please choose GET or POST");
            synchronized (store) {
                account.put("callback_url", r.get("callback_url")).put("method_type", r.get("method_type"));
            }
            return Store.ok().put("msg", "Callback URL saved");
        });

        server.route("/Api/get_other_information", r -> Store.put(Store.ok(), "data", Store.data("extra_info")));

        server.route("/Api/get_merchant_information", r -> {
            JSONArray mine = new JSONArray();
            synchronized (store) {
                for (JSONObject row : store.table("merchant_info"))
                    if (row.getString("m_id").equals(r.get("m_id")))
                        mine.put(new JSONObject().put("info_id", row.get("info_id")).put("merchant_id", row.get("m_id"))
                                .put("other_id", row.get("other_id")).put("information_name", row.get("name"))
                                .put("information_value", row.get("value")).put("show_hide", row.get("status")));
            }
            return Store.put(Store.ok(), "data", mine);
        });

        server.route("/Api/add_other_information", r -> {
            if (account(store, r.get("merchant_id"), "1") == null) return Store.fail("Merchant not found");
            JSONObject kind = null;
            JSONArray kinds = Store.data("extra_info");
            for (int i = 0; i < kinds.length(); i++)
                if (kinds.getJSONObject(i).getString("other_id").equals(r.get("other_id"))) kind = kinds.getJSONObject(i);
            if (kind == null) return Store.fail("Please choose a field");
            synchronized (store) {
                if (row(store, r.get("merchant_id"), "other_id", kind.getString("other_id")) != null)
                    return Store.fail(kind.getString("information_name") + " is already in your list");
                store.table("merchant_info").add(new JSONObject().put("m_id", r.get("merchant_id")).put("info_id", store.newId())
                        .put("other_id", kind.getString("other_id")).put("name", kind.getString("information_name"))
                        .put("value", kind.getString("information_value")).put("status", "0"));
            }
            return Store.ok().put("msg", kind.getString("information_name") + " added");
        });

        server.route("/Api/update_merchant_information", r -> {
            if (!r.get("show_hide").equals("0") && !r.get("show_hide").equals("1")) return Store.fail("Invalid show/hide value");
            synchronized (store) {
                JSONObject row = row(store, r.get("merchant_id"), "info_id", r.get("info_id"));
                if (row == null) return Store.fail("Field not found");
                row.put("status", r.get("show_hide"));
                return Store.ok().put("msg", row.getString("name") + " updated");
            }
        });

        server.route("/Api/delete_merchant_information", r -> {
            synchronized (store) {
                JSONObject row = row(store, r.get("merchant_id"), "info_id", r.get("info_id"));
                if (row == null) return Store.fail("Field not found");
                store.table("merchant_info").remove(row);
                return Store.ok().put("msg", row.getString("name") + " deleted");
            }
        });
    }

    /** The account with this id, when it is of this user type ("1" merchant, "2" user). */
    private static JSONObject account(Store store, String id, String userType) {
        synchronized (store) {
            JSONObject account = store.accounts.get(id);
            return account != null && account.optString("user_type").equals(userType) ? account : null;
        }
    }

    /** Copies the fields into the account, keeps the photo sent under fileField, and answers the account. */
    private static JSONObject update(StubServer server, JSONObject account, StubServer.Request r, String[] fields,
                                     String fileField, String pathField) throws Exception {
        byte[] photo = r.files.get(fileField);
        if (photo != null && photo.length == 0) return Store.fail("The photo is empty");
        synchronized (server.store) {
            for (String field : fields) account.put(field, r.get(field));
            if (photo != null) {
                String name = server.store.newId() + ".jpg";
                server.store.table("uploads").add(new JSONObject().put("name", name).put("data", Base64.getEncoder().encodeToString(photo)));
                account.put(fileField, name).put(pathField, server.baseUrl() + "/uploads/" + name);
            }
            return Store.put(Store.ok().put("msg", "Profile updated"), "data", new JSONObject(account.toString()));
        }
    }

    private static JSONObject row(Store store, String merchantId, String key, String value) throws Exception {
        List<JSONObject> rows = store.table("merchant_info");
        for (JSONObject row : rows)
            if (row.getString("m_id").equals(merchantId) && row.getString(key).equals(value)) return row;
        return null;
    }

    private static String missing(StubServer.Request r, String... fields) {
        for (String field : fields)
            if (r.get(field).trim().isEmpty()) return "Please fill in " + field.replace('_', ' ');
        return null;
    }

    private static boolean isDate(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        try {
            format.parse(text);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    private static boolean isWebAddress(String text) {
        try {
            URI uri = new URI(text);
            return ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) && uri.getHost() != null;
        } catch (Exception e) {
            return false;
        }
    }
}
