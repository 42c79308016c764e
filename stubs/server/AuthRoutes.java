/*
 * Part of the server stand-in (see StubServer): sign-in and account requests. Log in, quick
 * registration (an unverified account with an e-mail code), the e-mail code check with its expiry,
 * the wallet secret step, forgot / reset / change password, support requests and the terms page.
 * The codes it "mails" are kept in table "mail" ({to, otp}), where a person or a test reads them.
 */
package server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

final class AuthRoutes {
    private AuthRoutes() {}

    /** How long an e-mail code holds: the app's own countdown. */
    static final long OTP_MILLIS = 120_000;
    private static final SecureRandom RANDOM = new SecureRandom();
    /** The profile fields the screens read that quick registration does not ask for: "" until given, as a server's row holds them. */
    private static final String[] USER_PROFILE = {"user_address", "city", "pincode", "country", "country_name", "user_dob",
            "national_id_no", "notional_type", "notionality_id", "blood_group", "blood_group_id"};
    private static final String[] MERCHANT_PROFILE = {"tax_no", "company_address", "city", "pincode", "country", "country_name",
            "sectorid", "qr_code", "qr_path"};

    static void register(StubServer server) {
        Store store = server.store;

        server.route("/Api/login", r -> {
            JSONObject account = store.byEmail(r.get("email"));
            if (account == null || !r.get("password").equals(store.passwords.get(id(account)))
                    || !(r.get("user_type").isEmpty() || r.get("user_type").equals(account.optString("user_type"))))
                return Store.fail("Wrong e-mail or password.");
            if (find(store, "unverified", id(account)) != null) return Store.fail("Please verify your e-mail address first.");
            return Store.put(Store.ok().put("msg", "Welcome back."), "data", account);
        });

        server.route("/Api/quick_register", r -> {
            String email = r.get("email").trim().toLowerCase(), type = r.get("user_type");
            if (email.isEmpty() || r.get("password").isEmpty() || r.get("first_name").isEmpty()
                    || !(type.equals("1") || type.equals("2")) || (type.equals("1") && r.get("company_name").isEmpty()))
                return Store.fail("Please fill in every field.");
            synchronized (store) {
                if (store.byEmail(email) != null) return Store.fail("This e-mail address is already registered.");
                String id = store.newId();
                String[] phone = r.get("phone").split("-", 2);
                JSONObject account = new JSONObject().put("first_name", r.get("first_name"))
                        .put("last_name", r.get("last_name")).put("email", email).put("user_type", type)
                        .put("country_code", phone[0]).put("phone_country_id", r.get("phone_country_id"));
                for (String field : type.equals("1") ? MERCHANT_PROFILE : USER_PROFILE) account.put(field, "");
                if (type.equals("1")) account.put("m_id", id).put("company_name", r.get("company_name"))
                        .put("contact_person", (r.get("first_name") + " " + r.get("last_name")).trim())
                        .put("contact_number", phone.length > 1 ? phone[1] : "").put("logo", "").put("logo_path", "");
                else account.put("u_id", id).put("id", id).put("user_number", phone.length > 1 ? phone[1] : "")
                        .put("user_pic", "").put("image_path", "");
                store.accounts.put(id, HomeRoutes.appLinks(server, account));
                store.passwords.put(id, r.get("password"));
                store.table("unverified").add(new JSONObject().put("id", id));
                return otpReply(store, account, "register").put("cust_id", id);
            }
        });

        server.route("/Api/verify_email_otp", r -> {
            String problem = checkOtp(store, r, "register");
            if (problem != null) return Store.fail(problem);
            JSONObject account = store.accounts.get(r.get("cust_id"));
            JSONObject wallet = find(store, "wallets", account.optString("email"));
            if (wallet != null) {
                // the address already holds a wallet: its secret joins it (quickVerifyWithToken)
                String session = Long.toHexString(RANDOM.nextLong());
                synchronized (store) { // a repeated Verify replaces the account's earlier session
                    store.table("wallet_sessions").removeIf(w -> w.optString("id").equals(r.get("cust_id")));
                    store.table("wallet_sessions").add(new JSONObject().put("id", r.get("cust_id")).put("session_id", session));
                }
                return Store.ok().put("event", "2").put("session_id", session);
            }
            store.table("wallets").add(new JSONObject().put("id", account.optString("email")).put("secret", r.get("password")));
            return verified(store, account, "1");
        });

        server.route("/Api/verify_secret_value", r -> {
            JSONObject session = find(store, "wallet_sessions", r.get("cust_id"));
            JSONObject account = store.accounts.get(r.get("cust_id"));
            if (session == null || account == null || !session.optString("session_id").equals(r.get("session_id")))
                return Store.fail("Your session has ended. Please start again.");
            if (!find(store, "wallets", account.optString("email")).optString("secret").equals(r.get("secret_value")))
                return Store.fail("Wrong secret value.");
            store.table("wallet_sessions").remove(session);
            return verified(store, account, "3");
        });

        server.route("/Api/forgot_password", r -> {
            JSONObject account = store.byEmail(r.get("email").trim());
            if (account == null) return Store.fail("No account is registered with this e-mail address.");
            return otpReply(store, account, "forgot").put("cust_id", id(account)).put("user_type", account.optString("user_type"));
        });

        server.route("/Api/verify_forgot_otp", r -> {
            String problem = checkOtp(store, r, "forgot");
            if (problem != null) return Store.fail(problem);
            useUp(store, r.get("cust_id"), "forgot");
            store.table("reset_allowed").add(new JSONObject().put("id", r.get("cust_id")));
            return Store.ok().put("event", "4").put("msg", "Code verified.");
        });

        server.route("/Api/reset_password", r -> {
            JSONObject allowed = find(store, "reset_allowed", r.get("cust_id"));
            if (allowed == null) return Store.fail("Please verify the code sent to your e-mail first.");
            if (r.get("password").length() < 6) return Store.fail("The password is too short.");
            store.table("reset_allowed").remove(allowed);
            store.passwords.put(r.get("cust_id"), r.get("password"));
            return Store.ok().put("msg", "Your password has been reset.");
        });

        server.route("/Api/change_password", r -> {
            String id = r.get("id");
            if (!store.accounts.containsKey(id) || !r.get("old_password").equals(store.passwords.get(id)))
                return Store.fail("The old password is wrong.");
            if (r.get("new_password").length() < 6) return Store.fail("The new password is too short.");
            store.passwords.put(id, r.get("new_password"));
            return Store.ok().put("msg", "Your password has been changed.");
        });

        server.route("/Api/contact_us", r -> {
            if (!store.accounts.containsKey(r.get("id"))) return Store.fail("Please log in again.");
            if (r.get("subject").trim().isEmpty() || r.get("message").trim().isEmpty())
                return Store.fail("Please enter a title and a message.");
            store.table("support").add(new JSONObject().put("id", r.get("id")).put("user_type", r.get("user_type"))
                    .put("reply_to", r.get("reply_to")).put("subject", r.get("subject")).put("message", r.get("message")));
            return Store.ok().put("msg", "Thank you. Our team will answer you soon.");
        });

        server.route("/Login/term_and_condition", r -> new StubServer.Reply(("<html><body><h1>Terms and conditions</h1>"
                + "<p>Your account and its password are yours alone. Packages, visits and shares are recorded as you make them."
                + " Your data is used only to run this service.</p></body></html>").getBytes(StandardCharsets.UTF_8), "text/html"));
    }

    /** The account's id: m_id for a merchant, u_id for a user. */
    static String id(JSONObject account) {
        return account.has("m_id") ? account.optString("m_id") : account.optString("u_id");
    }

    /** The record of table NAME whose "id" is ID, or null. */
    static JSONObject find(Store store, String name, String id) {
        synchronized (store) {
            for (JSONObject row : store.table(name)) if (row.optString("id").equals(id)) return row;
        }
        return null;
    }

    /**
     * Makes a new e-mail code for the account and "mails" it. The reply never holds the code: its
     * "otp" is the code's expiry time (the app keeps it only as the mark of a live code, ActOTPNew's
     * otpExpiry), "otp_id" / "mobile_otp" the code's record id.
     */
    private static JSONObject otpReply(Store store, JSONObject account, String purpose) throws Exception {
        String id = id(account);
        synchronized (store) {
            useUp(store, id, purpose);
            long expires = System.currentTimeMillis() + OTP_MILLIS;
            String otp = String.format("%06d", RANDOM.nextInt(1_000_000)), otpId = store.newId();
            store.table("otp").add(new JSONObject().put("id", id).put("purpose", purpose).put("otp", otp)
                    .put("expires", expires).put("otp_id", otpId));
            store.table("mail").add(new JSONObject().put("to", account.optString("email")).put("otp", otp));
            return Store.ok().put("otp", String.valueOf(expires)).put("otp_id", otpId).put("mobile_otp", otpId);
        }
    }

    /** Drops the account's code for the purpose, if any. */
    private static void useUp(Store store, String id, String purpose) {
        synchronized (store) {
            store.table("otp").removeIf(o -> o.optString("id").equals(id) && o.optString("purpose").equals(purpose));
        }
    }

    /**
     * null when the request's code is the account's current unexpired one, else why not. The code
     * stays until the account is verified (or the password reset is allowed) or it expires.
     */
    private static String checkOtp(Store store, StubServer.Request r, String purpose) {
        synchronized (store) {
            for (JSONObject o : store.table("otp")) {
                if (!o.optString("id").equals(r.get("cust_id")) || !o.optString("purpose").equals(purpose)) continue;
                if (System.currentTimeMillis() > o.optLong("expires")) return "The code has expired. Please ask for a new one.";
                if (!o.optString("otp").equals(r.get("otp"))) return "Wrong code.";
                return null;
            }
        }
        return "No code is waiting for this account.";
    }

    private static JSONObject verified(Store store, JSONObject account, String event) throws Exception {
        JSONObject unverified = find(store, "unverified", id(account));
        if (unverified != null) synchronized (store) { store.table("unverified").remove(unverified); }
        useUp(store, id(account), "register");
        return Store.put(Store.ok().put("event", event), "data", account);
    }
}
