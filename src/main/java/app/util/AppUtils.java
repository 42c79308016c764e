/*
 * Gathers stateless helpers that the screens call directly. The date helpers all go through parse
 * and format. These make a new strict English SimpleDateFormat on every call, so no state is
 * shared between threads. The image helpers share writeImage and drawView, which draw a view onto
 * a white bitmap and store it as a PNG; the caller picks the folder and decides what happens with
 * the file afterwards.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.peldedor.belshare.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;

/**
 * Static helpers shared by the screens: the server address, network state, form checks, dates,
 * amounts and saving a view as an image. The server sends dates as "yyyy-MM-dd" and times as
 * "yyyy-MM-dd HH:mm:ss"; the date pickers write "d/M/yyyy".
 */
public class AppUtils {
    /** The system property that points the app's URLs at another server (see url). */
    public static final String SERVER_PROPERTY = "belshare.server";

    /**
     * Parsing with this pattern also accepts a date-time, because parse reads only the leading
     * part; formatDate relies on that.
     */
    private static final String SERVER_DATE = "yyyy-MM-dd";
    private static final String SERVER_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    /**
     * The fields are not padded: "5/3/2024" and "05/03/2024" both parse, and formatting writes no
     * leading zeros.
     */
    private static final String PICKER_DATE = "d/M/yyyy";
    /**
     * compareDate parses text in this pattern back, so it must stay in step with what formatDate
     * writes.
     */
    private static final String SHOWN_DATE = "dd MMM yyyy";
    /**
     * hh with a gives a 12-hour clock, so 14:20 is shown as 02:20 PM.
     */
    private static final String SHOWN_DATE_TIME = "dd MMM yyyy, hh:mm a";

    /**
     * The app's URL for a request. With the system property belshare.server set (e.g.
     * "http://127.0.0.1:8080"), its value replaces the scheme and host of the app's own hosts
     * (https://admin.example, https://admin.<name>.example); unset, the url is returned as it is.
     */
    public static String url(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        return url.replaceFirst("^https?://admin(\\.[\\w-]+)*\\.example(?=/|$)",
                Matcher.quoteReplacement(server.replaceAll("/+$", "")));
    }

    /** True when a network connection is up. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as no connection.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** A password is accepted with at least 6 characters, among them a letter and a digit. */
    public static boolean isValidPassword(String password) {
        // matches needs the whole string to fit, hence the .* on each side. \p{L} takes letters of
        // any script, so "abc123" passes and "123456" fails for want of a letter.
        return password != null && password.length() >= 6
                && password.matches(".*\\p{L}.*") && password.matches(".*\\d.*");
    }

    /** True when a name holds anything but letters, spaces, '.', '\'' and '-'. */
    public static boolean hasInvalidCharacters(String name) {
        // The class allows the empty string, so "" and null both give false. For example,
        // "O'Neil-Smith" gives false and "Ann2" gives true.
        return name != null && !name.matches("[\\p{L} .'-]*");
    }

    /** True when the text holds a digit. */
    public static boolean containsNumber(String text) {
        // (?s) lets . cross line breaks, so a digit on a later line of multi-line text is still
        // found.
        return text != null && text.matches("(?s).*\\d.*");
    }

    /**
     * An amount with two decimals, '.' as separator and no grouping (e.g. "1234.50"), so the
     * result can be formatted again or parsed with Double.parseDouble. Text that is no number is
     * returned as it is.
     */
    public static String formatAmount(String amount) {
        // Null gives an empty string rather than being echoed back.
        if (amount == null) {
            return "";
        }
        try {
            // Locale.US fixes '.' as the separator whatever the device locale. trim lets " 12.5 "
            // through as "12.50", and forms like "1e3" give "1000.00".
            return String.format(Locale.US, "%.2f", Double.parseDouble(amount.trim()));
        } catch (NumberFormatException e) {
            return amount;
        }
    }

    /**
     * A server date or date-time shown as a date, e.g. "2024-03-05 10:20:00" -> "05 Mar 2024".
     * Anything else (empty, "0000-00-00") is returned as it is.
     */
    public static String formatDate(String serverDate) {
        Date date = parse(serverDate, SERVER_DATE);
        // parse also returns null for null input, and emptyIfNull turns that into "" so the result
        // is never null.
        return date == null ? emptyIfNull(serverDate) : format(date, SHOWN_DATE);
    }

    /**
     * A server date-time shown with its time, e.g. "2024-03-05 14:20:00" -> "05 Mar 2024, 02:20 PM".
     * A bare date is shown as formatDate shows it.
     */
    public static String formatDateTime(String serverDateTime) {
        Date date = parse(serverDateTime, SERVER_DATE_TIME);
        // A bare date fails the full pattern for lack of a time and falls back to formatDate, so
        // "2024-03-05" gives "05 Mar 2024".
        return date == null ? formatDate(serverDateTime) : format(date, SHOWN_DATE_TIME);
    }

    /**
     * Where a date shown by formatDate lies against today: "before", "equal" or "after"; ""
     * when it can't be read.
     */
    public static String compareDate(String shownDate) {
        Date date = parse(shownDate, SHOWN_DATE);
        if (date == null) {
            return "";
        }
        // Today is formatted and parsed back through the same pattern to drop the time of day.
        // Both sides are then midnight in the default time zone, so today's shown date compares
        // equal.
        Date today = parse(format(new Date(), SHOWN_DATE), SHOWN_DATE);
        int result = date.compareTo(today);
        return result < 0 ? "before" : result == 0 ? "equal" : "after";
    }

    /** A date picker's "d/M/yyyy" as the server's "yyyy-MM-dd"; "" when empty or not a date. */
    public static String toServerDate(String pickerDate) {
        // For example, "5/3/2024" gives "2024-03-05", while "31/2/2024" gives "" because strict
        // parsing rejects 31 February.
        Date date = parse(pickerDate, PICKER_DATE);
        return date == null ? "" : format(date, SERVER_DATE);
    }

    /** A server date "yyyy-MM-dd" as the pickers write it, "d/M/yyyy"; "" when empty or not a date. */
    public static String toDisplayDate(String serverDate) {
        // For example, "2024-03-05" gives "5/3/2024", the form toServerDate reads back.
        Date date = parse(serverDate, SERVER_DATE);
        return date == null ? "" : format(date, PICKER_DATE);
    }

    /**
     * Draws the view into a PNG in the public Pictures/BelShare folder, adds it to the gallery
     * and tells the user where it is. Returns the file, or null when it could not be written.
     */
    public static File saveViewAsImage(Activity activity, View view) {
        // Any write failure, including a folder that cannot be created, comes back from writeImage
        // as null and leads to the failure toast.
        File file = writeImage(view, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BelShare"));
        if (file == null) {
            Toast.makeText(activity, activity.getString(R.string.image_not_saved), Toast.LENGTH_SHORT).show();
            return null;
        }
        // Scanning makes the new file appear in gallery apps; the null callback means the scan is
        // not awaited.
        MediaScannerConnection.scanFile(activity, new String[]{file.getPath()}, new String[]{"image/png"}, null);
        Toast.makeText(activity, activity.getString(R.string.image_saved, file.getPath()), Toast.LENGTH_SHORT).show();
        return file;
    }

    /**
     * Draws the view into a PNG in the app's cache and offers it, through the app's FileProvider,
     * to the apps that share images.
     */
    public static void shareView(Activity activity, View view) {
        // The cache folder is private to the app, so the file is handed out as a content URI
        // rather than a path.
        File file = writeImage(view, new File(activity.getCacheDir(), "shared_images"));
        if (file == null) {
            Toast.makeText(activity, activity.getString(R.string.image_not_saved), Toast.LENGTH_SHORT).show();
            return;
        }
        // The authority is the package name plus ".fileprovider". It must match the provider
        // declared for the app, and shared_images must be inside the provider's configured paths,
        // or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read this URI without any storage permission of its own.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share_image)));
    }

    /** Writes the view, drawn on white, as qr_code_<time>.png into folder; null on failure. */
    private static File writeImage(View view, File folder) {
        // The millisecond time stamp keeps successive saves from overwriting each other.
        File file = new File(folder, "qr_code_" + System.currentTimeMillis() + ".png");
        Bitmap bitmap = drawView(view);
        // If the folder cannot be made, opening the stream throws and null is returned.
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    /** The view drawn on white; a view not yet laid out is measured at its own size first. */
    private static Bitmap drawView(View view) {
        // A view that has not been laid out has zero size. Measuring with UNSPECIFIED lets it take
        // the size its content asks for.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(spec, spec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // createBitmap rejects a zero width or height, so each is kept to at least one pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White is painted first so that transparent areas of the view come out white in the PNG.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Returns null for null, empty or unparsable text instead of throwing, so callers only check
     * for null. setLenient(false) rejects out-of-range fields such as month 13, while
     * parse(String) stops at the end of the pattern and ignores any text after it.
     */
    private static Date parse(String text, String pattern) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        // A new formatter on each call, because SimpleDateFormat keeps mutable state.
        // Locale.ENGLISH keeps month names like "Mar" the same on every device.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setLenient(false);
        try {
            return format.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    private static String emptyIfNull(String text) {
        return text == null ? "" : text;
    }
}
