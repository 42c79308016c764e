/*
 * Names the result kinds that ApiResponse stores for a request.
 */
package app.network.common;

/** What a request wants back: a bitmap, or OkHttp's raw response (left open). */
public enum ResultStatus {
    BITMAP,
    OK_HTTP_RESPONSE
}
