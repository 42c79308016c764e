/*
 * Part of the server stand-in (see StubServer): the lookup lists the app's forms fill their
 * spinners from (LookupApi), each read from its data file in stubs/server/data. The first entry of
 * each list is the placeholder the screens expect ("NA" language, id "0", empty phone code).
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

final class LookupRoutes {
    private LookupRoutes() {}

    static void register(StubServer server) {
        for (String name : new String[] {"languages", "phone_countries", "countries", "national_id_countries", "sectors"})
            server.route("/Api/" + name, request -> Store.put(Store.ok(), "data", Store.data(name)));
        server.route("/Api/nationality_types", LookupRoutes::nationalityTypes);
    }

    /** The nationality types of the national-id country country_id, after the placeholder. */
    private static Object nationalityTypes(StubServer.Request request) throws Exception {
        JSONArray all = Store.data("nationality_types");
        JSONArray types = new JSONArray().put(new JSONObject().put("n_id", "0").put("national_id_type", "Nationality type"));
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getString("country_id").equals(request.get("country_id")))
                types.put(all.getJSONObject(i));
        return types.length() > 1 ? Store.put(Store.ok(), "data", types) : Store.fail("No nationality type for this ID type.");
    }
}
