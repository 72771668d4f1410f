/*
 * Stateless static helpers for the screens, where many public names are thin aliases over one
 * implementation. The parse methods fall back to zero instead of throwing, the mask methods all
 * end in maskRange, md5Hex backs toFileName and encrypt, and readAll drains streams for both file
 * and HTTP reads. The only shared state is the set of compiled regex patterns, which the
 * validation methods reuse and never change. Toast and status bar helpers need a Context or
 * Activity from the UI side, while fetchUrlBytes blocks on the network.
 */
package com.app.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.qh.widget.ToastHelper;

import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens: toasts, number and date parsing, money formatting, dp
 * conversion, screen and status bar, small files, bitmaps, input checks and hashing.
 */
public class CommonUtils {

    // 手机号：1开头的11位数字
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    // 字母和数字组合，不能是纯数字或纯字母
    private static final Pattern ALNUM_MIXED_PATTERN = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]+$");
    /**
     * Covers only the basic CJK Unified Ideographs block U+4E00 to U+9FA5; it is used with find,
     * so a single such character anywhere in the text is enough.
     */
    private static final Pattern CHINESE_PATTERN = Pattern.compile("[\u4e00-\u9fa5]");

    /* ---------------- 提示 ---------------- */

    public static void showShortToast(Context context, String text) {
        // ToastHelper builds a custom-styled toast here, while showToast and showMessage below use
        // the plain platform toast.
        ToastHelper.makeCustomToast(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String text) {
        ToastHelper.makeCustomToast(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /* ---------------- 数字 ---------------- */

    /**
     * Returns 0 for null, empty or non-numeric text.
     */
    public static int parseIntSafe(String value) {
        try {
            // A null value throws at trim, and text such as "12a" or "3000000000" (past
            // Integer.MAX_VALUE) throws NumberFormatException; the catch turns all of them into 0,
            // so 0 cannot tell bad input from a real zero.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int parseIntOrZero(String value) {
        return parseIntSafe(value);
    }

    public static int strToInt(String value) {
        return parseIntSafe(value);
    }

    /**
     * Returns 0 for null, empty or non-numeric text.
     */
    public static double parseDoubleSafe(String value) {
        try {
            // Same fallback as parseIntSafe; Double.parseDouble also accepts forms like "1e3"
            // (1000.0) and "NaN", which pass through as numbers.
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static double parseDoubleOrZero(String value) {
        return parseDoubleSafe(value);
    }

    public static double parseDouble(String value) {
        return parseDoubleSafe(value);
    }

    public static double toDouble(String value) {
        return parseDoubleSafe(value);
    }

    public static float parseFloatOrZero(String value) {
        try {
            // Float precision applies: "0.1" becomes the nearest float, about 0.100000001 when
            // widened to double; bad or null input gives 0f.
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return 0f;
        }
    }

    /**
     * 四舍五入保留两位小数，例如 12.345 得 12.35
     */
    public static double roundToTwoDecimals(double value) {
        // Going through Double.toString hands BigDecimal the shortest decimal text of the double,
        // so 2.675 rounds up to 2.68; new BigDecimal(2.675) would see 2.67499999... and give 2.67.
        return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static double roundStringToTwoDecimals(String value) {
        // Unparseable text becomes 0.0 first, so "abc" gives 0.0.
        return roundToTwoDecimals(parseDoubleSafe(value));
    }

    /**
     * At most two decimals, trailing zeros dropped: 8.5 gives "8.5", 8.0 gives "8".
     */
    public static String formatDoubleTrimZeros(double value) {
        // DecimalFormat rounds HALF_EVEN by default, so 0.125 gives "0.12" while
        // roundToTwoDecimals gives 0.13; the decimal separator follows the default locale.
        return new DecimalFormat("0.##").format(value);
    }

    /* ---------------- 尺寸、屏幕 ---------------- */

    public static int dpToPx(Context context, double dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 10 dp at
        // density 2.75 is 27.5, plus 0.5 is 28.0, giving 28.
        return (int) (dp * density + 0.5f);
    }

    public static int dip2px(Context context, double dp) {
        return dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * Status bar height in pixels, from the system dimen status_bar_height; 0 when there is none.
     */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the platform defines no such dimen, which the check below
        // turns into a height of 0.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            return context.getResources().getDimensionPixelSize(resId);
        }
        return 0;
    }

    /**
     * 设置状态栏颜色
     * @param color 状态栏背景色
     * @param isLight true为白色图标文字，false为深色图标文字
     * @param isFull true时内容延伸到状态栏下面
     */
    public static void setStatusBarColor(Activity activity, int color, boolean isLight, boolean isFull) {
        Window window = activity.getWindow();
        // Translucent status must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, or
        // setStatusBarColor has no visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);

        // Starting from SYSTEM_UI_FLAG_VISIBLE and passing the result to setSystemUiVisibility
        // replaces every system UI flag set earlier on the decor view, not only the ones added
        // below.
        int flags = View.SYSTEM_UI_FLAG_VISIBLE;
        if (isFull) {
            // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets content draw under the status bar while
            // keeping insets stable; the layout then needs its own top spacing, for example from
            // getStatusBarHeight.
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        // LIGHT_STATUS_BAR asks for dark icons, so it is added only when isLight is false; isLight
        // true leaves the default light icons.
        if (!isLight) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Slides the view from (fromX, fromY) to (toX, toY) in 200 ms and keeps it at the end.
     */
    public static void translateView(View view, float fromX, float toX, float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(200);
        // fillAfter keeps only the drawn position; the view's layout bounds and touch area stay
        // where they were.
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /* ---------------- 页面跳转 ---------------- */

    public static void startActivity(Activity activity, Class<?> cls, BasicNameValuePair... params) {
        activity.startActivity(buildIntent(activity, cls, params));
    }

    public static void startActivityWithExtras(Activity activity, Class<?> cls, BasicNameValuePair[] params) {
        activity.startActivity(buildIntent(activity, cls, params));
    }

    public static void startActivityForResultWithExtras(Activity activity, Class<?> cls, int requestCode, BasicNameValuePair[] params) {
        activity.startActivityForResult(buildIntent(activity, cls, params), requestCode);
    }

    // 每个参数作为字符串extra放入Intent
    private static Intent buildIntent(Context context, Class<?> cls, BasicNameValuePair[] params) {
        Intent intent = new Intent(context, cls);
        // Each pair becomes a String extra; with a null array the intent carries no extras, and a
        // repeated name keeps only the last value.
        if (params != null) {
            for (BasicNameValuePair param : params) {
                intent.putExtra(param.getName(), param.getValue());
            }
        }
        return intent;
    }

    /* ---------------- 系统信息 ---------------- */

    /**
     * Reads an application meta-data value from the manifest as text; "" when it is missing.
     */
    public static String readMetaData(Context context, String key) {
        try {
            // GET_META_DATA is required here, or ApplicationInfo.metaData is left null.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            if (metaData != null && metaData.get(key) != null) {
                // toString turns non-text values such as integer or boolean meta-data into text,
                // so 123 becomes "123".
                return metaData.get(key).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached both when the key is missing and when the package lookup fails.
        return "";
    }

    public static String getMetaData(Context context, String key) {
        return readMetaData(context, key);
    }

    public static String getWifiMacAddress(Context context) {
        // The Wi-Fi service is taken from the application context; a missing manager, connection
        // info or MAC address all give "".
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        String mac = (info != null) ? info.getMacAddress() : null;
        return (mac == null) ? "" : mac;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = (cm != null) ? cm.getActiveNetworkInfo() : null;
        // No connectivity service or no active network both count as not connected.
        return info != null && info.isConnected();
    }

    /**
     * @param className 服务的完整类名
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for every running service; the match below is an exact,
        // case-sensitive compare of the full class name.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /* ---------------- 文件 ---------------- */

    /**
     * Reads a file from the app's private files directory; "" when it does not exist.
     */
    public static String readInternalFileContent(Context context, String fileName) {
        // try-with-resources closes the stream even when reading fails; a missing file, read error
        // or decode error all end in "".
        try (InputStream in = context.openFileInput(fileName)) {
            return new String(readAll(in), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static String readFile(Context context, String fileName) {
        return readInternalFileContent(context, fileName);
    }

    /**
     * Appends text to a file in the app's private files directory.
     */
    public static void writeTextToInternalFile(Context context, String fileName, String text) {
        // MODE_APPEND adds to the end, so two calls with "a" leave "aa" in the file.
        writeInternalFile(context, fileName, text, Context.MODE_APPEND);
    }

    /**
     * Replaces the whole content of a file in the app's private files directory.
     */
    public static void saveTextToInternalFile(Context context, String fileName, String text) {
        // MODE_PRIVATE truncates first, so the file holds only the new text.
        writeInternalFile(context, fileName, text, Context.MODE_PRIVATE);
    }

    private static void writeInternalFile(Context context, String fileName, String text, int mode) {
        // The inner try closes the stream before this catch runs; errors are only printed and the
        // caller gets no signal that the write failed.
        try {
            try (OutputStream out = context.openFileOutput(fileName, mode)) {
                // Text is stored as UTF-8, matching the decoding in readInternalFileContent.
                out.write(text.getBytes("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param path 相对外部存储根目录的路径，如 /shopapp/xxx.json
     */
    public static String readExternalFile(String path) {
        // The path is appended to the storage root as plain text, so it must start with a
        // separator: "/shopapp/a.json" works, while "shopapp/a.json" joins onto the root's last
        // folder name.
        try (InputStream in = new FileInputStream(new File(Environment.getExternalStorageDirectory() + path))) {
            return new String(readAll(in), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean fileExists(String path) {
        // A relative path resolves against the process working directory, not the app's files
        // folder.
        return new File(path).exists();
    }

    /**
     * Copies a file from assets to destPath, creating its folder; false on any failure.
     */
    public static boolean copyAssetToFile(Context context, String assetPath, String destPath) {
        try {
            File dest = new File(destPath);
            File parent = dest.getParentFile();
            // Creates missing parent folders; an existing file at destPath is overwritten by the
            // FileOutputStream below.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try (InputStream in = context.getAssets().open(assetPath);
                 OutputStream out = new FileOutputStream(dest)) {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.flush();
            }
            // True only after the whole asset was copied and both streams closed without error.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The file path in MediaStore's DATA column of a picked image, from the query's first row; null
     * when the query gives no cursor, no row or no such column.
     */
    public static String queryImagePath(Context context, Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        String path = null;
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(proj[0]);
            // getColumnIndex gives -1 when the provider has no DATA column, leaving path null;
            // past the null check the cursor is closed on every path.
            if (columnIndex >= 0) path = cursor.getString(columnIndex);
        }
        cursor.close();
        return path;
    }

    /**
     * Closes c if it is not null; a failure to close is only logged.
     */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * GET of url; the body bytes, or null when the request fails or the status is not 200.
     */
    public static byte[] fetchUrlBytes(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 15-second connect and read limits; a timeout lands in the catch and yields null.
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(15 * 1000);
            conn.setRequestMethod("GET");
            // Any status other than 200, such as 204 or 404, returns null without reading the
            // body; the finally block still disconnects.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            byte[] data = readAll(in);
            in.close();
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Buffers the whole stream in memory until read returns -1; the caller owns the stream and
     * closes it.
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    /**
     * 由url或任意文本生成文件名（md5）
     */
    public static String toFileName(String key) {
        // The same key always maps to the same 32 hex characters, which contain no characters
        // illegal in file names.
        return md5Hex(key);
    }

    /* ---------------- 图片 ---------------- */

    /**
     * Sample size for decoding, as in the platform gallery: a power of two up to 8, then a
     * multiple of 8. -1 leaves minSideLength or maxNumOfPixels out.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;

        // lowerBound is the smallest factor that brings the pixel count under maxNumOfPixels:
        // 4000x3000 with a 1000000-pixel cap gives ceil(sqrt(12000000 / 1000000)) = ceil(3.46) =
        // 4.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        // upperBound is the largest factor that keeps both sides at least minSideLength; 128 when
        // no side limit is given.
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

        int initialSize;
        // When the two limits conflict, lowerBound wins so the pixel cap still holds.
        if (upperBound < lowerBound) {
            initialSize = lowerBound;
        } else if (maxNumOfPixels == -1 && minSideLength == -1) {
            initialSize = 1;
        } else if (minSideLength == -1) {
            initialSize = lowerBound;
        } else {
            initialSize = upperBound;
        }

        int roundedSize;
        // Up to 8 the size rounds up to a power of two (3 gives 4, 5 gives 8); above 8 it rounds
        // up to a multiple of 8, so 10 gives (10 + 7) / 8 * 8 = 16.
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * Decodes an image file to at most maxSize x maxSize pixels, turns it upright by its EXIF
     * orientation and recompresses it as JPEG at quality. null when the file cannot be decoded.
     */
    public static Bitmap loadBitmapWithExif(String path, int quality, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills only outWidth and outHeight without allocating pixels, which
        // calculateInSampleSize reads.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // No side minimum (-1) and a pixel cap of maxSize squared: 4000x3000 with maxSize 1000
        // gives 4 and a 1000x750 bitmap; maxSize must stay at or below 46340 for the product to
        // fit in an int.
        options.inSampleSize = calculateInSampleSize(options, -1, maxSize * maxSize);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }

        // 按照EXIF方向旋转
        int degree = 0;
        try {
            // Any EXIF read failure leaves degree at 0 and the bitmap as decoded; flipped
            // orientations also fall through to 0.
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degree = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap can return the source itself, so the source is recycled only when a new
            // bitmap was made.
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            bitmap = rotated;
        }

        // 按质量压缩
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // quality runs from 0 to 100; the JPEG round trip gives the result that compression loss
        // and drops any alpha.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        byte[] data = out.toByteArray();
        Bitmap result = BitmapFactory.decodeByteArray(data, 0, data.length);
        // If the JPEG bytes fail to decode, the rotated, uncompressed bitmap is returned instead
        // of null.
        if (result == null) {
            return bitmap;
        }
        bitmap.recycle();
        return result;
    }

    /**
     * PNG bytes of the bitmap; with needRecycle the bitmap is recycled afterwards.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality 100 has no effect; recycling comes after compress, and a
        // recycled bitmap must not be drawn or compressed again.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /**
     * The bitmap as JPEG, Base64 encoded on one line.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Transparent pixels are lost in JPEG; NO_WRAP also means no trailing newline.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /* ---------------- 日期 ---------------- */

    /**
     * null when text does not match format.
     */
    public static Date parseDateWithFormat(String text, String format) {
        // A new formatter each call because SimpleDateFormat is not thread-safe; the ParsePosition
        // overload returns null instead of throwing, and text after a matching prefix is ignored.
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.CHINA);
        return formatter.parse(text, new ParsePosition(0));
    }

    public static Date parseDate(String text, String format) {
        return parseDateWithFormat(text, format);
    }

    /**
     * 日期（yyyy-MM-dd）格式
     */
    public static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    }

    /**
     * Whether a yyyy-MM-dd date is today.
     */
    public static boolean isToday(String date) throws ParseException {
        SimpleDateFormat format = getDateFormat();
        // Throws ParseException for text that does not match; the compare is of formatted day
        // strings in the default time zone, so the time of day never matters.
        Date day = format.parse(date);
        return format.format(day).equals(format.format(new Date()));
    }

    /**
     * Whole days from now until a "yyyy/MM/dd HH:mm:ss" time; negative for a past time, so a date
     * eight days ago gives -8. 0 when the text cannot be parsed.
     */
    public static int daysUntilDate(String date) {
        Date target = parseDateWithFormat(date, "yyyy/MM/dd HH:mm:ss");
        if (target == null) {
            return 0;
        }
        long diff = target.getTime() - System.currentTimeMillis();
        // Integer division cuts toward zero: 36 hours ahead gives 1, 12 hours ahead gives 0 and 30
        // hours ago gives -1.
        return (int) (diff / (24L * 60 * 60 * 1000));
    }

    /**
     * A Unix time in seconds as "yyyy-MM-dd HH:mm".
     */
    public static String formatDate(long seconds) {
        // Seconds are multiplied by 1000 into the milliseconds Date expects; the text uses the
        // default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(seconds * 1000));
    }

    /**
     * A length in seconds as "HH:mm:ss", e.g. 3725 gives "01:02:05".
     */
    public static String formatDuration(long seconds) {
        // Hours are not wrapped at 24, so 90000 seconds gives "25:00:00".
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    /* ---------------- 字符串 ---------------- */

    /**
     * 全角转半角（全角空格转为半角空格），长度不变
     */
    public static String convertFullWidthToHalf(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                c[i] = (char) (c[i] - 0xFEE0);
            }
        }
        return new String(c);
    }

    public static boolean containsCjkCharacters(String text) {
        return CHINESE_PATTERN.matcher(text).find();
    }

    public static boolean containsChinese(String text) {
        return containsCjkCharacters(text);
    }

    /**
     * True when a char cannot appear in XML, which is how emoji (surrogate pairs) are caught.
     */
    public static boolean containsInvalidXmlChar(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Surrogate halves D800 to DFFF fall outside all three ranges, so any character beyond
            // U+FFFF gives true; so do control chars below 0x20 other than tab, LF and CR, and
            // U+FFFE and U+FFFF.
            boolean valid = c == 0x9 || c == 0xA || c == 0xD
                    || (c >= 0x20 && c <= 0xD7FF)
                    || (c >= 0xE000 && c <= 0xFFFD);
            if (!valid) {
                return true;
            }
        }
        return false;
    }

    public static String reverseString(String text) {
        // StringBuilder.reverse keeps surrogate pairs in their order, so emoji survive the
        // reversal.
        return new StringBuilder(text).reverse().toString();
    }

    /**
     * Replaces the chars from start (inclusive) to end (exclusive) with '*', e.g. (s, 3, 7) on
     * 13800000001 gives 138****0001. The range is cut to the text length.
     */
    public static String maskRange(String text, int start, int end) {
        StringBuilder sb = new StringBuilder(text);
        // A negative start makes setCharAt throw IndexOutOfBoundsException; the length of the text
        // never changes.
        for (int i = start; i < end && i < sb.length(); i++) {
            sb.setCharAt(i, '*');
        }
        return sb.toString();
    }

    public static String maskMiddle(String text, int start, int end) {
        return maskRange(text, start, end);
    }

    public static String maskPhoneNumber(String phone) {
        // Stars indexes 3 to 6 whatever the length, so a short text such as "12345" becomes
        // "123**".
        return maskRange(phone, 3, 7);
    }

    /**
     * Keeps keepStart leading and keepEnd trailing chars of the name before '@' and stars the
     * rest: (abcdefgh@x.com, 3, 2) gives abc***gh@x.com. A shorter name is left as it is.
     */
    public static String maskEmailAddress(String email, int keepStart, int keepEnd) {
        int at = email.indexOf('@');
        if (at < 0 || at <= keepStart + keepEnd) {
            return email;
        }
        // Only the name between keepStart and at - keepEnd is starred, so the domain is never
        // touched.
        return maskRange(email, keepStart, at - keepEnd);
    }

    public static String maskEmail(String email, int keepStart, int keepEnd) {
        return maskEmailAddress(email, keepStart, keepEnd);
    }

    /* ---------------- 校验 ---------------- */

    public static boolean isMobileNumber(String text) {
        // MOBILE_PATTERN also fixes the second digit to 3-9, so 12000000000 fails though it has 11
        // digits starting with 1; null gives false rather than an exception.
        return text != null && MOBILE_PATTERN.matcher(text).matches();
    }

    public static boolean isPhoneFormat(String text) {
        return isMobileNumber(text);
    }

    public static boolean isMobile(String text) {
        return isMobileNumber(text);
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL_PATTERN.matcher(text).matches();
    }

    /**
     * Letters and digits only, with at least one of each.
     */
    public static boolean isAlphanumericMixed(String text) {
        // The two negative lookaheads reject all-digit and all-letter text: "123456" and "abcdef"
        // fail while "abc123" passes; there is no length limit and "" fails.
        return text != null && ALNUM_MIXED_PATTERN.matcher(text).matches();
    }

    public static boolean isValidPassword(String text) {
        return isAlphanumericMixed(text);
    }

    /**
     * Exactly length digits.
     */
    public static boolean isDigitsOfLength(String text, int length) {
        // The regex is built from length on each call, and length 0 accepts only "".
        return text != null && text.matches("\\d{" + length + "}");
    }

    /* ---------------- 加密 ---------------- */

    /**
     * MD5 of the UTF-8 text as 32 lowercase hex digits.
     */
    public static String md5Hex(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte such as -1 into 255, so it prints as
                // "ff" instead of a sign-extended value.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Reached only if MD5 or UTF-8 were unavailable, giving "" instead of an exception.
            return "";
        }
    }

    public static String encrypt(String text) {
        return md5Hex(text);
    }

    /* ---------------- 线程 ---------------- */

    public static void sleep(long millis) {
        try {
            // An interrupt ends the sleep early and is only printed; the thread's interrupted
            // status stays cleared after the catch.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static void sleepMillis(long millis) {
        sleep(millis);
    }
}
