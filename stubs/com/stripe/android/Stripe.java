/*
 * Stand-in for the Stripe Android SDK's Stripe class (a billing service, not rebuilt): turns a card
 * into a payment token. It answers unpaid (an error to the callback) unless a test's own call to
 * issueTokens(true) lets it issue a token. Nothing in the app calls issueTokens.
 */
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

public class Stripe {
    private static boolean issueTokens;
    private static int issued;

    private final String publishableKey;

    public Stripe(Context context, String publishableKey) {
        this.publishableKey = publishableKey;
    }

    /** For tests only: whether createToken issues a token (true) or answers unpaid (false). */
    public static void issueTokens(boolean issue) {
        issueTokens = issue;
    }

    /** Answers on the main thread, as the SDK does. */
    public void createToken(final Card card, final TokenCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (publishableKey == null || publishableKey.isEmpty()) {
                    callback.onError(new IllegalArgumentException("Invalid publishable key"));
                } else if (!card.validateCard()) {
                    callback.onError(new IllegalArgumentException("Your card's details are invalid"));
                } else if (!issueTokens) {
                    callback.onError(new IllegalStateException("Payment declined: no billing service"));
                } else {
                    // Token ids come from a local counter and the card's last four digits.
                    callback.onSuccess(new Token("tok_" + (++issued) + "_" + card.getLast4()));
                }
            }
        });
    }
}
