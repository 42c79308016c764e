/* Stand-in for the Stripe Android SDK's Token (see com.stripe.android.Stripe): a payment token's id. */
package com.stripe.android.model;

/**
 * Only an id; the SDK's Token holds more.
 */
public class Token {
    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
