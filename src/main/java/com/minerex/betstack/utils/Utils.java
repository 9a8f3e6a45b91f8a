/*
 * Holds device and screen helpers, lenient parsers, an exception-log writer and view-drawing
 * helpers used by the share code. The parsers return null or a default instead of throwing. Screen
 * width in dp picks the RecyclerView layout manager, and dp-to-pixel conversion sizes off-screen
 * views before getBitmapFromView draws them.
 */
package com.minerex.betstack.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;
import java.util.Locale;

public class Utils {

    //region Device
    public static double getDisplaySizeInInches(final Activity activity) {
        if (activity == null)
            return 0;
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        int widthPixels = outMetrics.widthPixels;
        int heightPixels = outMetrics.heightPixels;

        try {
            Point realSize = new Point();
            // getRealSize is called through reflection; any failure keeps the metrics size from
            // above as a fallback.
            Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
            widthPixels = realSize.x;
            heightPixels = realSize.y;
        } catch (Exception ignored) {}

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // xdpi is a float, so this is floating-point division, not integer division.
        double x = widthPixels / dm.xdpi;
        double y = heightPixels / dm.ydpi;
        return Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
    }

    /**
     * A diagonal under 7 inches locks the activity to portrait and returns true; larger screens
     * are left unchanged and return false.
     */
    public static boolean forbidRotationIfNeeded(final Activity activity) {
        double minInchesForRotation = 7d;
        boolean result = false;
        if (Utils.getDisplaySizeInInches(activity) < minInchesForRotation) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            result = true;
        }
        return result;
    }

    public static float convertDpToPixel(float dp, Context context){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // DENSITY_DEFAULT is 160, so at a densityDpi of 480 the factor is 3 and 340 dp becomes
        // 1020 px. This uses the density bucket, not the measured xdpi.
        return dp * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public static float  convertPixelsToDp(float px, Context context){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // This is the inverse of convertDpToPixel: 1020 px at 480 dpi gives 340 dp.
        return px / ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Parses the value's toString, so a Double 12.0 becomes "12.0", fails, and returns null. Null
     * input and unparsable text both return null.
     */
    public static Integer parseIntegerSafely(final Object value){
        if (value == null)
            return null;
        Integer result = null;
        try {
            result = Integer.parseInt(value.toString());
        } catch (Exception e) { e.printStackTrace(); }
        return result;
    }

    /**
     * parseBoolean does not throw: any text other than "true" in any case gives false. Only null
     * input gives null.
     */
    public static Boolean parseBooleanSafely(final Object value){
        if (value == null)
            return null;
        Boolean result = null;
        try {
            result = Boolean.parseBoolean(value.toString());
        } catch (Exception e) { e.printStackTrace(); }
        return result;
    }

    /**
     * Same rule as parseBooleanSafely, but null input gives false.
     */
    public static boolean parseBooleanOrDefault(final Object value){
        if (value == null)
            return false;
        boolean result = false;
        try {
            result = Boolean.parseBoolean(value.toString());
        } catch (Exception e) { e.printStackTrace(); }
        return result;
    }

    /**
     * The text "null", empty text or text that fails to parse all give null.
     */
    public static Double parseDoubleSafely(final String value){
        if (StringUtils.isNullOrEmpty(value))
            return null;
        double result;
        try {
            result = Double.parseDouble(value);
        } catch (Exception e) {
            return null;
        }
        return result;
    }

    /**
     * Missing or unparsable text gives 0, so a caller cannot tell it apart from a real zero.
     */
    public static double parseDoubleOrDefault(final String value){
        if (StringUtils.isNullOrEmpty(value))
            return 0d;
        double result;
        try {
            result = Double.parseDouble(value);
        } catch (Exception e) {
            result = 0d;
        }
        return result;
    }

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public static void writeExceptionLog(Throwable exception) {
        writeExceptionLog(exception, true);
    }

    /**
     * Appends the date, the message and one line per stack frame, each ended with CRLF, to a file
     * under the public Downloads folder. Write errors are only printed. When exit is true the
     * process ends with status 1 even if nothing was written.
     */
    public static void writeExceptionLog(Throwable exception, boolean exit) {
        exception.printStackTrace();
        if (isExternalStorageWritable()) {
            File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ExceptionLog");
            directory.mkdirs();
            try {
                // File(parent, child) joins the parts, so the leading slash still places the file
                // inside the ExceptionLog directory.
                File logFile = new File(directory, "/ROTG_ExceptionLog.txt");
                // Append mode keeps earlier entries; each call adds to the end of the file.
                try (FileWriter fileWriter = new FileWriter(logFile, true)) {
                    fileWriter.append(String.valueOf(new Date()));
                    fileWriter.append("\r\n");
                    StackTraceElement[] stackTrace = exception.getStackTrace();
                    fileWriter.append(String.format(Locale.getDefault(), ">>>Message: %s\r\n", exception.getMessage()));
                    if (stackTrace != null && stackTrace.length > 0) {
                        for (StackTraceElement item: stackTrace) {
                            fileWriter.append(String.format(Locale.getDefault(), "> %s\r\n", item.toString()));
                        }
                    }
                    fileWriter.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (exit) {
            System.exit(1);
        }
    }

    /**
     * Pixel width divided by density, truncated to a whole number of dp.
     */
    private static int getScreenWidthDp(Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float screenWidthDp = metrics.widthPixels / metrics.density;
        return (int)screenWidthDp;
    }

    public static void updateResponsiveRecyclerView(Context context, RecyclerView recyclerView) {
        updateResponsiveRecyclerView(context, recyclerView, true);
    }

    /**
     * A width of 1200 dp or more gets a 3-column grid, 800 dp or more gets 2 columns, and anything
     * narrower gets a list. At 900 dp the result is a 2-column grid. The flag overrides vertical
     * scrolling in every case, so false lets the list sit inside another scroller.
     */
    public static void updateResponsiveRecyclerView(Context context, RecyclerView recyclerView, final boolean canScrollVertically) {

        if (getScreenWidthDp(context) >= 1200) {
            GridLayoutManager grid = new GridLayoutManager(context, 3){
                @Override
                public boolean canScrollVertically() {
                    return canScrollVertically;
                }
            };
            recyclerView.setLayoutManager(grid);

        } else if (getScreenWidthDp(context) >= 800) {
            GridLayoutManager grid = new GridLayoutManager(context, 2){
                @Override
                public boolean canScrollVertically() {
                    return canScrollVertically;
                }
            };
            recyclerView.setLayoutManager(grid);

        } else {
            LinearLayoutManager linear = new LinearLayoutManager(context){
                @Override
                public boolean canScrollVertically() {
                    return canScrollVertically;
                }
            };
            recyclerView.setLayoutManager(linear);
        }
    }
    //endregion

    //region Views
    public static Bitmap getBitmapFromView(View view) {
        // The bitmap takes the view's current width and height, so the view must already be laid
        // out. createBitmap throws on a zero width or height.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        // With no background drawable the canvas is filled with white, so the image is not
        // transparent.
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return returnedBitmap;
    }

    public static Drawable applyColorFilterIcon(Context baseContext, int drawableId, int colorId) {
        int resultColor = baseContext.getResources().getColor(colorId);
        Drawable drawable = baseContext.getDrawable(drawableId);
        // mutate gives this drawable its own state, so the color filter does not tint other
        // drawables loaded from the same resource.
        drawable = drawable.mutate();
        // SRC_IN keeps the icon's alpha shape and paints it solidly in the given color.
        drawable.setColorFilter(resultColor, PorterDuff.Mode.SRC_IN);
        return drawable;
    }
    //endregion
}
