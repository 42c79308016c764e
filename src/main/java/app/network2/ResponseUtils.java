package app.network2;

import app.network.common.ApiResponse;
import app.network.common.ResultStatus;

import e.c0;

public final class ResponseUtils {
    /**
     * The body is closed only when the response type is not OK_HTTP_RESPONSE; any null along
     * response.l().p() skips closing.
     */
    public static void closeResponseBody(c0 response, ApiResponse request) {
        if (request.getResponseType() != ResultStatus.OK_HTTP_RESPONSE && response != null
                && response.l() != null && response.l().p() != null) {
            try {
                response.l().p().close();
            } catch (Exception ignored) {
                // closing failures are ignored
            }
        }
    }
}
