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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.TestSupport;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;

import stubs.server.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class AbsentNoteTest {
    private SchoolServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        context = RuntimeEnvironment.getApplication();
    }

    private AbsentNote open(String userName) throws Exception {
        if (userName != null) TestSupport.signIn(context, userName);
        return Robolectric.buildActivity(AbsentNote.class).setup().get();
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.absent_note_list);
    }

    private static boolean placeholderShown(Activity activity) {
        return activity.findViewById(R.id.parentNoDataRL).getVisibility() == View.VISIBLE;
    }

    /** Opens the compose dialog through the toolbar's menu and fills it (null leaves a field as it is). */
    private static Dialog compose(AbsentNote activity, String cause, String detail, int from, int to) {
        shadowOf(activity).clickMenuItem(R.id.newAppreciation);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.cause)).setText(cause);
        ((EditText) dialog.findViewById(R.id.details)).setText(detail);
        ((Spinner) dialog.findViewById(R.id.from_date)).setSelection(from);
        ((Spinner) dialog.findViewById(R.id.to_date)).setSelection(to);
        return dialog;
    }

    private static String latestMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void theStudentsNotesShowAsRows() throws Exception {
        AbsentNote activity = open("aarav");
        TestSupport.idleMainUntil(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getItemCount() == 2, 10000);
        assertEquals(View.VISIBLE, list(activity).getVisibility());
        assertFalse(placeholderShown(activity));
    }

    @Test
    public void withoutNotesThePlaceholderShows() throws Exception {
        AbsentNote activity = open("sita");
        TestSupport.idleMainUntil(() -> placeholderShown(activity), 10000);
        assertEquals(activity.getString(R.string.no_leave_note_ph_title),
                ((TextView) activity.findViewById(R.id.no_data_header)).getText().toString());
        assertEquals(activity.getString(R.string.no_leave_note_ph_message),
                ((TextView) activity.findViewById(R.id.no_data_footer)).getText().toString());
    }

    @Test
    public void loggedOutGetsTheLoginToast() throws Exception {
        open(null);
        assertEquals(context.getString(R.string.loginFirst), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNoteLackingItsCauseOrItsDatesIsNotSent() throws Exception {
        AbsentNote activity = open("aarav");
        String writeAll = activity.getString(R.string.writeAllDetails);

        Dialog noCause = compose(activity, "", "Sick", 1, 1);
        noCause.findViewById(R.id.send).performClick();
        assertEquals(writeAll, latestMessage());

        Dialog noDates = compose(activity, "Fever", "Sick", 0, 0);
        noDates.findViewById(R.id.send).performClick();
        assertNotSame(noDates, ShadowDialog.getLatestDialog());
        assertEquals(writeAll, latestMessage());
        assertEquals(2, server.data().getAsJsonObject("leave_notes").getAsJsonArray("101").size());
    }

    @Test
    public void aNoteWithAPdfReachesTheServerAndShowsAsTheFirstNote() throws Exception {
        AbsentNote activity = open("sita");
        TestSupport.idleMainUntil(() -> placeholderShown(activity), 10000);
        Dialog dialog = compose(activity, "Fever", "She stays home", 1, 2);

        File pdf = new File(context.getCacheDir(), "note.pdf");
        byte[] bytes = "%PDF-1.4\n1 0 obj<<>>endobj\ntrailer<<>>\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
        Files.write(pdf.toPath(), bytes);
        RecyclerView strip = dialog.findViewById(R.id.recycler_view_new_style);
        TestSupport.idleMainUntil(() -> strip.getChildCount() == 1, 5000);
        strip.getChildAt(0).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));

        dialog.findViewById(R.id.send).performClick();
        TestSupport.idleMainUntil(() -> list(activity).getVisibility() == View.VISIBLE, 15000);

        JsonArray notes = server.data().getAsJsonObject("leave_notes").getAsJsonArray("102");
        assertEquals(1, notes.size());
        JsonObject note = notes.get(0).getAsJsonObject();
        assertEquals("Fever", note.get("cause").getAsString());
        assertEquals(LocalDate.now().toString(), note.get("absent_from").getAsString());
        assertEquals(LocalDate.now().plusDays(1).toString(), note.get("absent_to").getAsString());
        String url = note.getAsJsonArray("images").get(0).getAsJsonObject().get("file").getAsString();
        assertTrue(url, url.startsWith("https://files.school-app.example/"));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        assertTrue(latestMessage(), latestMessage().startsWith("Your leave note for 2 days"));
        assertEquals(1, list(activity).getAdapter().getItemCount());
        assertFalse(placeholderShown(activity));
    }
}
