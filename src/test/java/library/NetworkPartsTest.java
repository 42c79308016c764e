/*
 * Exercises the network helper statics on canned OkHttp responses under Robolectric: bitmap
 * decoding within size bounds, error objects for parse, server and connection failures, closing of
 * bodies, saving a body to a file, progress posted to the main thread, and MIME lookup by
 * extension. The response helper wraps each body in a source that sets a shared flag on close,
 * which is how a test sees whether a body was closed.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView.ScaleType;

import app.network.common.ApiResponse;
import app.network.common.ApiResult;
import app.network.common.ResultStatus;
import app.network.error.ApiError;
import app.network.utils.ImageUtils;
import app.network.utils.ResponseUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.ForwardingSource;
import okio.Okio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkPartsTest {

    /**
     * closed is a one-element array so the anonymous source can set it and the caller can read it
     * afterwards; the body length is passed so the body reports its size.
     */
    private static Response response(int code, byte[] body, boolean[] closed) {
        Buffer buffer = new Buffer().write(body);
        ForwardingSource source = new ForwardingSource(buffer) {
            @Override
            public void close() throws IOException {
                closed[0] = true;
                super.close();
            }
        };
        return new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/x").build())
                .protocol(Protocol.HTTP_1_1).code(code).message("m")
                .body(ResponseBody.create(MediaType.parse("image/png"), body.length, Okio.buffer(source))).build();
    }

    /**
     * Encodes a blank bitmap of the given size as PNG; the decode tests use 400x300, a 4:3 ratio.
     */
    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static Bitmap decode(int maxWidth, int maxHeight, ScaleType scaleType) {
        return ImageUtils.decodeBitmapWithDefaultOptions(response(200, png(400, 300), new boolean[1]),
                maxWidth, maxHeight, Bitmap.Config.ARGB_8888, scaleType).getResult();
    }

    @Test
    public void decodesABodyIntoABoundedBitmap() {
        // Fitting 400x300 inside 100x100 scales by 100/400, giving 100x75. Cropping must cover the
        // box, so it scales by 100/300, giving 133x100 with the width truncated.
        Bitmap fit = decode(100, 100, ScaleType.CENTER_INSIDE);
        assertEquals(100, fit.getWidth());
        assertEquals(75, fit.getHeight());
        Bitmap crop = decode(100, 100, ScaleType.CENTER_CROP);
        assertEquals(133, crop.getWidth());
        assertEquals(100, crop.getHeight());
        assertEquals(100, decode(100, 100, ScaleType.FIT_XY).getHeight());
        // Zero bounds keep the original width of 400. A height bound of 150 alone scales by
        // 150/300, so the width becomes 200.
        assertEquals(400, decode(0, 0, ScaleType.CENTER).getWidth());
        assertEquals(200, decode(0, 150, ScaleType.CENTER_INSIDE).getWidth());
    }

    @Test
    public void errorsCarryTheirCodeAndDetail() {
        // Makes Robolectric's decoder reject bytes that are not an image, so "text" yields a parse
        // error with code 0 and no bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ApiResult<Bitmap> notImage = ImageUtils.decodeBitmapWithDefaultOptions(response(200, "text".getBytes(), new boolean[1]),
                10, 10, Bitmap.Config.ARGB_8888, ScaleType.CENTER);
        assertNull(notImage.getResult());
        assertEquals("parseError", notImage.getError().getErrorDetail());
        assertEquals(0, notImage.getError().getErrorCode());

        // The server error takes the passed status code and reads the response body into the error
        // body.
        ApiError server = ImageUtils.setResponseError(new ApiError(response(404, "no such file".getBytes(), new boolean[1])),
                new ApiResponse(ResultStatus.BITMAP), 404);
        assertEquals(404, server.getErrorCode());
        assertEquals("responseFromServerError", server.getErrorDetail());
        assertEquals("no such file", server.getErrorBody());

        ApiError connection = new ApiError(null);
        connection.setErrorCode(500);
        // A connection error resets any earlier code, here 500, to 0.
        assertEquals(0, ImageUtils.setConnectionError(connection).getErrorCode());
        assertEquals("connectionError", connection.getErrorDetail());
    }

    @Test
    public void closesTheBodyUnlessTheRawResponseIsWanted() {
        boolean[] closed = new boolean[1];
        // When the result is the raw OkHttp response the body is handed on to the caller and stays
        // open; any other result type has its body closed.
        ResponseUtils.closeResponseBody(response(200, new byte[1], closed), new ApiResponse(ResultStatus.OK_HTTP_RESPONSE));
        assertFalse(closed[0]);
        ResponseUtils.closeResponseBody(response(200, new byte[1], closed), new ApiResponse(ResultStatus.BITMAP));
        assertTrue(closed[0]);
    }

    @Test
    public void savesABodyToAFileAndTellsProgressOnTheMainThread() throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a/b");
        // The target is a nested directory under the app cache directory, and the file is read
        // back to compare its contents.
        ImageUtils.saveResponseToFile(response(200, "hello".getBytes(), new boolean[1]), dir.getPath(), "f.txt");
        assertEquals("hello", new String(Files.readAllBytes(new File(dir, "f.txt").toPath())));

        long[] told = new long[1];
        // The callback is posted to the main looper, so received stays 0 until the looper is
        // idled. The arguments map to duration 5, sent 1, received 42 and cache false.
        ImageUtils.notifyProgress((duration, sent, received, cache) -> told[0] = received, 5, 1, 42, false);
        assertEquals(0, told[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(42, told[0]);

        assertEquals("image/png", ImageUtils.getMimeType("x/y.png"));
        // An unknown extension falls back to the generic binary type.
        assertEquals("application/octet-stream", ImageUtils.getMimeType("x/y.zzz"));
    }
}
