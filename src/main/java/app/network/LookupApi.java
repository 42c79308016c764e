/*
 * Loads the lookup lists for the forms through ApiClient's static post. Each reply is parsed whole
 * by Gson into its list model, copied by list into a fresh ArrayList, and placed in its own slot
 * of onListsLoaded. Only fetchNationalityTypes sends a field; the others post an empty form.
 */
package app.network;

import android.content.Context;

import app.model.Country;
import app.model.CountryList;
import app.model.Language;
import app.model.LanguageList;
import app.model.NationalIdentity;
import app.model.NationalIdentityResponse;
import app.model.PhoneCountry;
import app.model.PhoneCountryList;
import app.model.Sector;
import app.model.SectorList;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The lookup lists the forms fill their spinners from. Each call posts (through ApiClient's post,
 * with its progress dialog) and hands its one list to onListsLoaded in its own slot; the other
 * slots are null. Any other status's msg goes to onError, a network failure to onSuccess(message).
 */
public class LookupApi {
    private Context context;
    private LookupCallback callback;

    public LookupApi(Context context, LookupCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /** Slot 4; the first entry is the "NA" placeholder. */
    public void fetchLanguages() {
        // The reply is turned back into text so Gson can map it onto LanguageList. A reply whose
        // list is missing gives an empty list, not null.
        post("languages", null, json -> callback.onListsLoaded(null, null, null,
                list(new Gson().fromJson(json.toString(), LanguageList.class).getLanguages()), null, null, null));
    }

    /** Slot 7: the phone codes. */
    public void fetchCountryItems() {
        post("phone_countries", null, json -> callback.onListsLoaded(null, null, null, null, null, null,
                list(new Gson().fromJson(json.toString(), PhoneCountryList.class).getPhoneCountries())));
    }

    /** Slot 2. */
    public void fetchCountries() {
        post("countries", null, json -> callback.onListsLoaded(null,
                list(new Gson().fromJson(json.toString(), CountryList.class).getCountries()), null, null, null, null, null));
    }

    /** Slot 6: the countries that issue national ids (a national-id type each). */
    public void fetchNationalityCountries() {
        // Uses the same CountryList model as fetchCountries but lands in slot 6. The callback
        // tells the two country lists apart only by slot.
        post("national_id_countries", null, json -> callback.onListsLoaded(null, null, null, null, null,
                list(new Gson().fromJson(json.toString(), CountryList.class).getCountries()), null));
    }

    /** Slot 1: the nationality types of the national-id country countryId. */
    public void fetchNationalityTypes(String countryId) {
        post("nationality_types", countryId, json -> callback.onListsLoaded(
                list(new Gson().fromJson(json.toString(), NationalIdentityResponse.class).getData()), null, null, null, null, null, null));
    }

    /** Slot 5. */
    public void fetchSectors() {
        post("sectors", null, json -> callback.onListsLoaded(null, null, null, null,
                list(new Gson().fromJson(json.toString(), SectorList.class).getSectors()), null, null));
    }

    /**
     * Copies the list so the caller gets its own ArrayList. A null list becomes empty; for
     * example, a reply with no language array yields [].
     */
    private static <T> ArrayList<T> list(List<T> items) {
        return items == null ? new ArrayList<T>() : new ArrayList<>(items);
    }

    private void post(String name, String countryId, ApiClient.Reply reply) {
        // countryId is null for every call except fetchNationalityTypes, and form drops null
        // values, so those requests carry no country_id.
        ApiClient.post(context, name, ApiClient.form("country_id", countryId), null, null, reply, callback::onError, callback::onSuccess);
    }

    public interface LookupCallback {
        /** One list per call, in its slot; the others are null. The third slot is not served. */
        void onListsLoaded(ArrayList<NationalIdentity> nationalIdentities, ArrayList<Country> countries, ArrayList<Object> unused,
                           ArrayList<Language> languages, ArrayList<Sector> sectors, ArrayList<Country> nationalIdCountries,
                           ArrayList<PhoneCountry> phoneCountries);

        /** A network failure's text. */
        void onSuccess(String message);

        void onError(String error);
    }
}
