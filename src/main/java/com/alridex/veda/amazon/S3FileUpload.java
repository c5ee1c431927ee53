/*
 * Sends the file names as one JSON array in the "file_names" form field, with "app_id", and reads
 * the "message" array of signed entries from the reply. The upload then chains: the PUT for file i
 * is queued only from the success callback of file i-1, so at most one upload runs at a time.
 * Files and signed entries are paired by index, so the server's list must follow the order of
 * fileNames, and fileNames must follow files. The first error ends the chain.
 */
package com.alridex.veda.amazon;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.alridex.veda.Constants.AppConstants;
import com.alridex.veda.Utilities.Utilities;
import com.alridex.veda.helper.AppController;
import com.alridex.veda.json.SchoolFormRequest;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads files to the school's file store: the school server signs one upload URL per file name, then each file is
 * PUT to its URL, one after the other. The listener gets the signed entries, whose public URLs name the files.
 */
public class S3FileUpload {
    public interface AssignmentFilesUploadedListener {
        void onUploadComplete(List<S3SignedUrlModel> uploadedFiles);

        /** position files of all are up. */
        void onFileUploaded(int position);

        /**
         * Called on the first failed PUT; the files after it are not sent.
         */
        void onUploadError();

        /** No URL could be signed, so nothing was uploaded. */
        void onUploadFailedInitially();
    }

    public void uploadAssignmentVolley(List<String> fileNames, List<File> files, AssignmentFilesUploadedListener listener) {
        JsonArray names = new JsonArray();
        for (String name : fileNames) names.add(name);
        Map<String, String> params = new HashMap<>();
        params.put("app_id", AppConstants.appId);
        params.put("file_names", names.toString());
        AppController.getInstance().addToRequestQueue(new SchoolFormRequest("signed_url", params,
                response -> {
                    List<S3SignedUrlModel> signedUrls;
                    try {
                        JsonObject jsonObject = JsonParser.parseString(response).getAsJsonObject();
                        // Only the string "true" counts as success. A missing "status" throws
                        // inside the try and also ends in onUploadFailedInitially.
                        if (!jsonObject.get("status").getAsString().equals("true")) {
                            listener.onUploadFailedInitially();
                            return;
                        }
                        signedUrls = new Gson().fromJson(jsonObject.get("message"), new TypeToken<List<S3SignedUrlModel>>() {
                        }.getType());
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        listener.onUploadFailedInitially();
                        return;
                    }
                    // The chain starts at index 0 on the response thread. With no files, upload(0,
                    // ...) finishes at once and reports completion.
                    upload(0, files, signedUrls, listener);
                },
                error -> listener.onUploadFailedInitially()));
    }

    private void upload(int position, List<File> files, List<S3SignedUrlModel> signedUrls, AssignmentFilesUploadedListener listener) {
        // Reaching files.size() means every PUT succeeded. For three files the success callbacks
        // report 1, 2 and 3, and upload(3) then delivers the signed list.
        if (position == files.size()) {
            listener.onUploadComplete(signedUrls);
            return;
        }
        File file = files.get(position);
        StringRequest put = new StringRequest(Request.Method.PUT, signedUrls.get(position).getSigned_url(),
                response -> {
                    // Reports how many files are done, counting this one, before the next PUT is
                    // queued.
                    listener.onFileUploaded(position + 1);
                    upload(position + 1, files, signedUrls, listener);
                },
                error -> listener.onUploadError()) {
            @Override
            public byte[] getBody() {
                // The whole file is read into memory as the request body, and only when the
                // request builds its body, not when it is queued.
                byte[] bytes = new byte[(int) file.length()];
                try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                    in.readFully(bytes);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                return bytes;
            }

            @Override
            public String getBodyContentType() {
                // The MIME type comes from the file's extension as returned by checkFileType. For
                // example, ".jpg" becomes "image/jpeg".
                return contentType(Utilities.checkFileType(Uri.fromFile(file)));
            }
        };
        AppController.getInstance().addToRequestQueue(put);
    }

    private static String contentType(String fileType) {
        switch (fileType) {
            case ".pdf":
                return "application/pdf";
            case ".png":
                return "image/png";
            case ".jpg":
                return "image/jpeg";
            // Any other extension, or one written in another case such as ".PDF", is sent as a
            // generic binary stream.
            default:
                return "application/octet-stream";
        }
    }
}
