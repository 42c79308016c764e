/*
 * Drives the package list, details, checkout, card payment, purchase history and promotion screens
 * under Robolectric against a local test server, waiting with Await for views filled from the
 * network. Each test starts with a signed-in merchant. Purchases are prepared by buy, which posts
 * the order, payment and status requests the app itself makes, so the screens read real server
 * state. Server tables are then inspected directly to confirm what a screen sent, and failing
 * routes are installed per test with server.route.
 */
package packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Screens.*;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.model.PackageInfo;
import app.network.MerchantApi;
import app.network.PackageApi;
import app.network.PackageListApi;
import app.network.PaymentMethodApi;
import app.purchase.AllPackagesAdapter;

import com.android.volley.NetworkDispatcher;
import com.google.gson.Gson;
import com.peldedor.belshare.Authorization.ActAllPackagesNew;
import com.peldedor.belshare.Authorization.ActAllPromotion;
import com.peldedor.belshare.Authorization.ActPackageDetailsNew;
import com.peldedor.belshare.Authorization.ActPurchaseHistory;
import com.peldedor.belshare.Authorization.ActPurchasePackageDetails;
import com.peldedor.belshare.Authorization.ActSetting;
import com.peldedor.belshare.Authorization.ActStripePayment;
import com.peldedor.belshare.Authorization.ActTotalPayableAmount;
import com.peldedor.belshare.R;
import com.stripe.android.Stripe;
import com.stripe.android.view.CardMultilineWidget;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.Store;
import server.StubServer;
import support.Await;

/** The package, checkout, card payment, purchase history and promotion screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PackagesTest {
    private StubServer server;
    private Context app;
    /**
     * signIn keeps this same object as the merchant's account. Edits made to it here reach the
     * server, and server-side changes such as scan_balance can be read back from it.
     */
    private JSONObject merchant;

    @Before
    public void start() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        merchant = new JSONObject().put("m_id", server.store.newId()).put("user_type", "1")
                .put("company_name", "Corner Shop").put("email", "shop@example.com").put("logo", "").put("logo_path", "")
                .put("company_address", "1 Main Road").put("city", "Pune").put("pincode", "411001")
                .put("contact_person", "Asha").put("contact_number", "91-9876543210").put("country", "1")
                .put("first_name", "Asha").put("last_name", "Rao").put("sectorid", "2");
        signIn(server, merchant);
    }

    @After
    public void stop() {
        // Turns card tokens back off so a test that enabled them does not make later payments
        // succeed.
        Stripe.issueTokens(false);
        server.stop();
    }

    @Test
    public void allPackagesListsTheCountrysPackagesAndTheCurrentPlan() throws Exception {
        // One purchase of package 2 gives the current-plan card and the 500 remaining visitors
        // that the list shows.
        buy("2");
        ActAllPackagesNew screen = Robolectric.buildActivity(ActAllPackagesNew.class).setup().get();
        Await.until(() -> count(screen, R.id.cv_all_package) == 2 && text(screen, R.id.tv_remain_visitor_txt).equals(": 500"));
        assertEquals(": 500", text(screen, R.id.tv_visitor_txt));
        assertEquals(1, count(screen, R.id.cv_all_current_package));

        // The second row is the Business package, and its JSON travels to the details screen as
        // the package_jsondata extra.
        row(screen, R.id.cv_all_package, 1).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActPackageDetailsNew.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("package_jsondata").contains("\"package_title\":\"Business\""));
    }

    @Test
    public void aRecycledPackageRowShowsTheTaxLineOfATaxedPackage() throws Exception {
        ArrayList<PackageInfo> packages = new ArrayList<>();
        // Package 3 comes first and has no tax line; package 1, second, is taxed.
        for (String id : new String[] {"3", "1"}) packages.add(new Gson().fromJson(pack(id).toString(), PackageInfo.class));
        AllPackagesAdapter adapter = new AllPackagesAdapter(packages, app, (position, action) -> { });
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        // One holder is bound first to the untaxed package and then to the taxed one. This checks
        // that each bind sets the tax line's visibility afresh instead of keeping what the
        // previous package left.
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.tv_tax).getVisibility());
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.tv_tax).getVisibility());
    }

    @Test
    public void packageDetailsCheckTheProfileAndApplyAKnownCouponOnly() throws Exception {
        // Without a contact person the profile counts as incomplete, and Buy now only shows a
        // toast.
        merchant.remove("contact_person");
        ActPackageDetailsNew screen = details("1");
        screen.findViewById(R.id.btn_buy_now).performClick();
        assertEquals(app.getString(R.string.please_complete_profile_merchant), ShadowToast.getTextOfLatestToast());

        merchant.put("contact_person", "Asha");
        ActPackageDetailsNew complete = details("1");
        // The server refuses an unknown code, and the discount block stays hidden.
        coupon(complete, "NOPE");
        Await.until(() -> "Invalid coupon code".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, complete.findViewById(R.id.ly_after_discount_apply).getVisibility());

        // The tax is not reduced by the discount: 449.10 after 10 % off plus the full 89.82 makes
        // 538.92.
        coupon(complete, "welcome10");
        Await.until(() -> complete.findViewById(R.id.ly_after_discount_apply).getVisibility() == View.VISIBLE);
        // 499.00 less 10 % plus 89.82 tax
        assertEquals("INR 538.92", text(complete, R.id.tv_total_price));
        coupon(complete, "NOPE"); // a refused code leaves the accepted one and its discount in force
        Await.until(() -> "Invalid coupon code".equals(ShadowToast.getTextOfLatestToast()));
        complete.findViewById(R.id.btn_buy_now).performClick();
        Intent next = shadowOf(complete).getNextStartedActivity();
        assertEquals(ActTotalPayableAmount.class.getName(), next.getComponent().getClassName());
        // The amount goes on without the currency prefix, in the two-decimal form that
        // formatAmount produces.
        assertEquals("538.92", next.getStringExtra("amount"));
        assertEquals("welcome10", next.getStringExtra("coupon_code"));
    }

    @Test
    public void checkoutWithStripeCreatesTheOrderAndOpensTheCardForm() {
        // 588.82 is package 1's 499.00 plus its 89.82 tax, with no discount.
        Intent intent = new Intent(app, ActTotalPayableAmount.class).putExtra("amount", "588.82").putExtra("package_id", "1")
                .putExtra("coupon_code", "").putExtra("discount", "0").putExtra("currency_type", "INR");
        ActTotalPayableAmount screen = Robolectric.buildActivity(ActTotalPayableAmount.class, intent).setup().get();
        // Three payment methods are expected, Stripe being the third row.
        Await.until(() -> count(screen, R.id.cv_all_payment_method) == 3);
        assertEquals("Stripe", ((TextView) row(screen, R.id.cv_all_payment_method, 2).findViewById(R.id.tv_credit_card)).getText().toString());

        // Choosing Stripe first creates the order on the server, still Pending, and only then
        // opens the card form with that order's id, so the test waits for the started activity.
        row(screen, R.id.cv_all_payment_method, 2).findViewById(R.id.rl_credit_card).performClick();
        Await.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActStripePayment.class.getName(), next.getComponent().getClassName());
        assertEquals("Pending", server.store.table("orders").get(0).optString("status"));
        assertEquals(server.store.table("orders").get(0).optString("order_id"), next.getStringExtra("order_id"));
    }

    @Test
    public void aPaidCardRecordsThePurchaseAndCongratulates() throws Exception {
        // Makes the card service issue tokens, so this payment goes through.
        Stripe.issueTokens(true);
        ActStripePayment screen = cardForm("3", "9.99");
        card(screen, "4242 4242 4242 4242", "12/40", "123");
        screen.findViewById(R.id.place_order_button).performClick();
        // The wait ends only at a dialog holding the continue button, so any other dialog shown
        // first does not end it.
        Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue) != null);

        // Package 3 adds 50 scans, and the server writes the balance into the shared merchant
        // object.
        assertEquals("50", merchant.getString("scan_balance"));
        assertEquals("Success", server.store.table("purchases").get(0).getString("payment_status"));
        Dialog congrats = ShadowDialog.getLatestDialog();
        congrats.findViewById(R.id.btn_continue).performClick();
        assertEquals(ActSetting.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void purchaseHistoryShowsNewestFirstAndDownloadsTheSelectedInvoices() throws Exception {
        buy("1");
        buy("2");
        // Clearing the second purchase's pdf_name leaves it without an invoice.
        server.store.table("purchases").get(1).put("pdf_name", "");
        ActPurchaseHistory screen = Robolectric.buildActivity(ActPurchaseHistory.class).setup().get();
        Await.until(() -> count(screen, R.id.cv_see_all) == 2);
        // Newest first puts the package 2 purchase, Business, in row 0, which is the one without
        // an invoice.
        assertEquals("Business", ((TextView) row(screen, R.id.cv_see_all, 0).findViewById(R.id.tv_title)).getText().toString());

        screen.findViewById(R.id.bt_download).performClick();
        assertEquals("Please select atleast one package", ShadowToast.getTextOfLatestToast());

        // Both rows are selected, but only the older purchase has an invoice. So exactly one
        // download is requested, for purchases[0]'s pdf_name under /download/pdf/.
        row(screen, R.id.cv_see_all, 1).findViewById(R.id.rl_select).performClick();
        row(screen, R.id.cv_see_all, 0).findViewById(R.id.rl_select).performClick(); // its invoice is not made yet
        screen.findViewById(R.id.bt_download).performClick();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        String uri = shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString();
        assertEquals(server.baseUrl() + "/download/pdf/" + server.store.table("purchases").get(0).getString("pdf_name"), uri);
        // The download URL is fetched from the server directly to check that it serves a PDF file.
        try (InputStream pdf = new URL(uri).openStream()) {
            assertEquals("%PDF", new String(pdf.readNBytes(4), StandardCharsets.US_ASCII));
        }

        row(screen, R.id.cv_see_all, 0).findViewById(R.id.ly_detail).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActPurchasePackageDetails.class.getName(), next.getComponent().getClassName());
        assertEquals("package_history", next.getStringExtra("come_from"));
    }

    @Test
    public void currentPackageDetailsShowTheLatestPurchaseAndRemainingScans() throws Exception {
        buy("1");
        buy("2");
        // An empty package_jsondata with come_from merchant_home makes the screen take the latest
        // purchase from the server.
        Intent intent = new Intent(app, ActPurchasePackageDetails.class).putExtra("come_from", "merchant_home").putExtra("package_jsondata", "");
        ActPurchasePackageDetails screen = Robolectric.buildActivity(ActPurchasePackageDetails.class, intent).setup().get();
        // 550 is more than the 500 seen after package 2 alone, so both purchases count toward the
        // remaining scans.
        Await.until(() -> text(screen, R.id.tv_remain_visitor_txt).equals(": 550"));
        assertEquals("Business", text(screen, R.id.tv_pkg_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_remain_visitor).getVisibility());
    }

    @Test
    public void promotionsListTheValidOnesAndATapCopiesTheCode() {
        ActAllPromotion screen = Robolectric.buildActivity(ActAllPromotion.class).setup().get();
        // Only the two valid promotions appear, and the code in the second row is FEST25.
        Await.until(() -> count(screen, R.id.cv_all_package) == 2);
        row(screen, R.id.cv_all_package, 1).findViewById(R.id.ly_detail).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("FEST25", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.copy_code), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void packageRequestsTheServerFailsReachTheirCallbacksAsErrors() {
        // Each package-related endpoint throws on the server, so every request below gets a failed
        // response.
        for (String path : new String[] {"/Api/latest_package_history", "/Api/get_all_package", "/Api/purchase_package_history", "/Api/payment_gateway", "/Api/promotion"})
            server.route(path, r -> { throw new IllegalStateException("down"); });
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        // Each of the five requests on its own API object must reach onError exactly once. As all
        // five entries are equal, the order in which they arrive does not matter.
        new PackageApi(screen, noting(PackageApi.PackageCallback.class, calls)).fetchPackageHistory(merchant.optString("m_id"));
        new PackageListApi(screen, noting(PackageListApi.PackageListener.class, calls)).loadPackages(1, "1");
        new PackageListApi(screen, noting(PackageListApi.PackageListener.class, calls)).loadPurchaseHistory(merchant.optString("m_id"));
        new PaymentMethodApi(screen, noting(PaymentMethodApi.PaymentMethodListener.class, calls)).loadPaymentMethods("1");
        new MerchantApi(screen, noting(MerchantApi.MerchantCallback.class, calls)).fetchPromotions();
        Await.until(() -> calls.size() == 5);
        assertEquals(Collections.nCopies(5, "onError"), calls);
    }

    @Test
    public void repeatedMerchantRequestsStartNoMoreDispatcherThreads() {
        List<String> calls = new ArrayList<>();
        MerchantApi api = new MerchantApi(Robolectric.buildActivity(Activity.class).setup().get(), noting(MerchantApi.MerchantCallback.class, calls));
        api.fetchPromotions();
        Await.until(() -> calls.size() == 1);
        // Counts Volley dispatcher threads after the first request has finished. Two more
        // requests, one of them a different call, must not raise that count.
        long threads = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
        api.fetchPromotions();
        api.fetchExtraInfo();
        Await.until(() -> calls.size() == 3);
        assertEquals(threads, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count());
    }

    @Test
    public void anUnpaidOrInvalidCardLeavesNoPurchaseAndTheFormUsable() throws Exception {
        ActStripePayment screen = cardForm("3", "9.99");
        // This number is refused before any request is made, since the toast is checked right
        // after the tap without waiting.
        card(screen, "4242 4242 4242 4241", "12/40", "123");
        screen.findViewById(R.id.place_order_button).performClick();
        assertEquals("Invalid card", ShadowToast.getTextOfLatestToast());

        card(screen, "4242 4242 4242 4242", "12/40", "123");
        // Tokens are not issued here, so the payment is declined. The latest dialog is closed, the
        // button is enabled again and no purchase is stored.
        screen.findViewById(R.id.place_order_button).performClick();
        Await.until(() -> ShadowToast.getTextOfLatestToast().startsWith("Payment declined"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(screen.findViewById(R.id.place_order_button).isEnabled());
        assertTrue(server.store.table("purchases").isEmpty());
    }

    // --- helpers

    /** Buys a package through the server's own order, payment and status requests. */
    private void buy(String packageId) throws Exception {
        // The amount due is price plus tax, as with no coupon. The token is built from the order
        // id, and each reply supplies the id the next request needs.
        JSONObject pack = pack(packageId);
        double due = Double.parseDouble(pack.getString("package_price")) + Double.parseDouble(pack.getString("package_tax"));
        String order = post("/Api/purchase_package", "id", merchant.getString("m_id"), "package_id", packageId,
                "amount", String.valueOf(due), "coupon_code", "", "discount", "0").getString("order_id");
        String txn = post("/Api/stripe_payment", "amount", String.valueOf(due), "currency", pack.getString("package_currency"),
                "stripe_token", "tok_test_" + order, "order_id", order).getString("transaction_id");
        post("/Api/update_payment_status", "id", merchant.getString("m_id"), "order_id", order,
                "transaction_id", txn, "payment_status", "Success");
    }

    private JSONObject post(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        // fields alternate name and value, so an odd count throws at the last name. Only the
        // values are URL-encoded.
        for (int i = 0; i < fields.length; i += 2)
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        // Enabling output turns the request into a POST.
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) { out.write(body.toString().getBytes(StandardCharsets.UTF_8)); }
        try (InputStream in = http.getInputStream()) {
            JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // The reply itself is the assertion message, so a failing step shows the server's
            // answer.
            assertEquals(reply.toString(), "1", reply.getString("status"));
            return reply;
        }
    }

    private static JSONObject pack(String id) throws Exception {
        // Scans the seed packages for the id. An absent id runs past the end of the array, where
        // getJSONObject throws.
        for (int i = 0; ; i++) if (Store.data("packages").getJSONObject(i).getString("package_id").equals(id)) return Store.data("packages").getJSONObject(i);
    }

    /**
     * Opens package details with the package JSON the list screen would pass.
     */
    private ActPackageDetailsNew details(String packageId) throws Exception {
        Intent intent = new Intent(app, ActPackageDetailsNew.class).putExtra("package_jsondata", pack(packageId).toString());
        ActPackageDetailsNew screen = Robolectric.buildActivity(ActPackageDetailsNew.class, intent).setup().get();
        settle();
        return screen;
    }

    private static void coupon(Activity screen, String code) {
        ((EditText) screen.findViewById(R.id.et_coupon_code)).setText(code);
        screen.findViewById(R.id.btn_apply_cupon_code).performClick();
    }

    private ActStripePayment cardForm(String packageId, String amount) throws Exception {
        JSONObject pack = pack(packageId);
        // The order is created first, as checkout does, so the form has an order_id to pay.
        String order = post("/Api/purchase_package", "id", merchant.getString("m_id"), "package_id", packageId,
                "amount", amount, "coupon_code", "", "discount", "0").getString("order_id");
        Intent intent = new Intent(app, ActStripePayment.class).putExtra("amount", amount).putExtra("package_id", packageId)
                .putExtra("coupon_code", "").putExtra("discount", "0")
                .putExtra("currency_type", pack.getString("package_currency")).putExtra("order_id", order);
        return Robolectric.buildActivity(ActStripePayment.class, intent).setup().get();
    }

    private static void card(Activity screen, String number, String expiry, String cvc) {
        // The widget's first three children are filled as number, expiry and CVC, in that order.
        CardMultilineWidget widget = screen.findViewById(R.id.card_input_widget);
        ((EditText) widget.getChildAt(0)).setText(number);
        ((EditText) widget.getChildAt(1)).setText(expiry);
        ((EditText) widget.getChildAt(2)).setText(cvc);
    }
}
