package network;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import app.model.Country;
import app.model.Language;
import app.model.NationalIdentity;
import app.model.PhoneCountry;
import app.model.Sector;
import app.network.LookupApi;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;
import support.Await;

@RunWith(RobolectricTestRunner.class)
public class LookupApiTest {
    private StubServer server;
    private final List<Object> delivered = new ArrayList<>();
    private String error;

    private final LookupApi.LookupCallback callback = new LookupApi.LookupCallback() {
        @Override
        public void onListsLoaded(ArrayList<NationalIdentity> nationalIdentities, ArrayList<Country> countries, ArrayList<Object> unused,
                                  ArrayList<Language> languages, ArrayList<Sector> sectors, ArrayList<Country> nationalIdCountries,
                                  ArrayList<PhoneCountry> phoneCountries) {
            delivered.add(nationalIdentities);
            delivered.add(languages);
        }

        @Override public void onSuccess(String message) { error = message; }

        @Override public void onError(String message) { error = message; }
    };

    @Before public void start() throws Exception { server = StubServer.start(); }

    @After public void stop() { server.stop(); }

    private LookupApi api() {
        return new LookupApi(Robolectric.buildActivity(Activity.class).setup().get(), callback);
    }

    @Test public void languagesArriveInTheirSlotWithThePlaceholderFirst() {
        api().fetchLanguages();
        Await.until(() -> !delivered.isEmpty() || error != null);
        assertEquals(null, delivered.get(0));
        List<?> languages = (List<?>) delivered.get(1);
        assertEquals("NA", ((Language) languages.get(0)).getShortCode());
        assertEquals("en", ((Language) languages.get(1)).getShortCode());
    }

    @Test public void nationalityTypesAreThoseOfTheIdCountry() {
        api().fetchNationalityTypes("2");
        Await.until(() -> !delivered.isEmpty());
        List<?> types = (List<?>) delivered.get(0);
        assertEquals(3, types.size());
        assertEquals("Passport", types.get(1).toString());

        api().fetchNationalityTypes("99");
        Await.until(() -> error != null);
        assertEquals("No nationality type for this ID type.", error);
    }
}
