/*
 * Part of the server stand-in (see StubServer): the data it keeps in memory while it runs, and the
 * lookup lists it reads from its data files in stubs/server/data.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Store {
    /** Accounts by id (u_id for users, m_id for merchants): the JSON the app keeps as its session. */
    public final Map<String, JSONObject> accounts = new HashMap<>();
    /** Each account's password by its id; never sent back in a reply. */
    public final Map<String, String> passwords = new HashMap<>();
    /** Any other record kept by the server, by table name (scans, orders, purchases, ...). */
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private int nextId = 1;

    public synchronized String newId() { return String.valueOf(nextId++); }

    public synchronized List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The account with this e-mail address, or null. */
    public synchronized JSONObject byEmail(String email) {
        for (JSONObject account : accounts.values())
            if (account.optString("email").equalsIgnoreCase(email)) return account;
        return null;
    }

    /** A lookup list from stubs/server/data/NAME.json (a JSON array). */
    public static JSONArray data(String name) {
        try {
            return new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/data/" + name + ".json")), StandardCharsets.UTF_8));
        } catch (IOException | org.json.JSONException e) {
            throw new IllegalStateException("data file " + name, e);
        }
    }

    /** {"status":"1", ...} or {"status":"0","msg":...}: the reply shape every request of the app reads. */
    public static JSONObject ok() { return put(new JSONObject(), "status", "1"); }

    public static JSONObject fail(String msg) { return put(put(new JSONObject(), "status", "0"), "msg", msg); }

    public static JSONObject put(JSONObject o, String key, Object value) {
        try { return o.put(key, value); } catch (org.json.JSONException e) { throw new IllegalStateException(e); }
    }
}
