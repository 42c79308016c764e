/*
 * Has one abstract method, so callers can supply it as a lambda.
 */
package app.network.interfaces;

/** Told how a request went: its time in ms, the bytes sent and received, and whether from cache. */
public interface ProgressListener {
    void onProgress(long duration, long sentBytes, long receivedBytes, boolean fromCache);
}
