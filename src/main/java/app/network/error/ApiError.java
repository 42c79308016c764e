/*
 * Represents a failed request as a checked exception. The OkHttp response, which may be null, is
 * fixed when the error is made. The code, detail and body text are set afterwards by whoever
 * handles the failure, such as ApiResponse.processError.
 */
package app.network.error;

import okhttp3.Response;

/** A failed request: the response (if any), a code, a detail word and the error body's text. */
public class ApiError extends Exception {
    private final Response response;
    /**
     * Zero until setErrorCode is called.
     */
    private int errorCode;
    private String errorDetail;
    /**
     * Null until the body is read; ApiResponse.processError fills it.
     */
    private String errorBody;

    public ApiError(Response response) {
        this.response = response;
    }

    public Response getResponse() {
        return response;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public void setErrorBody(String errorBody) {
        this.errorBody = errorBody;
    }
}
