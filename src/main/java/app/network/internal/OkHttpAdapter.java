package app.network.internal;

import app.http.HttpLoggingClient;
import app.network.interfaces.ClientFactory;

import okhttp3.OkHttpClient;

/** Builds OkHttp clients that log each call through the given HttpLoggingClient. */
public class OkHttpAdapter implements ClientFactory.ClientBuilder {
    private final HttpLoggingClient logging;

    public OkHttpAdapter(HttpLoggingClient logging) {
        this.logging = logging;
    }

    @Override
    public OkHttpClient build() {
        return new OkHttpClient.Builder().addInterceptor(logging).build();
    }
}
