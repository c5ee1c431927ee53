/*
 * Helpers shared across screens: a network check and a date conversion bound to a Context, plus
 * static helpers for logging, date formatting, file-type detection, background colouring and
 * toasts. CustomToast takes its Context from AppController, so callers need none.
 */
package com.alridex.veda.Utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.helper.AppController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utilities {
    private final Context context;

    public Utilities(Context context) {
        this.context = context;
    }

    public boolean hasInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showDebug(String tag, String message) {
        // valueOf turns a null message into the text null instead of passing null to Log.
        Log.d(tag, String.valueOf(message));
    }

    /** "Mon, Jan 5, 2026", as the leave note's date spinners show it, to the server's "2026-01-05". */
    public String convertAbsentNoteDate(String date) {
        try {
            // Locale.ENGLISH makes day and month names parse the same whatever the device
            // language. Text in any other shape is returned unchanged.
            Date parsed = new SimpleDateFormat("EEE, MMM d, yyyy", Locale.ENGLISH).parse(date);
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }

    /** The file type of a Uri from its name: ".pdf", ".jpg", ... ("" when the name has none). */
    public static String checkFileType(Uri uri) {
        String name = uri == null ? null : uri.getLastPathSegment();
        if (name == null || name.lastIndexOf('.') < 0) return "";
        // Only the last dot counts: report.PDF gives .pdf and archive.tar.gz gives .gz. A content
        // Uri whose last segment has no dot, such as a numeric id, gives an empty result.
        String type = name.substring(name.lastIndexOf('.')).toLowerCase(Locale.ROOT);
        return type.equals(".jpeg") ? ".jpg" : type;
    }

    /** Fills the view's background shape with the colour, keeping the shape. */
    public static void setBackgroundDrawableColor(View view, String color) {
        Drawable background = view.getBackground();
        // parseColor throws IllegalArgumentException for text it cannot read.
        int parsed = android.graphics.Color.parseColor(color);
        // mutate gives this view its own drawable state, so other views that share the same
        // background resource keep their colour.
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background.mutate()).setColor(parsed);
        } else {
            view.setBackgroundColor(parsed);
        }
    }

    /** The tracking provider's "yyyy-MM-dd HH:mm:ss" as "Dec 16, 08:15 AM". */
    public static String convertGpsTime(String time) {
        // A null time makes parse throw NullPointerException, which is caught below, so the result
        // is then the text null.
        try {
            Date parsed = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(time);
            // The year and seconds are dropped and the hour becomes 12-hour with AM or PM, so
            // 17:05:09 shows as 05:05 PM.
            return new SimpleDateFormat("MMM d, hh:mm a", Locale.ENGLISH).format(parsed);
        } catch (ParseException | NullPointerException e) {
            return String.valueOf(time);
        }
    }

    public static boolean isActivityFinishing(Activity activity) {
        // A null activity counts as finishing, so callers can skip UI work with one check.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static class CustomToast {
        public static final int WARNING = 0;
        public static final int SUCCESS = 1;

        public static void show(String message, int type) {
            Context context = AppController.getInstance();
            // Only SUCCESS shows briefly; WARNING and any other value show long.
            Toast.makeText(context, message, type == SUCCESS ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
        }

        public static void noInternetConnectionToast() {
            show(AppController.getInstance().getString(R.string.noInternetConnection), WARNING);
        }

        public static void parsingErrorToast() {
            show("Could not read the server's reply", WARNING);
        }

        public static void networkErrorToast() {
            show("Could not reach the server", WARNING);
        }
    }
}
