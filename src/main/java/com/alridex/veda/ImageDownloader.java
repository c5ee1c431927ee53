/*
 * Downloads one URL on a background thread into a folder for its type under the app's private
 * files directory, and reports the saved file's Uri, or failure, back on the main thread. execute
 * gets the URL as its first argument. doInBackground fetches and writes the file, and
 * onPostExecute hands the result to the DownloadSuccessListener given to the constructor.
 * getDirectory is public, so the same folder can be found without a download.
 */
package com.alridex.veda;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Saves the file at a URL under the app's files for its type ("pdf", "notes"), off the main thread. */
public class ImageDownloader extends AsyncTask<String, Void, Uri> {
    private final Context context;
    private final String type;
    private final DownloadSuccessListener listener;

    public ImageDownloader(Context context, String type, DownloadSuccessListener listener) {
        // Keeps the application context, so a running task holds no reference to a calling
        // Activity.
        this.context = context.getApplicationContext();
        this.type = type;
        this.listener = listener;
    }

    /** Where the files of a type are saved. */
    public static File getDirectory(Context context, String type) {
        File dir = new File(context.getFilesDir(), type);
        // mkdirs returns false when the folder already exists; the result is ignored, so repeated
        // calls change nothing.
        dir.mkdirs();
        return dir;
    }

    @Override
    protected Uri doInBackground(String... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // Any status other than 200 gives null, which onPostExecute turns into onFailure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            String name = Uri.parse(urls[0]).getLastPathSegment();
            // The name is the URL's last path segment, so a/b/report.pdf saves as report.pdf, and
            // a URL with no path saves as download. An existing file of the same name is
            // overwritten.
            File file = new File(getDirectory(context, type), name == null || name.isEmpty() ? "download" : name);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            return Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Uri uri) {
        // Runs on the main thread, so the listener may touch views.
        if (uri != null) listener.onSuccess(uri);
        else listener.onFailure();
    }

    public interface DownloadSuccessListener {
        void onSuccess(Uri uri);

        void onFailure();
    }
}
