/*
 * Mutable code/text pair with no getter for text. toString returns text and is the only way to
 * read it back.
 */
package app.model;

/**
 * content-chunk of option details
 */
public class Option {

    String text;
    String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
