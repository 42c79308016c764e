/*
 * Gson wrapper for the "data" array of Language objects. getLanguages returns null when the
 * response has no "data" key.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Model class for language data
 */
public class LanguageList {

    @Expose
    @SerializedName("data")
    private List<Language> languages = null;

    public List<Language> getLanguages() {
        return languages;
    }

}
