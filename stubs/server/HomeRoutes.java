/*
 * Part of the server stand-in (see StubServer): the homes and QR codes. Whether a profile is
 * complete, the app's store link, the merchant's notification count, e-mail subscriptions, the
 * merchant's QR code (a real QR image, served as PNG, as are the QR codes of the store links), a
 * user's scan of a merchant's code (recorded in Store.table("scans") as {scan_id, m_id, u_id,
 * date "yyyy-MM-dd HH:mm:ss", status "0" pending / "1" complete, share_info [{information_name,
 * information_value}]}) and what the user then shares with that merchant. The extra fields a
 * merchant asks for are its rows {m_id, info_id, name, status} of Store.table("merchant_info");
 * a field with status "1" must be filled in.
 */
package server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.imageio.ImageIO;

final class HomeRoutes {
    private HomeRoutes() {}

    /** The fields a profile needs before its owner may scan (user) or buy (merchant): those the profile forms require. */
    private static final String[] USER_FIELDS = {"first_name", "last_name", "user_number", "user_address", "country", "city", "pincode"};
    private static final String[] MERCHANT_FIELDS = {"first_name", "last_name", "company_name", "company_address", "city", "country",
            "pincode", "contact_person", "contact_number", "sectorid"};

    static void register(StubServer server) {
        Store store = server.store;
        server.route("/Api/profile_status", r -> profileStatus(store, r.get("id"), r.get("user_type")));
        server.route("/Api/app_link", r -> Store.put(Store.ok(), "link", link("android")));
        server.route("/Api/notification_count", r -> notificationCount(store, r.get("m_id")));
        server.route("/Api/subscribe_email", r -> subscribe(store, r.get("m_id"), r.get("email")));
        server.route("/Api/generate_qr_code", r -> generate(server, r.get("m_id")));
        server.route("/Api/scan_qr_code", r -> scan(store, r.get("u_id"), r.get("m_id")));
        server.route("/Api/share_user_data", r -> share(store, r));
        server.route("/qr_code.png", r -> merchantQr(store, r.get("m_id")));
        server.route("/app_link_qr.png", r -> new StubServer.Reply(png(link(r.get("platform"))), "image/png"));
    }

    /** profile_status "1" when the account's profile holds every field its form requires, else "0" with the first one missing. */
    static JSONObject profileStatus(Store store, String id, String userType) {
        JSONObject account = store.accounts.get(id);
        if (account == null || !userType.equals(account.optString("user_type"))) return Store.fail("Invalid user");
        for (String field : userType.equals("1") ? MERCHANT_FIELDS : USER_FIELDS) {
            String value = account.optString(field).trim();
            if (value.isEmpty() || value.equals("0"))
                return Store.put(Store.put(Store.ok(), "profile_status", "0"), "msg", "The profile has no " + field.replace('_', ' '));
        }
        return Store.put(Store.put(Store.ok(), "profile_status", "1"), "msg", "The profile is complete");
    }

    /** The store link of the app for "android" or "ios", from the data file app_links. */
    static String link(String platform) throws Exception {
        JSONArray links = Store.data("app_links");
        for (int i = 0; i < links.length(); i++)
            if (links.getJSONObject(i).getString("platform").equals(platform)) return links.getJSONObject(i).getString("link");
        throw new IllegalArgumentException("no app link for " + platform);
    }

    /** A merchant's notifications are its visits still waiting for it (share status "0"). */
    static JSONObject notificationCount(Store store, String merchantId) {
        JSONObject account = store.accounts.get(merchantId);
        if (account == null || !"1".equals(account.optString("user_type"))) return Store.fail("Invalid merchant");
        int count = 0;
        synchronized (store) {
            for (JSONObject scan : store.table("scans"))
                if (scan.optString("m_id").equals(merchantId) && scan.optString("status").equals("0")) count++;
        }
        return Store.put(Store.ok(), "count", String.valueOf(count));
    }

    static JSONObject subscribe(Store store, String id, String email) {
        if (!store.accounts.containsKey(id)) return Store.fail("Invalid user");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Store.fail("Invalid e-mail address");
        synchronized (store) {
            for (JSONObject row : store.table("subscriptions"))
                if (row.optString("email").equalsIgnoreCase(email)) return Store.fail(email + " is already subscribed");
            store.table("subscriptions").add(Store.put(Store.put(Store.put(new JSONObject(), "id", id), "email", email), "date", now()));
        }
        return Store.put(Store.ok(), "msg", email + " is subscribed to our news");
    }

    /**
     * Gives a merchant that holds a package its QR code (its id, which the user's scanner reads) with
     * the addresses of its image and of the store links' images, kept in its account; the reply is
     * the whole account.
     */
    static JSONObject generate(StubServer server, String merchantId) throws Exception {
        JSONObject account = server.store.accounts.get(merchantId);
        if (account == null || !"1".equals(account.optString("user_type"))) return Store.fail("Invalid merchant");
        if (!PackageRoutes.hasPackage(account)) return Store.fail("Please buy a package first");
        synchronized (server.store) {
            account.put("qr_code", merchantId);
            account.put("qr_path", server.baseUrl() + "/qr_code.png?m_id=" + merchantId);
            appLinks(server, account);
            return Store.put(Store.put(Store.ok(), "msg", "Your QR code is ready"), "data", new JSONObject(account.toString()));
        }
    }

    /** The addresses of the store links' QR images, which every account's share-app-link views show. */
    static JSONObject appLinks(StubServer server, JSONObject account) throws Exception {
        return account.put("android_qr", server.baseUrl() + "/app_link_qr.png?platform=android")
                .put("ios_qr", server.baseUrl() + "/app_link_qr.png?platform=ios");
    }

    static Object merchantQr(Store store, String merchantId) throws Exception {
        JSONObject account = store.accounts.get(merchantId);
        String code = account == null ? "" : account.optString("qr_code");
        if (code.isEmpty()) return Store.fail("No QR code");
        return new StubServer.Reply(png(code), "image/png");
    }

    /**
     * A user scans a merchant's code: the visit is recorded and takes one from the merchant's scan
     * balance (none once its package is used up or expired), and the reply is the merchant with
     * the scan's id and the extra fields it asks for (show_hide "1": required).
     */
    static JSONObject scan(Store store, String userId, String merchantId) throws Exception {
        JSONObject user = store.accounts.get(userId), merchant = store.accounts.get(merchantId);
        if (user == null || !"2".equals(user.optString("user_type"))) return Store.fail("Invalid user");
        if (merchant == null || !"1".equals(merchant.optString("user_type")) || merchant.optString("qr_code").isEmpty())
            return Store.fail("This QR code belongs to no merchant");
        if (!PackageRoutes.hasPackage(merchant)) return Store.fail("This merchant's package has run out");
        synchronized (store) {
            merchant.put("scan_balance", String.valueOf(merchant.optInt("scan_balance") - 1));
            JSONObject scan = new JSONObject().put("scan_id", store.newId()).put("m_id", merchantId).put("u_id", userId)
                    .put("date", now()).put("status", "0").put("share_info", new JSONArray());
            store.table("scans").add(scan);
            JSONObject reply = new JSONObject(merchant.toString()).put("scan_id", scan.getString("scan_id"));
            JSONArray fields = new JSONArray();
            for (JSONObject info : store.table("merchant_info"))
                if (info.optString("m_id").equals(merchantId))
                    fields.put(new JSONObject().put("info_id", info.optString("info_id")).put("merchant_id", merchantId)
                            .put("information_name", info.optString("name")).put("show_hide", info.optString("status")));
            return Store.put(Store.put(Store.ok(), "msg", "Visit recorded"), "data", reply.put("other_information", fields));
        }
    }

    /**
     * The user shares its data with the merchant of a scan: the user proves itself by its mobile
     * number and password, names the merchant by its mobile number, and fills every required field.
     */
    static JSONObject share(Store store, StubServer.Request r) throws Exception {
        if (!r.get("method").equals("shareUserData2Merchant")) return Store.fail("Unknown method");
        synchronized (store) {
            JSONObject scan = null;
            for (JSONObject row : store.table("scans"))
                if (row.optString("scan_id").equals(r.get("scan_id")) && row.optString("m_id").equals(r.get("m_id"))) scan = row;
            if (scan == null) return Store.fail("Visit not found");
            String userId = scan.getString("u_id"), merchantId = scan.getString("m_id");
            if (!number(store.accounts.get(userId), "user_number").equals(r.get("user_phone"))
                    || !r.get("password").equals(store.passwords.get(userId))) return Store.fail("Invalid mobile number or password");
            if (!number(store.accounts.get(merchantId), "contact_number").equals(r.get("merchant_phone")))
                return Store.fail("Invalid merchant mobile number");
            if (scan.getJSONArray("share_info").length() > 0) return Store.fail("Your details are already shared for this visit");
            JSONArray values = new JSONArray(r.get("other_information").isEmpty() ? "[]" : r.get("other_information"));
            for (JSONObject info : store.table("merchant_info")) {
                if (!info.optString("m_id").equals(merchantId) || !info.optString("status").equals("1")) continue;
                if (value(values, info.optString("name")).isEmpty()) return Store.fail(info.optString("name") + " is required");
            }
            scan.put("share_info", values).put("country_code", r.get("country_code")).put("user_name", r.get("user_name"));
            return Store.put(Store.ok(), "msg", "Your details are shared with " + store.accounts.get(merchantId).optString("company_name"));
        }
    }

    /** The part of a "code-number" telephone after the dash, as the app sends it (a number: no leading zeros). */
    private static String number(JSONObject account, String field) {
        String phone = account == null ? "" : account.optString(field);
        return phone.substring(phone.indexOf('-') + 1).replaceFirst("^0+", "");
    }

    private static String value(JSONArray values, String name) {
        for (int i = 0; i < values.length(); i++) {
            JSONObject v = values.optJSONObject(i);
            if (v != null && v.optString("information_name").equals(name)) return v.optString("information_value").trim();
        }
        return "";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    /** A QR code of the text as a PNG, 300 pixels square, black on white. */
    static byte[] png(String text) throws WriterException, IOException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++)
            for (int y = 0; y < matrix.getHeight(); y++) image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
