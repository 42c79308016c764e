package app.network.utils;

import app.network.common.ApiResponse;
import app.network.common.ResultStatus;

import okhttp3.Response;

public final class ResponseUtils {
    /**
     * The body is closed only when the response type is not OK_HTTP_RESPONSE; any null along
     * response.body().source() skips closing.
     */
    public static void closeResponseBody(Response response, ApiResponse request) {
        if (request.getResponseType() != ResultStatus.OK_HTTP_RESPONSE && response != null
                && response.body() != null && response.body().source() != null) {
            try {
                response.body().source().close();
            } catch (Exception ignored) {
                // closing failures are ignored
            }
        }
    }
}
