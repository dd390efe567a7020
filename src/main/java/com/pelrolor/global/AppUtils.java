/*
 * Stateless static helpers that open share, SMS, email, browser and dialog screens, convert
 * between dp and pixels, format Unix-second timestamps and article dates, hash strings, read
 * assets, and check network, foreground and tablet state. The DatabaseManager helpers unwrap
 * Retrofit responses and hand their bodies to the database, doing nothing when the body is null.
 * Several public methods only delegate to another one (isConnected, dpFromPixels, the getAd*
 * family, trackScreen, trackPage, openPath), so changing the target changes all of them.
 */
package com.pelrolor.global;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.pelrolor.R;
import com.pelrolor.db.DatabaseManager;
import com.pelrolor.model.ArticleDetail;
import com.pelrolor.model.ResponseFullArticles;
import com.pelrolor.model.ResponseFullVideos;
import com.pelrolor.model.ResponseHome;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

public class AppUtils {

    private static final String TAG = "AppUtils";

    /**
     * Opens an SMS composer through an ACTION_VIEW sms: URI with no recipient, with the link in
     * the sms_body extra. If no app handles it, startActivity throws ActivityNotFoundException,
     * which is not caught here.
     */
    public static void sendSms(Context context, String link) {
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.setData(Uri.parse("sms:"));
        smsIntent.putExtra("sms_body", link);
        context.startActivity(smsIntent);
    }

    public static void shareImage(Context context, String title, String content_url) {
        // The bundled app icon is written to a file and exposed as a content URI before the
        // chooser opens.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                                                     R.drawable.app_icon);
        Uri bmpUri = null;
        // If saving fails, the exception is printed and bmpUri stays null, so the share still
        // opens but with a null EXTRA_STREAM.
        try {
            bmpUri = saveImageToCache(context, bitmap);
        } catch (Exception ex) {
            ex.printStackTrace();
            // ignore
        }
        Intent share = new Intent();
        share.putExtra("return-data", true);
        share.setAction(Intent.ACTION_SEND);
        share.setType("image/*");
        // The URL goes in the subject extra and the title goes in the text extra.
        share.putExtra(Intent.EXTRA_SUBJECT, content_url);
        share.putExtra(Intent.EXTRA_TEXT, title);
        share.putExtra(Intent.EXTRA_STREAM, bmpUri);
        // The grant flags let the app picked in the chooser open the content URI.
        share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(share, context.getString(R.string.share)));
    }

    public static void openUrl(String url, Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets this start from a non-Activity context. Any failure, such as no
            // browser or a null url, is caught and only passed to AppLogger.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            AppLogger.logDefault(TAG, e.toString());
        }
    }


    /**
     * Writes the bitmap to one fixed file, images/temps/logo.jpg under the app files directory,
     * replacing its contents on each call, and returns a FileProvider content URI for it.
     */
    public static Uri saveImageToCache(Context context, Bitmap bitmap) throws IOException {
        final File folder = new File(context.getFilesDir(), "images/temps");
        //make sure it exists
        if (!folder.exists()) {
            folder.mkdirs();
        }
        final File file = new File(folder, "logo.jpg");
        if (!file.exists()) file.createNewFile();

        //save your bitmap to file.
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The bytes are PNG-encoded despite the .jpg name, and the whole image is buffered in
        // memory before it is written.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        byte[] bitmapdata = bytes.toByteArray();

        FileOutputStream fos = new FileOutputStream(file);
        fos.write(bitmapdata);
        fos.flush();
        fos.close();
        // The authority must match a provider declared in the manifest whose path config covers
        // images/temps; otherwise getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context,
                                          "com.example.newsapp.fileprovider",
                                          file);
    }

    /**
     * Scales by densityDpi/160: at 480 dpi, 10 dp becomes 10 * 3 = 30 px. A null context yields 0
     * rather than an exception.
     */
    public static float dpToPx(float valueInDp, @Nullable Context context) {
        if (context == null) return 0;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float dpi = metrics.densityDpi;
        return valueInDp * (dpi / 160);
    }

    /**
     * Inverse of dpToPx: at 480 dpi, 30 px becomes 30 / 3 = 10 dp. A null context yields 0.
     */
    public static float pxToDp(float valueInPx, @Nullable Context context) {
        if (context == null) return 0;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float dpi = metrics.densityDpi;
        return valueInPx / (dpi / 160);
    }

    /**
     * Splits the URL on hyphens and returns the segment after the first segment containing key, so
     * "news-id-42" with key "id" gives "42". Matching uses contains, so a segment "video" also
     * matches "id". Returns empty when nothing matches or the match is the last segment.
     */
    public static String extractParam(String url, String key) {
        String[] parts = url.split("-");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].contains(key) && i + 1 < parts.length) {
                return parts[i + 1];
            }
        }
        return "";
    }

    /**
     * The single-argument Html.fromHtml is deprecated from API 24, so newer devices use the
     * overload with legacy mode.
     */
    public static Spanned fromHtml(String source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(source);
        }
    }

    /**
     * Returns the lowercase hex MD5 digest of the message's default-charset bytes, 32 characters
     * on success. Each byte is masked to 0..255 and left-padded, so 0x0A becomes "0a". Returns
     * empty if MD5 is unavailable.
     */
    public static final String formatPassword(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(message.getBytes());
            byte[] digest = md.digest();
            StringBuilder builder = new StringBuilder();
            for (byte aDigest : digest) {
                String hex = Integer.toHexString(0xFF & aDigest);
                while (hex.length() < 2) hex = "0" + hex;
                builder.append(hex);
            }

            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String readAsset(Context context, String filePath) {
        String fileContent = "";

        try {
            AssetManager assetManager = context.getAssets();
            InputStream inputStream = assetManager.open(filePath);
            // The buffer is sized from available() and filled by one read call. The bytes are
            // decoded with the platform default charset.
            int fileSize = inputStream.available();
            byte[] fileData = new byte[fileSize];
            inputStream.read(fileData);
            inputStream.close();

            fileContent = new String(fileData);
        } catch (IOException e) {
            // On an IOException, such as a missing asset, the error is logged and the empty string
            // is returned.
            Log.e(TAG,
                  "getHtmlTemplateFileContent " + ":: error opening template file " + e.toString());
        }

        return fileContent;
    }

    /**
     * Timestamps are Unix seconds, multiplied by 1000 for Date. The pattern MMM gives the
     * abbreviated month name in French. A non-numeric or null input returns empty.
     */
    public static String formatDayName(String timestamp) {
        try {
            Date dateNews = new Date(Long.parseLong(timestamp) * 1000);
            SimpleDateFormat df = new SimpleDateFormat("MMM", java.util.Locale.FRANCE);
            return df.format(dateNews);
        } catch (Exception ignore) {
            return "";
        }
    }

    /**
     * Returns only the two-digit day of the month in the device time zone; bad input returns
     * empty.
     */
    public static String formatDate(String timestamp) {
        try {
            Date dateNews = new Date(Long.parseLong(timestamp) * 1000);
            SimpleDateFormat df = new SimpleDateFormat("dd", java.util.Locale.ENGLISH);
            return df.format(dateNews);
        } catch (Exception ignore) {
            return "";
        }
    }


    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;

    }

    /**
     * Uses the device default locale and time zone with a 24-hour clock.
     */
    public static String formatTime(String timestamp) {
        try {
            Date dateNews = new Date(Long.parseLong(timestamp) * 1000);
            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
            return df.format(dateNews);
        } catch (Exception ignore) {
            return "";
        }
    }

    /**
     * Formats day/month, then the 24-hour time, in the default locale and zone; unparsable input
     * gives empty.
     */
    public static String formatDayMonthTime(String timestamp) {
        try {
            Date dateNews = new Date(Long.parseLong(timestamp) * 1000);
            SimpleDateFormat df = new SimpleDateFormat("dd/MM - HH:mm");
            return df.format(dateNews);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Picks a deep link by the installed app's version code, and falls back to a web page in the
     * browser when that package is not installed.
     */
    public static void openWebsite(Context context) {
        try {
            int versionCode = context.getPackageManager().getPackageInfo("com.facebook.katana",
                                                                         0).versionCode;
            // At or above this version code the facewebmodal link is used; below it, the page link
            // is used.
            if (versionCode >= 3002850) { // newer versions of fb app
                Uri uri = Uri.parse("fb://facewebmodal/f?href=com.example.newsapp");
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } else { // older versions of fb app
                context.startActivity(new Intent(
                        Intent.ACTION_VIEW, Uri.parse("fb://page/com.example.newsapp")));
            }
        } catch (PackageManager.NameNotFoundException e) { //open url in browser

            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                                                 Uri.parse("https://www.facebook.com/examplenewspage")));
            } catch (ActivityNotFoundException exception) {
                AppLogger.logVerbose(TAG, e.getMessage());
            }

        } catch (ActivityNotFoundException exception) {
            AppLogger.logVerbose(TAG, exception.getMessage());
        }
    }


    /**
     * Builds a mailto: URI by appending the argument directly and adds empty subject and body
     * extras. If no app handles it, startActivity throws and nothing catches it.
     */
    public static void sendEmail(Context context, String subject) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                                        Uri.parse("mailto:" + subject));
        emailIntent.putExtra("subject", "");
        emailIntent.putExtra("body", "");
        context.startActivity(emailIntent);
    }

    /**
     * Hands the three home-response sections to the database in one call. A null body skips the
     * update, but the response itself must be non-null.
     */
    public static void updateBreakingNews(DatabaseManager databaseManager, Response<ResponseHome> response) {
        if (response.body() != null) {
            databaseManager.updateBreakingNews(response.body().getSpecialEdition(),
                                               response.body().getBreakingNews(),
                                               response.body().getFocusNews());


        }
    }


    /**
     * True only when a running process with exactly this name has foreground importance. A null
     * process list gives false.
     */
    public static boolean isAppInForeground(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> info = activityManager.getRunningAppProcesses();
        if (info == null) return false;
        for (ActivityManager.RunningAppProcessInfo pInfo : info) {
            if (pInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                && pInfo.processName.equals(packageName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reads the connected state of the active network. A null context or no active network gives
     * false.
     */
    public static boolean isNetworkAvailable(@Nullable Context context) {
        boolean exists = false;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            exists = activeNetwork != null && activeNetwork.isConnected();
        }
        return exists;
    }

    /**
     * Parses an RFC 822 style date in English, then joins the French day name with the day number,
     * the French month name, the localized "at" string and HH:mm. A parse failure returns empty.
     */
    public static String formatArticleDate(String inputDate, Context context) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z",
                                                            java.util.Locale.ENGLISH);
        SimpleDateFormat outputDayFormat = new SimpleDateFormat("EEEE dd", java.util.Locale.FRANCE);
        SimpleDateFormat outputMonthFormat = new SimpleDateFormat("MMMM", java.util.Locale.FRANCE);
        SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");
        try {
            Date date = inputFormat.parse(inputDate);
            String day = outputDayFormat.format(date);
            // French day and month names format in lowercase, so the first letter of each is
            // upper-cased.
            day = day.substring(0, 1).toUpperCase() + day.substring(1);
            String month = outputMonthFormat.format(date);
            month = month.substring(0, 1).toUpperCase() + month.substring(1);
            String time = hourMinuteFormat.format(date);

            return day + ' ' + month + ' ' + context.getString(R.string.at) + ' ' + time;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    // Same as pxToDp, but without the null check on the context
    public static float pxToDpUnchecked(float valueInPx, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float dpi = metrics.densityDpi;
        return valueInPx / (dpi / 160);
    }

    /**
     * Stores the video details only; the Video rows are written by the caller, not as Article rows.
     */
    public static void handleResponse(DatabaseManager databaseManager, Response<ResponseFullVideos> response, boolean overwrite) {
        // Each detail is written with its own updateArticleDetail call; a null response or body
        // writes nothing.
        if (response != null && response.body() != null) {
            for (ArticleDetail articleDetail : response.body().getArticlesDetails()) {
                databaseManager.updateArticleDetail(articleDetail);
            }
        }
    }

    public static void updateFullArticles(DatabaseManager databaseManager, Response<ResponseFullArticles> response, boolean overwrite) {
        // Passes the whole detail list and the overwrite flag to the database in one call.
        if (response != null && response.body() != null) {
            databaseManager.updateFullArticles(response.body().getArticlesDetails(),
                                               overwrite);

        }
    }

    /**
     * The body is empty, so trackScreen, trackPage and openPath, which only call this method, have
     * no effect.
     */
    public static void ignoreError(Activity activity, String errorMessage) {
    }

    public static void trackScreen(Activity activity, String screen) { ignoreError(activity, screen); }

    public static void trackPage(Activity activity, String page) { ignoreError(activity, page); }

    public static void openPath(Activity activity, String path) { ignoreError(activity, path); }

    /**
     * Alias for updateFullArticles with identical arguments.
     */
    public static void cacheResponse(DatabaseManager databaseManager, Response<ResponseFullArticles> response, boolean overwrite) {
        updateFullArticles(databaseManager, response, overwrite);
    }

    public static boolean isConnected(Context context) { return isNetworkAvailable(context); }

    public static float dpFromPixels(int valueInPx, Context context) { return pxToDp(valueInPx, context); }

    /**
     * All four getAd* accessors return the same value from getAdUnitId.
     */
    public static String getAdPath(Context context) { return getAdUnitId(context); }

    public static String getAdPublisherId(Context context) { return getAdUnitId(context); }

    public static String getAdSection(Context context) { return getAdUnitId(context); }

    public static String getAdSiteName(Context context) { return getAdUnitId(context); }

    public static void showAlert(Activity activity, String title, String message) {
        // A null positive-button listener means OK just dismisses the dialog.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, null).show();
    }

    /**
     * Maps text sizes in steps of 3 to seek positions: 16 to 1, 19 to 2, 22 to 3, 25 to 4. Any
     * other size, including the SessionManager default of 13, maps to 0.
     */
    public static int toSeekProgress(int size) {
        switch (size) {
            case 16: {
                return 1;
            }
            case 19: {
                return 2;
            }
            case 22: {
                return 3;
            }
            case 25: {
                return 4;
            }
        }
        return 0;
    }

    /**
     * Chooses between two ad unit id strings using the is_uat boolean resource.
     */
    public static String getAdUnitId(Context context) {
        return context.getResources().getBoolean(R.bool.is_uat) ? "YOUR_UAT_AD_UNIT_ID" : "YOUR_AD_UNIT_ID";
    }

    /**
     * Densities 1, 1.5, 2 and 3 get fixed widths. Any other density scales 1500 linearly, so 2.5
     * gives (int)(2.5 * 1500) = 3750 and 0.75 gives 1125.
     */
    public static int getImageWidthForDensity(float density) {
        if (density == 1.5) {
            return 1871;
        } else if (density == 2.0f) {
            return 2665;
        } else if (density == 3.0f) {
            return 3923;
        } else if (density == 1f) {
            return 1500;
        }
        return (int) (density * 1500.0f);
    }

    /**
     * Masks the size bits out of screenLayout, so both large and xlarge screens count as tablets.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
