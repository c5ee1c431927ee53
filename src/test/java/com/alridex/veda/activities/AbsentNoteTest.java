/*
 * Drives the absent-note screen under Robolectric against the stub school server. It covers the
 * signed-in student's list of notes, the empty placeholder, the login toast, and the compose
 * dialog's validation, upload and attachment viewing. Each test gets a fresh server from setUp,
 * signs in through open, and then polls the main looper with TestSupport.idleMainUntil, because
 * loading and sending finish asynchronously. compose opens the dialog from the toolbar menu and
 * attach feeds a file back as the chooser's result; send is clicked last. Assertions then read
 * both the screen and the server's leave_notes data, keyed by the user's id.
 */
package com.alridex.veda.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.TestSupport;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Base64;

import javax.imageio.ImageIO;

import stubs.server.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class AbsentNoteTest {
    /**
     * The stub server whose data the tests seed and inspect; it is replaced before every test.
     */
    private SchoolServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Signs in only when a name is given, so null builds the screen logged out; setup() runs the
     * activity through create, start and resume before returning it.
     */
    private AbsentNote open(String userName) throws Exception {
        if (userName != null) TestSupport.signIn(context, userName);
        return Robolectric.buildActivity(AbsentNote.class).setup().get();
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.absent_note_list);
    }

    /**
     * The tests use the no-data layout's visibility to tell the empty state apart from the list.
     */
    private static boolean placeholderShown(Activity activity) {
        return activity.findViewById(R.id.parentNoDataRL).getVisibility() == View.VISIBLE;
    }

    /** Opens the compose dialog through the toolbar's menu and fills it (null leaves a field as it is). */
    private static Dialog compose(AbsentNote activity, String cause, String detail, int from, int to) {
        // Going through the menu item exercises the same path a user takes; the new dialog is then
        // picked up as the latest one shown.
        shadowOf(activity).clickMenuItem(R.id.newAppreciation);
        // The date spinners take positions: the tests pass 0 for no date chosen, while 1 and 2 end
        // up as today and tomorrow on the stored note.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.cause)).setText(cause);
        ((EditText) dialog.findViewById(R.id.details)).setText(detail);
        ((Spinner) dialog.findViewById(R.id.from_date)).setSelection(from);
        ((Spinner) dialog.findViewById(R.id.to_date)).setSelection(to);
        return dialog;
    }

    /** Attaches the file through the strip's add tile and the chooser it starts (request 126). */
    private static void attach(AbsentNote activity, Dialog dialog, File file) throws InterruptedException {
        RecyclerView strip = dialog.findViewById(R.id.recycler_view_new_style);
        // The strip starts with only its add tile, and waiting for exactly one child makes sure
        // that tile is laid out before it is clicked.
        TestSupport.idleMainUntil(() -> strip.getChildCount() == 1, 5000);
        strip.getChildAt(0).performClick();
        // The click must start a chooser for result, which the ACTION_GET_CONTENT check confirms;
        // the result is returned against that same intent so the request code matches.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * Reads the text of whichever dialog was shown last, which is how the screen's alert messages
     * are checked.
     */
    private static String latestMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void theStudentsNotesShowAsRows() throws Exception {
        AbsentNote activity = open("aarav");
        // This user has two notes on the server, so the wait lasts until the adapter is attached
        // and holds both rows, up to 10 s.
        TestSupport.idleMainUntil(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getItemCount() == 2, 10000);
        assertEquals(View.VISIBLE, list(activity).getVisibility());
        assertFalse(placeholderShown(activity));
    }

    @Test
    public void withoutNotesThePlaceholderShows() throws Exception {
        // This user has no notes in the seeded data, so the screen ends on the placeholder with
        // its title and message strings.
        AbsentNote activity = open("sita");
        TestSupport.idleMainUntil(() -> placeholderShown(activity), 10000);
        assertEquals(activity.getString(R.string.no_leave_note_ph_title),
                ((TextView) activity.findViewById(R.id.no_data_header)).getText().toString());
        assertEquals(activity.getString(R.string.no_leave_note_ph_message),
                ((TextView) activity.findViewById(R.id.no_data_footer)).getText().toString());
    }

    @Test
    public void loggedOutGetsTheLoginToast() throws Exception {
        // Without a signed-in user the activity only toasts the login prompt, so no network wait
        // is needed.
        open(null);
        assertEquals(context.getString(R.string.loginFirst), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNoteLackingItsCauseOrItsDatesIsNotSent() throws Exception {
        AbsentNote activity = open("aarav");
        String writeAll = activity.getString(R.string.writeAllDetails);

        // An empty cause with valid dates must make send raise the write-all-details message
        // instead of submitting.
        Dialog noCause = compose(activity, "", "Sick", 1, 1);
        noCause.findViewById(R.id.send).performClick();
        assertEquals(writeAll, latestMessage());

        // Cause and detail are given but both dates are at position 0, so the same message must
        // appear; assertNotSame proves the latest dialog is a new alert and not the compose
        // dialog.
        Dialog noDates = compose(activity, "Fever", "Sick", 0, 0);
        noDates.findViewById(R.id.send).performClick();
        assertNotSame(noDates, ShadowDialog.getLatestDialog());
        assertEquals(writeAll, latestMessage());
        // The user's server list still holds its two seeded notes, so neither attempt was posted.
        assertEquals(2, server.data().getAsJsonObject("leave_notes").getAsJsonArray("101").size());
    }

    @Test
    public void aNoteWithAPdfReachesTheServerAndShowsAsTheFirstNote() throws Exception {
        // Starting from the empty placeholder means the count of 1 afterwards can only come from
        // the sent note.
        AbsentNote activity = open("sita");
        TestSupport.idleMainUntil(() -> placeholderShown(activity), 10000);
        Dialog dialog = compose(activity, "Fever", "She stays home", 1, 2);

        File pdf = new File(context.getCacheDir(), "note.pdf");
        // A minimal PDF is written to the cache dir, so the upload path gets real bytes that can
        // be compared later.
        byte[] bytes = "%PDF-1.4\n1 0 obj<<>>endobj\ntrailer<<>>\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
        Files.write(pdf.toPath(), bytes);
        attach(activity, dialog, pdf);

        dialog.findViewById(R.id.send).performClick();
        // The list becomes visible only after the send round trip ends, which is allowed up to 15
        // s.
        TestSupport.idleMainUntil(() -> list(activity).getVisibility() == View.VISIBLE, 15000);

        JsonArray notes = server.data().getAsJsonObject("leave_notes").getAsJsonArray("102");
        assertEquals(1, notes.size());
        JsonObject note = notes.get(0).getAsJsonObject();
        assertEquals("Fever", note.get("cause").getAsString());
        // Position 1 maps to today and position 2 to today plus one, which gives the two-day span
        // in the confirmation message.
        assertEquals(LocalDate.now().toString(), note.get("absent_from").getAsString());
        assertEquals(LocalDate.now().plusDays(1).toString(), note.get("absent_to").getAsString());
        String url = note.getAsJsonArray("images").get(0).getAsJsonObject().get("file").getAsString();
        // The stored file lives on the stub's file host, and reading it back must return exactly
        // the bytes written, so the PDF was sent unaltered.
        assertTrue(url, url.startsWith("https://files.school-app.example/"));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        assertTrue(latestMessage(), latestMessage().startsWith("Your leave note for 2 days"));
        assertEquals(1, list(activity).getAdapter().getItemCount());
        assertFalse(placeholderShown(activity));
        // The screen also caches the list in preferences under attendanceNote plus the user name;
        // one entry there matches the one row.
        String cached = PreferenceManager.getDefaultSharedPreferences(context).getString("attendanceNotesita", "");
        assertEquals(1, JsonParser.parseString(cached).getAsJsonArray().size());
    }

    @Test
    public void anAttachmentThatCannotBeReadEndsTheWaitAndSendsNothing() throws Exception {
        AbsentNote activity = open("sita");
        TestSupport.idleMainUntil(() -> placeholderShown(activity), 10000);
        Dialog dialog = compose(activity, "Fever", "She stays home", 1, 1);
        // The file exists when it is picked but is deleted before send, so reading it at send time
        // fails.
        File pdf = new File(context.getCacheDir(), "gone.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4\n".getBytes(StandardCharsets.US_ASCII));
        attach(activity, dialog, pdf);
        assertTrue(pdf.delete());

        dialog.findViewById(R.id.send).performClick();
        // The progress dialog opened by send is now the latest dialog, and the test waits for it
        // to close.
        Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.idleMainUntil(() -> !progress.isShowing(), 10000);
        // After the failure the compose dialog is still open, and the server holds no note for
        // this user.
        assertTrue(dialog.isShowing());
        assertEquals(0, server.data().getAsJsonObject("leave_notes").getAsJsonArray("102").size());
    }

    /** Android's own decoder, as the app's host runs it: it reads the file's descriptor in java.io. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aJpgPhotoReachesTheStoreAsAJpegOfAtMost1280PxASide() throws Exception {
        AbsentNote activity = open("sita");
        TestSupport.idleMainUntil(() -> placeholderShown(activity), 10000);
        Dialog dialog = compose(activity, "Fever", "She stays home", 1, 1);
        File jpg = new File(context.getCacheDir(), "photo.jpg");
        // For a 2000x1000 image the longer side is scaled to 1280 with the ratio kept, so the
        // height becomes 1000*1280/2000 = 640.
        ImageIO.write(new BufferedImage(2000, 1000, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        attach(activity, dialog, jpg);

        dialog.findViewById(R.id.send).performClick();
        TestSupport.idleMainUntil(() -> list(activity).getVisibility() == View.VISIBLE, 15000);

        JsonObject note = server.data().getAsJsonObject("leave_notes").getAsJsonArray("102").get(0).getAsJsonObject();
        URLConnection stored = new URL(note.getAsJsonArray("images").get(0).getAsJsonObject().get("file").getAsString()).openConnection();
        // The stored content type shows that the upload was re-encoded as JPEG.
        assertEquals("image/jpeg", stored.getContentType());
        try (InputStream in = stored.getInputStream()) {
            BufferedImage image = ImageIO.read(in);
            assertEquals(1280, image.getWidth());
            assertEquals(640, image.getHeight());
        }
        assertEquals(1, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void aTappedImageAttachmentShowsItsPicture() throws Exception {
        // The test signs in before seeding because signing in lays the server's data anew. The
        // activity is then built directly instead of through open, which would sign in again and
        // wipe the seeded note.
        TestSupport.signIn(context, "sita");
        JsonObject photo = new JsonObject();
        photo.addProperty("content_type", "image/png");
        photo.addProperty("base64", Base64.getEncoder().encodeToString(Files.readAllBytes(new File("stubs/data/photos/photo-102.png").toPath())));
        JsonObject uploads = new JsonObject();
        // The upload is keyed by the path of the file URL below and carries a content type and a
        // base64 body, so the stub can serve it when the picture is fetched.
        uploads.add("/photo.png", photo);
        server.data().add("uploads", uploads);
        JsonObject note = JsonParser.parseString("{\"id\":\"9\",\"cause\":\"Cold\",\"detail\":\"Rest\",\"added_date\":\"2026-01-05\","
                + "\"absent_from\":\"2026-01-06\",\"absent_to\":\"2026-01-06\","
                + "\"images\":[{\"caption\":\"\",\"file\":\"https://files.school-app.example/photo.png\"}]}").getAsJsonObject();
        JsonArray notes = new JsonArray();
        notes.add(note);
        // Replaces this user's notes with the single note that carries an image attachment.
        server.data().getAsJsonObject("leave_notes").add("102", notes);
        AbsentNote activity = Robolectric.buildActivity(AbsentNote.class).setup().get();
        // The test waits for one laid-out child, not only for the adapter count, because it clicks
        // into that row's view.
        TestSupport.idleMainUntil(() -> list(activity).getChildCount() == 1, 10000);

        ((ViewGroup) list(activity).getChildAt(0).findViewById(R.id.note_attachments)).getChildAt(0).performClick();
        // The tap opens a dialog whose custom frame holds the picture view as its first child.
        ImageView picture = (ImageView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0);
        // A non-null drawable and a positive height mean the image was loaded and laid out; its
        // intrinsic width is then checked against 96.
        TestSupport.idleMainUntil(() -> picture.getDrawable() != null && picture.getHeight() > 0, 10000);
        assertEquals(96, picture.getDrawable().getIntrinsicWidth());
    }
}
