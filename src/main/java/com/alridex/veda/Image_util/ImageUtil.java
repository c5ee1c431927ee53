/*
 * Rewrites image files as JPEG at quality 80 through write. compressImage also shrinks the larger
 * side to at most MAX_SIDE and writes a temp file beside the source, while convertToJpg keeps the
 * size and writes next to a given path. Both leave the source file as it is, and both return it
 * unchanged when BitmapFactory cannot decode it.
 */
package com.alridex.veda.Image_util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtil {
    private static final int MAX_SIDE = 1280;

    /** A JPEG copy of the image, at most MAX_SIDE pixels a side; the file itself if it is no image. */
    public static File compressImage(File file, String fileType) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) return file;
        // For 4000x3000 the scale is 1280/4000 = 0.32, giving 1280x960; for 800x600 it is min(1,
        // 1.6) = 1, so the image keeps its size.
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
        File out = File.createTempFile("compressed_", fileType, file.getParentFile());
        write(bitmap, out);
        return out;
    }

    /** The image written as JPEG beside the path, under its name with ".jpg". */
    public static File convertToJpg(File file, String path) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) return file;
        // The regex strips only the last extension of the last path segment: /x/photo.png becomes
        // /x/photo.jpg, and /x.y/photo becomes /x.y/photo.jpg.
        File out = new File(path.replaceFirst("\\.[^./]*$", "") + ".jpg");
        write(bitmap, out);
        return out;
    }

    private static void write(Bitmap bitmap, File out) throws IOException {
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        }
    }
}
