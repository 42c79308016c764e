/*
 * Carries a request's outcome as a result or an error, built only through the success and failure
 * factories.
 */
package app.network.common;

import app.network.error.ApiError;

/** Either a result or the error that stood in its way. */
public class ApiResult<T> {
    private final T result;
    private final ApiError error;

    /**
     * Private, so every instance comes from success or failure, which leave the other field null.
     */
    private ApiResult(T result, ApiError error) {
        this.result = result;
        this.error = error;
    }

    public static <T> ApiResult<T> success(T result) {
        return new ApiResult<>(result, null);
    }

    public static <T> ApiResult<T> failure(ApiError error) {
        return new ApiResult<>(null, error);
    }

    /** The result; null on failure. */
    public T getResult() {
        return result;
    }

    /** The error; null on success. */
    public ApiError getError() {
        return error;
    }
}
