/*
 * Helpers for network responses: decoding a body into a size-bounded Bitmap, writing a body to a
 * file, tagging ApiError objects with fixed codes and details, resolving MIME types and posting
 * progress callbacks. Decoding flows through decodeBitmap. It reads the whole body into memory and
 * measures the image. It then sizes each axis with computeTargetSize and picks a power-of-two
 * sample size with calculateInSampleSize. If the result is still too large, it scales it down. A
 * null decode comes back as a failed ApiResult marked by setParseError.
 */
package app.network.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import app.network.common.ApiResponse;
import app.network.common.ApiResult;
import app.network.core.AppComponent;
import app.network.error.ApiError;
import app.network.interfaces.ProgressListener;

import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.FileNameMap;
import java.net.URLConnection;

public class ImageUtils {
    /**
     * Returns the largest power of two not above the smaller shrink ratio, never below 1; e.g.
     * 4000x3000 into 1000x1000 gives ratios 4 and 3, min 3, so the loop doubles once and returns
     * 2.
     */
    public static int calculateInSampleSize(int width,int height,int targetWidth,int targetHeight){
        double scaleHeight = (double) height / targetHeight;
        double scaleWidth = (double) width / targetWidth;
        float rate = 1;
        // Using the smaller ratio keeps the sampled image at least as large as the target on both
        // axes.
        double scale = Math.min(scaleHeight,scaleWidth);
        while(scale >= 2*rate){
            rate = rate *2;
        }
        return (int) rate;
    }
    /**
     * Computes one axis of the decode target: primary is the axis being sized, secondary the
     * other, and 0 means unbounded. decodeBitmap calls it twice with the arguments swapped.
     */
    private static int computeTargetSize(int maxPrimary, int maxSecondary, int actualPrimary, int actualSecondary, ImageView.ScaleType scaleType) {
        if (maxPrimary == 0 && maxSecondary == 0) {
            return actualPrimary;
        } else if (scaleType == ImageView.ScaleType.FIT_XY) {
            return maxPrimary == 0 ? actualPrimary : maxPrimary;
        } else if (maxPrimary == 0) {
            return (int)((double)actualPrimary * ((double)maxSecondary / (double)actualSecondary));
        } else if (maxSecondary == 0) {
            return maxPrimary;
        } else {
            // ratio is the image's secondary over primary size; a 400x100 image into a 200x200 box
            // gives 0.25 for the width call and 4 for the height call.
            double ratio = (double)actualSecondary / (double)actualPrimary;
            // CENTER_CROP grows the axis until the box is covered, so the 400x100 example yields
            // 800x200; other scale types shrink to fit inside, yielding 200x50.
            if (scaleType == ImageView.ScaleType.CENTER_CROP) {
                if ((double)maxPrimary * ratio < (double)maxSecondary) {
                    maxPrimary = (int)((double)maxSecondary / ratio);
                }

                return maxPrimary;
            } else {
                if ((double)maxPrimary * ratio > (double)maxSecondary) {
                    maxPrimary = (int)((double)maxSecondary / ratio);
                }

                return maxPrimary;
            }
        }
    }

    /**
     * Decodes at full size or bounded by maxWidth and maxHeight, where 0 means no bound on that
     * axis; options is modified in place.
     */
    public static ApiResult<Bitmap> decodeBitmap(Response response, int maxWidth, int maxHeight, Bitmap.Config decodeConfig, BitmapFactory.Options options, ImageView.ScaleType scaleType) {
        byte[] data = new byte[0];

        try {
            // A failed read only prints the stack trace and leaves the empty array, which still
            // goes to the decoder.
            data = okio.Okio.buffer(response.body().source()).readByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Bitmap bitmap;
        if (maxWidth == 0 && maxHeight == 0) {
            options.inPreferredConfig = decodeConfig;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } else {
            // first pass only reads the image bounds
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int actualWidth = options.outWidth;
            int actualHeight = options.outHeight;
            int desiredWidth = computeTargetSize(maxWidth, maxHeight, actualWidth, actualHeight, scaleType);
            int desiredHeight = computeTargetSize(maxHeight, maxWidth, actualHeight, actualWidth, scaleType);
            // Must be reset before the real decode; left true, the decoder fills only the out
            // fields and returns no bitmap.
            options.inJustDecodeBounds = false;
            // A cheap power-of-two reduction gets close; exact sizing is left to the scaling step
            // below.
            options.inSampleSize = calculateInSampleSize(actualWidth, actualHeight, desiredWidth, desiredHeight);
            Bitmap tempBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // Scales only if either side is still larger, and then to exactly desiredWidth by
            // desiredHeight; the sampled bitmap is recycled once the scaled copy exists.
            if (tempBitmap != null && (tempBitmap.getWidth() > desiredWidth || tempBitmap.getHeight() > desiredHeight)) {
                bitmap = Bitmap.createScaledBitmap(tempBitmap, desiredWidth, desiredHeight, true);
                tempBitmap.recycle();
            } else {
                bitmap = tempBitmap;
            }
        }

        // A null bitmap means the bytes could not be decoded, reported as a parse error carrying
        // the response.
        if (bitmap == null) {
            ApiError error = new ApiError(response);
            setParseError(error);
            return ApiResult.failure(error);
        } else {
            return ApiResult.success(bitmap);
        }
    }

    public static ApiResult<Bitmap> decodeBitmapWithDefaultOptions(Response response, int maxWidth, int maxHeight, Bitmap.Config decodeConfig, ImageView.ScaleType scaleType) {
        // A fresh Options per call, so no flags from earlier decodes carry over.
        BitmapFactory.Options options = new BitmapFactory.Options();
        return decodeBitmap(response, maxWidth, maxHeight, decodeConfig, options, scaleType);
    }

    /**
     * Each of these setters mutates the given error and returns the same object so calls can be
     * chained.
     */
    public static ApiError setConnectionError(ApiError error) {
        error.setErrorDetail("connectionError");
        error.setErrorCode(0);
        return error;
    }

    public static ApiError setResponseError(ApiError error, ApiResponse request, int code) {
        // processError runs first, so the code and detail assigned after it are the ones the error
        // ends with.
        request.processError(error);
        error.setErrorCode(code);
        error.setErrorDetail("responseFromServerError");
        return error;
    }

    public static String getMimeType(String path) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentType = fileNameMap.getContentTypeFor(path);
        // The JDK map looks the type up by file name extension; unknown types fall back to a
        // generic binary type.
        return contentType == null ? "application/octet-stream" : contentType;
    }

    /**
     * Runs the callback on the executor from AppComponent, not the calling thread; a null listener
     * still queues a task that does nothing.
     */
    public static void notifyProgress(final ProgressListener listener, final long duration, final long sentBytes, final long receivedBytes, final boolean fromCache) {
        AppComponent.getInstance().getExecutorProvider().getExecutor().execute(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onProgress(duration, sentBytes, receivedBytes, fromCache);
                }

            }
        });
    }

    /**
     * Streams the body to fileName inside dirPath, creating missing directories and overwriting
     * any existing file.
     */
    public static void saveResponseToFile(Response response, String dirPath, String fileName) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            byte[] buffer = new byte[2048];

            try {
                inputStream = response.body().byteStream();
                File dir = new File(dirPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                File file = new File(dir, fileName);
                outputStream = new FileOutputStream(file);

                // Copies in 2048-byte chunks until read returns -1, flushing once at end of
                // stream.
                while(true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        outputStream.flush();
                        break;
                    }

                    outputStream.write(buffer, 0, read);
                }
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

        } catch (Throwable throwable) {
            // Any failure, checked ones like IOException included, is rethrown as is; the outer
            // throw only satisfies Java's flow rules, since sneakyThrow never returns.
            throw sneakyThrow(throwable);
        }
    }

    public static ApiError setParseError(ApiError error) {
        error.setErrorCode(0);
        error.setErrorDetail("parseError");
        return error;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original throwable propagates unchanged.
        throw (T) thrown;
    }
}
