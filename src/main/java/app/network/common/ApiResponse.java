/*
 * Records the kind of result a request wants, and copies a failed request's response body text
 * into its ApiError. processError returns the same error object it was given, so a caller can pass
 * it straight on.
 */
package app.network.common;

import app.network.error.ApiError;

import java.io.IOException;

import okhttp3.Response;

/** A request as the response helpers see it: the kind of result it wants. */
public class ApiResponse {
    private final ResultStatus responseType;

    public ApiResponse(ResultStatus responseType) {
        this.responseType = responseType;
    }

    public ResultStatus getResponseType() {
        return responseType;
    }

    /** Keeps the text of the failed response's body in the error, and returns the error. */
    public ApiError processError(ApiError error) {
        Response response = error.getResponse();
        if (response != null && response.body() != null) {
            try {
                // OkHttp lets a body be read only once, so after this call the text is available
                // only through getErrorBody.
                error.setErrorBody(response.body().string());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return error;
    }
}
