/*
 * Part of the server stand-in (see StubServer): the start's requests. The version check answers the
 * newest release the server holds: table "releases", one record per published Android build
 * {android: version code, soft_or_hard: "0" optional / "1" mandatory update}, first read from
 * data/releases.json; a test or the start adds a newer one.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

final class CoreRoutes {
    private CoreRoutes() {}

    static void register(StubServer server) {
        List<JSONObject> releases = server.store.table("releases");
        JSONArray published = Store.data("releases");
        for (int i = 0; i < published.length(); i++) releases.add(published.optJSONObject(i));

        server.route("/Api/latest_version", request -> {
            JSONObject latest = null;
            synchronized (server.store) {
                for (JSONObject release : releases)
                    if (latest == null || release.getDouble("android") > latest.getDouble("android")) latest = release;
            }
            if (latest == null) return Store.fail("No release published");
            return Store.put(Store.ok(), "data", latest);
        });
    }
}
