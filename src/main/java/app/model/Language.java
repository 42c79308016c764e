/*
 * Gson model for one language, read from language_name and short_code. toString returns the
 * language name unchanged, so a Language prints as its name, and prints null when language_name
 * was absent.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model class for language data
 */
public class Language {


    @Expose
    @SerializedName("language_name")
    private String languageName;
    @Expose
    @SerializedName("short_code")
    private String shortCode;

    public String getLanguageName() {
        return languageName;
    }

    // Intentionally does nothing
    public void setSpare(String languageName) {
    }

    public String getShortCode() {
        return shortCode;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }

    @Override
    public String toString() {
        return languageName;
    }
}
