/*
 * Robolectric tests for the two PDF screens. Each ViewPDF is built from a path passed as the
 * "pdfPath" extra with "isDownload" set to true. An online path goes into its WebView through the
 * Google Docs viewer address. Its download button writes the bytes served by a local HttpServer
 * into the "pdf" directory. When offline it shows a no-internet text in place of the WebView. A
 * local broadcast with action "1000" opens an AlertDialog. pdf() writes small files byte-exactly,
 * so a saved copy can be compared in full and ViewPdf_Offline's page count is known in advance.
 */
package com.alridex.veda.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.robolectric.RuntimeEnvironment;

import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.ImageDownloader;
import com.alridex.veda.TestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import es.voghdev.pdfviewpager.library.PDFViewPager;

@RunWith(RobolectricTestRunner.class)
public class ViewPdfTest {
    /**
     * The Robolectric application, used to build intents and to find the files and download
     * directories.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** A small valid PDF of that many empty pages, with its cross-reference table. */
    private static byte[] pdf(int pages) {
        // Object 1 is the catalog and object 2 the page tree, so pages are numbered from 3; pages
        // = 2 gives "3 0 R 4 0 R ".
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) kids.append(3 + i).append(" 0 R ");
        // Index i holds object number i + 1, which is the number written before "0 obj" below.
        String[] objects = new String[2 + pages];
        objects[0] = "<< /Type /Catalog /Pages 2 0 R >>";
        objects[1] = "<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>";
        for (int i = 0; i < pages; i++) objects[2 + i] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] >>";
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        // The table has one more entry than there are objects because entry 0 is the fixed free
        // head; three pages give five objects and the header "0 6".
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            // The offset is taken before the object is appended, so it is where that object
            // starts; the 10-digit padding keeps each entry at exactly 20 characters, as the table
            // format requires.
            xref.append(String.format("%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        // Where "xref" begins, written after startxref so a reader can find the table.
        int start = out.length();
        out.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        // ISO_8859_1 maps each character to one byte, so the character counts used as offsets are
        // also the byte offsets.
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist when this
     * returns.
     */
    private ViewPDF start(String path) {
        Intent intent = new Intent(context, ViewPDF.class).putExtra("pdfPath", path).putExtra("isDownload", true);
        return Robolectric.buildActivity(ViewPDF.class, intent).setup().get();
    }

    @Test
    public void showsTheOnlinePdfAndSavesIt() throws Exception {
        byte[] file = pdf(1);
        // Port 0 lets the system pick a free port, which is read back from getAddress() for the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/notes.pdf", exchange -> {
            // The declared length is the exact byte count, so the body is sent with a fixed length
            // rather than chunked.
            exchange.sendResponseHeaders(200, file.length);
            exchange.getResponseBody().write(file);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/notes.pdf";
            ViewPDF activity = start(url);
            WebView webView = activity.findViewById(R.id.webView);
            // The file's own URL is appended as it is, unencoded, after the viewer prefix.
            assertEquals("https://docs.google.com/gview?embedded=true&url=" + url, shadowOf(webView).getLastLoadedUrl());
            View download = activity.findViewById(R.id.download);
            assertEquals(View.VISIBLE, download.getVisibility());

            download.performClick();
            // Waits through TestSupport.idleMainUntil until the latest toast reads "File Saved",
            // passing 5000 as its limit.
            TestSupport.idleMainUntil(() -> "File Saved".equals(ShadowToast.getTextOfLatestToast()), 5000);
            // The copy is expected under the URL's last segment, "notes.pdf", and must match the
            // served bytes exactly.
            assertArrayEquals(file, Files.readAllBytes(new File(ImageDownloader.getDirectory(context, "pdf"), "notes.pdf").toPath()));
        } finally {
            // Runs even when an assertion fails, so the server's port is freed; 0 means no delay.
            server.stop(0);
        }
    }

    @Test
    public void offlineShowsThePlaceholder() {
        TestSupport.goOffline(context);
        ViewPDF activity = start("http://127.0.0.1/notes.pdf");
        // When offline the layout has no WebView at all, not merely a hidden one.
        assertNull(activity.findViewById(R.id.webView));
        // The first child of the content frame is the screen's root, and that root's first child
        // is the text checked below.
        ViewGroup reader = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getString(R.string.noInternetConnection), ((TextView) reader.getChildAt(0)).getText().toString());
    }

    @Test
    public void notificationBroadcastShowsADialog() throws Exception {
        start("http://127.0.0.1/notes.pdf");
        // Action "1000" with "title" and "message" extras is what the screen's receiver turns into
        // the dialog checked below.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("1000")
                .putExtra("title", "Holiday").putExtra("message", "School is closed tomorrow"));
        TestSupport.idleMainUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog, 2000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Holiday", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("School is closed tomorrow", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void offlinePdfHasOnePagePerPageOfTheFile() throws Exception {
        File file = new File(context.getFilesDir(), "three.pdf");
        // Three pages, so the pager's adapter must report 3.
        Files.write(file.toPath(), pdf(3));
        ViewPdf_Offline activity = Robolectric.buildActivity(ViewPdf_Offline.class,
                new Intent(context, ViewPdf_Offline.class).putExtra("pdfPath", file.getPath())).setup().get();
        PDFViewPager pager = activity.findViewById(R.id.pdfViewPager);
        assertEquals(3, pager.getAdapter().getCount());
    }
}
