/*
 * Copies the content behind a Uri into a new file in the app's cache directory, so code that needs
 * a real File can work with picked content.
 */
package com.alridex.veda.Utilities;

import android.net.Uri;

import com.alridex.veda.helper.AppController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {
    /** Copies what the Uri holds to a new cache file with that file type. */
    public static File createFile(String fileType, Uri uri) throws IOException {
        AppController context = AppController.getInstance();
        // createTempFile adds random digits to the prefix, so calls never overwrite each other's
        // files. Nothing here deletes the file.
        File file = File.createTempFile("upload_", fileType, context.getCacheDir());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return file;
    }
}
