/*
 * Implements ClientBuilder by making a new OkHttpClient on each build call, with the stored
 * logging interceptor added as an application interceptor.
 */
package app.network.internal;

import app.network.interfaces.ClientFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/** Builds OkHttp clients with the given logging interceptor. */
public class OkHttpAdapter implements ClientFactory.ClientBuilder {
    private final HttpLoggingInterceptor logging;

    public OkHttpAdapter(HttpLoggingInterceptor logging) {
        this.logging = logging;
    }

    @Override
    public OkHttpClient build() {
        // Each call gives a separate client with its own connection pool and dispatcher.
        return new OkHttpClient.Builder().addInterceptor(logging).build();
    }
}
