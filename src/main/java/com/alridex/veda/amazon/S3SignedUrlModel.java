/*
 * Filled by Gson from the server's "message" array by field name. The underscores match the
 * server's keys, so renaming a field breaks the mapping.
 */
package com.alridex.veda.amazon;

/** One file's place in the upload store, as the school server signs it (Gson names = the server's). */
public class S3SignedUrlModel {
    private String file_name;
    private String signed_url;
    private String public_url;

    /** Where the file is uploaded (PUT); it holds the signature. */
    public String getSigned_url() {
        return signed_url;
    }

    /** Where the uploaded file can be fetched; this is what goes with a note. */
    public String getPublic_url() {
        return public_url;
    }
}
