/*
 * Lazily creates one shared OkHttpAdapter with a logging interceptor; synchronization keeps
 * concurrent first calls from building two.
 */
package app.network.utils;

import app.network.interfaces.ClientFactory;
import app.network.internal.OkHttpAdapter;

import okhttp3.logging.HttpLoggingInterceptor;

public class ApiClientProvider {
    private static ClientFactory.ClientBuilder client;

    public static synchronized ClientFactory.ClientBuilder getClient() {
        if (client == null) {
            client = new OkHttpAdapter(new HttpLoggingInterceptor());
        }
        return client;
    }
}
