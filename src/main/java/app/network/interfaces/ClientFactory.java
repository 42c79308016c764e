/*
 * Declares the one-method builder through which callers get a configured OkHttpClient.
 */
package app.network.interfaces;

import okhttp3.OkHttpClient;

/** Where the networking pieces get their HTTP client. */
public interface ClientFactory {

    interface ClientBuilder {
        OkHttpClient build();
    }
}
