/*
 * Shared setup for the visit tests: each test gets a fresh StubServer holding merchant account 11
 * and user account 21. Helpers write accounts and scan rows straight into the server's store.
 * JUnit runs start before and stop after every test, so no data carries over between tests.
 */
package visits;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.peldedor.belshare.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import server.StubServer;
import support.Await;
import support.Screens;

/** The server with a merchant (11, Blue Cafe) and a user (21, Ann Lee); scans go in as the scan route records them. */
abstract class VisitFixture {
    StubServer server;
    JSONObject merchant, user;

    @Before
    public void start() throws Exception {
        server = StubServer.start();
        // JSONObject.put returns the same object, so merchant and user are the very objects kept
        // in server.store.accounts. A test that edits them changes the stored account.
        merchant = account("m_id", "11", "1").put("company_name", "Blue Cafe").put("contact_number", "91-5550001")
                .put("company_address", "1 Main St").put("city", "Pune").put("pincode", "411001");
        user = account("u_id", "21", "2").put("first_name", "Ann").put("last_name", "Lee").put("user_number", "91-5551234");
        server.store.passwords.put("11", "secret1");
    }

    @After
    public void stop() { server.stop(); }

    JSONObject account(String key, String id, String type) throws Exception {
        JSONObject a = new JSONObject().put(key, id).put("user_type", type).put("email", id + "@mail.example").put("country_name", "India");
        server.store.accounts.put(id, a);
        return a;
    }

    void scan(String id, String merchantId, String userId, String date, String status, JSONArray shared) throws Exception {
        server.store.table("scans").add(new JSONObject().put("scan_id", id).put("m_id", merchantId).put("u_id", userId)
                .put("date", date).put("status", status).put("share_info", shared));
    }

    /** The visit list once it holds this many rows, laid out so that its rows can be clicked. */
    static RecyclerView list(Activity activity, int rows) {
        RecyclerView list = activity.findViewById(R.id.cv_all_package);
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return Screens.laidOut(list);
    }
}
