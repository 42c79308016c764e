/*
 * Part of the server stand-in (see StubServer): packages per country, coupons, payment gateways per
 * country, orders, card payments and purchases (each purchase adds its visits to the merchant's scan
 * balance and moves the scan expiry), purchase history, promotions and the invoice PDF per purchase.
 * The merchant's scan balance and expiry live on the account as scan_balance and scan_expire.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class PackageRoutes {
    private PackageRoutes() {}

    static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    static void register(StubServer server) {
        Store store = server.store;

        server.route("/Api/get_all_package", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject p : list(Store.data("packages")))
                if (p.getString("country_id").equals(r.get("country_id"))) list.put(p);
            return Store.put(Store.ok(), "data", list);
        });

        server.route("/Api/payment_gateway", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject g : list(Store.data("payment_gateways")))
                if (has(g.getJSONArray("countries"), r.get("notionality_id")))
                    list.put(new JSONObject().put("payment_gateway_id", g.getString("payment_gateway_id"))
                            .put("payment_gateway_name", g.getString("payment_gateway_name")));
            return Store.put(Store.ok(), "data", list);
        });

        server.route("/Api/promotion", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject p : list(Store.data("promotions"))) if (current(p)) list.put(p);
            return Store.put(Store.ok(), "data", list);
        });

        server.route("/Api/apply_promotion_code", r -> {
            if (!store.accounts.containsKey(r.get("id"))) return Store.fail("Unknown user");
            JSONObject coupon = coupon(r.get("coupon_code"));
            if (coupon == null) return Store.fail("Invalid coupon code");
            return Store.ok().put("msg", "Coupon applied: " + coupon.getString("promotion_percent") + "% off")
                    .put("discount", coupon.getString("promotion_percent"));
        });

        server.route("/Api/purchase_package", r -> {
            JSONObject account = store.accounts.get(r.get("id"));
            JSONObject pack = pack(r.get("package_id"));
            if (account == null || pack == null) return Store.fail("Unknown merchant or package");
            double discount = r.get("discount").isEmpty() ? 0 : Double.parseDouble(r.get("discount"));
            if (!r.get("coupon_code").isEmpty()) {
                JSONObject coupon = coupon(r.get("coupon_code"));
                if (coupon == null || Double.parseDouble(coupon.getString("promotion_percent")) != discount)
                    return Store.fail("Invalid coupon code");
            } else if (discount != 0) return Store.fail("Invalid coupon code");
            double price = Double.parseDouble(pack.getString("package_price"));
            double due = price - price * discount / 100 + Double.parseDouble(pack.getString("package_tax"));
            if (Math.abs(due - Double.parseDouble(r.get("amount"))) > 0.011) return Store.fail("Amount does not match the package");
            JSONObject order = new JSONObject().put("order_id", store.newId()).put("m_id", r.get("id"))
                    .put("package_id", r.get("package_id")).put("amount", String.format(Locale.ROOT, "%.2f", due))
                    .put("currency", pack.getString("package_currency")).put("coupon_code", r.get("coupon_code"))
                    .put("status", "Pending");
            store.table("orders").add(order);
            return Store.ok().put("order_id", order.getString("order_id")).put("msg", "Order created");
        });

        server.route("/Api/stripe_payment", r -> {
            JSONObject order = find(store.table("orders"), "order_id", r.get("order_id"));
            if (order == null || !order.getString("status").equals("Pending")) return Store.fail("Unknown or paid order");
            if (Math.abs(Double.parseDouble(order.getString("amount")) - Double.parseDouble(r.get("amount"))) > 0.011
                    || !order.getString("currency").equalsIgnoreCase(r.get("currency")))
                return Store.fail("Amount does not match the order");
            String token = r.get("stripe_token");
            // No card is charged here: any token that starts with tok_ and has not been used
            // before counts as paid, whereas Stripe itself charges the card behind the token and
            // can decline it for other reasons.
            if (!token.startsWith("tok_") || find(store.table("payments"), "token", token) != null)
                return Store.fail("Your card was declined");
            JSONObject payment = new JSONObject().put("transaction_id", "txn_" + store.newId()).put("token", token)
                    .put("order_id", order.getString("order_id")).put("amount", order.getString("amount"));
            store.table("payments").add(payment);
            return Store.ok().put("transaction_id", payment.getString("transaction_id")).put("msg", "Payment received");
        });

        server.route("/Api/update_payment_status", r -> {
            JSONObject order = find(store.table("orders"), "order_id", r.get("order_id"));
            JSONObject payment = find(store.table("payments"), "transaction_id", r.get("transaction_id"));
            if (order == null || !order.getString("m_id").equals(r.get("id")) || !order.getString("status").equals("Pending"))
                return Store.fail("Unknown or paid order");
            if (!r.get("payment_status").equals("Success") || payment == null
                    || !payment.getString("order_id").equals(order.getString("order_id")))
                return Store.fail("Payment not received");
            order.put("status", "Success");
            purchase(store, order, payment.getString("transaction_id"));
            return Store.ok().put("msg", "Your payment was successful and the package is active.");
        });

        server.route("/Api/purchase_package_history", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject p : store.table("purchases")) if (p.getString("m_id").equals(r.get("m_id"))) list.put(p);
            return Store.put(Store.ok(), "data", list);
        });

        server.route("/Api/latest_package_history", r -> {
            JSONObject account = store.accounts.get(r.get("m_id"));
            if (account == null || !account.has("scan_expire")) return Store.fail("No package purchased yet");
            JSONArray current = new JSONArray();
            int visits = 0;
            for (JSONObject p : store.table("purchases"))
                if (p.getString("m_id").equals(r.get("m_id")) && !expired(p.getString("package_to_date"))) {
                    current.put(new JSONObject(p.toString()).put("package_expiry_date", p.getString("package_to_date")));
                    visits += Integer.parseInt(p.getString("no_of_visit"));
                }
            return Store.ok().put("scan_balance", account.getString("scan_balance"))
                    .put("scan_expire", account.getString("scan_expire"))
                    .put("total_no_of_visit", String.valueOf(visits)).put("data", current);
        });

        server.route("/Api/latest_package", r -> {
            JSONObject latest = null;
            for (JSONObject p : store.table("purchases")) if (p.getString("m_id").equals(r.get("id"))) latest = p;
            if (latest == null) return Store.fail("No package purchased yet");
            return Store.ok().put("msg", "").put("data", new JSONObject(latest.toString())
                    .put("scan_balance", store.accounts.get(r.get("id")).getString("scan_balance")));
        });

        server.route("/download/pdf/", r -> {
            JSONObject p = find(store.table("purchases"), "pdf_name", r.path.substring("/download/pdf/".length()));
            if (p == null) throw new IllegalArgumentException("no invoice " + r.path);
            return new StubServer.Reply(pdf("Invoice " + p.getString("transaction_id"), p.getString("title") + ": "
                    + p.getString("currency") + " " + p.getString("purchase_amount") + ", " + p.getString("no_of_visit")
                    + " visits until " + p.getString("package_to_date")), "application/pdf");
        });
    }

    /** Records the purchase of a paid order: its visits join the scan balance, its months move the expiry. */
    private static void purchase(Store store, JSONObject order, String transactionId) throws Exception {
        JSONObject pack = pack(order.getString("package_id"));
        JSONObject account = store.accounts.get(order.getString("m_id"));
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME, Locale.ROOT);
        Calendar end = Calendar.getInstance();
        if (account.has("scan_expire") && !expired(account.getString("scan_expire")))
            end.setTime(format.parse(account.getString("scan_expire")));
        else account.put("scan_balance", "0");
        end.add(Calendar.MONTH, Integer.parseInt(pack.getString("monthly_early").replaceAll("\\D.*", "")));
        int balance = Integer.parseInt(account.getString("scan_balance")) + Integer.parseInt(pack.getString("no_of_visit"));
        account.put("scan_balance", String.valueOf(balance)).put("scan_expire", format.format(end.getTime()));
        String id = store.newId();
        store.table("purchases").add(new JSONObject().put("purchase_id", id).put("m_id", order.getString("m_id"))
                .put("package_id", pack.getString("package_id")).put("title", pack.getString("package_title"))
                .put("package_description", pack.getString("package_description")).put("no_of_visit", pack.getString("no_of_visit"))
                .put("purchase_amount", order.getString("amount")).put("currency", order.getString("currency"))
                .put("transaction_id", transactionId).put("payment_status", "Success")
                .put("purchase_date", format.format(new Date())).put("package_to_date", format.format(end.getTime()))
                .put("pdf_name", "invoice_" + id + ".pdf").put("scan_balance", String.valueOf(balance)));
    }

    private static JSONObject pack(String id) throws Exception {
        return find(list(Store.data("packages")), "package_id", id);
    }

    /** The promotion with this code (case as typed ignored) that is valid today, or null. */
    private static JSONObject coupon(String code) throws Exception {
        for (JSONObject p : list(Store.data("promotions")))
            if (p.getString("promotion_code").equalsIgnoreCase(code.trim()) && current(p)) return p;
        return null;
    }

    private static boolean current(JSONObject promotion) throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
        return today.compareTo(promotion.getString("from_date")) >= 0 && today.compareTo(promotion.getString("to_date")) <= 0;
    }

    /** Whether the merchant holds a package: one bought, not expired, with visits left. */
    static boolean hasPackage(JSONObject account) {
        return account.has("scan_expire") && !expired(account.optString("scan_expire")) && account.optInt("scan_balance") > 0;
    }

    private static boolean expired(String dateTime) {
        return dateTime.compareTo(new SimpleDateFormat(DATE_TIME, Locale.ROOT).format(new Date())) < 0;
    }

    private static JSONObject find(List<JSONObject> rows, String key, String value) {
        for (JSONObject row : rows) if (row.optString(key).equals(value)) return row;
        return null;
    }

    private static boolean has(JSONArray array, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) if (array.getString(i).equals(value)) return true;
        return false;
    }

    private static List<JSONObject> list(JSONArray array) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) rows.add(array.getJSONObject(i));
        return rows;
    }

    /** A one-page PDF holding a heading and a line of text. */
    static byte[] pdf(String heading, String line) {
        String text = "BT /F1 18 Tf 50 780 Td (" + escape(heading) + ") Tj /F1 11 Tf 0 -30 Td (" + escape(line) + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) out.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)").replaceAll("[^\\x20-\\x7e]", "?");
    }
}
