package app.network.common;

/** What a request wants back: parsed text, a bitmap, or OkHttp's raw response (left open). */
public enum ResultStatus {
    STRING,
    BITMAP,
    OK_HTTP_RESPONSE
}
