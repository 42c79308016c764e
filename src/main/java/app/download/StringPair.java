/*
 * Holds a key string and a value string in public final fields.
 */
package app.download;

public class StringPair {
    public final String key;
    public final String value;

    public StringPair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
