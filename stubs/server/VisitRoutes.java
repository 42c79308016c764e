/*
 * Part of the server stand-in (see StubServer): visits and reports, answered from the scans the
 * scan route records in Store.table("scans"), rows {scan_id, m_id, u_id, date "yyyy-MM-dd HH:mm:ss",
 * status "0" pending / "1" complete, share_info [{information_name, information_value}]}.
 * The visit history (both sides, with a date filter), the share of a visit to the blockchain (the
 * blockchain itself is not rebuilt: the server marks the visit complete under a transaction id
 * it derives), and the merchant's scans per day for a week or the month.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class VisitRoutes {
    private VisitRoutes() {}

    static void register(StubServer server) {
        Store store = server.store;
        server.route("/Api/qr_code_scan_history", r -> history(store, r.get("id"), r.get("user_type"), r.get("from_date"), r.get("to_date")));
        server.route("/Api/monthly_scan_history", r -> monthly(store, r.get("merchant_id"), r.get("week_month_id")));
        server.route("/Api/share_block_chain", r -> share(store, r.get("id"), r.get("mobile"), r.get("password"), r.get("bitcoin_trans_id")));
    }

    /** A merchant ("1") gets the users who scanned its code, a user ("2") the merchants it visited; oldest first. */
    static JSONObject history(Store store, String id, String userType, String from, String to) throws Exception {
        JSONObject account = store.accounts.get(id);
        if (account == null || !userType.equals(account.optString("user_type"))) return Store.fail("Invalid user");
        boolean merchant = userType.equals("1");
        List<JSONObject> rows = new ArrayList<>();
        synchronized (store) {
            for (JSONObject scan : store.table("scans")) {
                if (!id.equals(scan.optString(merchant ? "m_id" : "u_id"))) continue;
                String day = scan.optString("date").substring(0, 10);
                if (!from.isEmpty() && !to.isEmpty() && (day.compareTo(from) < 0 || day.compareTo(to) > 0)) continue;
                rows.add(scan);
            }
        }
        rows.sort(Comparator.comparing(s -> s.optString("date")));
        JSONArray data = new JSONArray();
        for (JSONObject scan : rows) {
            JSONObject other = store.accounts.get(scan.optString(merchant ? "u_id" : "m_id"));
            JSONObject item = other == null ? new JSONObject() : new JSONObject(other.toString());
            item.put("id", scan.optString("u_id"));
            item.put("scan_id", scan.optString("scan_id"));
            item.put("scan_date_time", scan.optString("date"));
            item.put("status", scan.optString("status", "0"));
            item.put("bitcoin_trans_id", scan.optString("scan_id"));
            item.put("compelet_blockchain_tranId", scan.optString("blockchain_id"));
            item.put("share_info", scan.optJSONArray("share_info") == null ? new JSONArray() : scan.optJSONArray("share_info"));
            data.put(item);
        }
        return Store.put(Store.ok(), "data", data);
    }

    /** The merchant who was visited checks the share with its mobile number and password; the visit becomes complete. */
    static JSONObject share(Store store, String userId, String mobile, String password, String transId) throws Exception {
        synchronized (store) {
            for (JSONObject scan : store.table("scans")) {
                if (!scan.optString("scan_id").equals(transId) || !scan.optString("u_id").equals(userId)) continue;
                String merchantId = scan.optString("m_id");
                JSONObject merchant = store.accounts.get(merchantId);
                String contact = merchant == null ? "" : merchant.optString("contact_number");
                if (!contact.substring(contact.indexOf('-') + 1).equals(mobile) || !password.equals(store.passwords.get(merchantId)))
                    return Store.fail("Invalid mobile number or password");
                if (scan.optString("status").equals("1")) return Store.fail("This visit is already shared to the blockchain");
                byte[] hash = MessageDigest.getInstance("SHA-256").digest((transId + "|" + userId + "|" + merchantId + "|" + scan.optString("date")).getBytes(StandardCharsets.UTF_8));
                StringBuilder tx = new StringBuilder("0x");
                for (byte b : hash) tx.append(String.format("%02x", b));
                scan.put("status", "1");
                scan.put("blockchain_id", tx.toString());
                return Store.put(Store.put(Store.ok(), "msg", "The visit is shared to the blockchain: " + tx), "data", tx.toString());
            }
        }
        return Store.fail("Visit not found");
    }

    /** Scans per day of this month: week_month_id "1".."5" the days 1-7, 8-14, ..., 29-end; "6" the whole month. */
    static JSONObject monthly(Store store, String merchantId, String code) throws Exception {
        JSONObject account = store.accounts.get(merchantId);
        if (account == null || !"1".equals(account.optString("user_type"))) return Store.fail("Invalid merchant");
        if (!code.matches("[1-6]")) return Store.fail("Invalid week");
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        int week = Integer.parseInt(code), last = first.lengthOfMonth();
        int start = week == 6 ? 1 : (week - 1) * 7 + 1, end = week == 6 || week == 5 ? last : week * 7;
        int[] counts = new int[last + 1];
        int total = 0;
        String month = first.toString().substring(0, 8);
        synchronized (store) {
            for (JSONObject scan : store.table("scans")) {
                String date = scan.optString("date");
                if (!merchantId.equals(scan.optString("m_id")) || !date.startsWith(month)) continue;
                int day = Integer.parseInt(date.substring(8, 10));
                if (day >= start && day <= end) { counts[day]++; total++; }
            }
        }
        JSONArray data = new JSONArray();
        for (int day = start; total > 0 && day <= end; day++)
            data.put(new JSONObject().put("scan_date", first.withDayOfMonth(day).toString()).put("scan_count", String.valueOf(counts[day])));
        return Store.put(Store.ok(), "data", data);
    }
}
