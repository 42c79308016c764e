package app.network.internal;

import app.http.HttpLoggingInterceptor;
import app.network.interfaces.ClientFactory;

import okhttp3.OkHttpClient;

/** Builds OkHttp clients that log each call through the given HttpLoggingInterceptor. */
public class OkHttpAdapter implements ClientFactory.ClientBuilder {
    private final HttpLoggingInterceptor logging;

    public OkHttpAdapter(HttpLoggingInterceptor logging) {
        this.logging = logging;
    }

    @Override
    public OkHttpClient build() {
        return new OkHttpClient.Builder().addInterceptor(logging).build();
    }
}
