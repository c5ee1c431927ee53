/*
 * Tests the reading-materials screen NotesActivity against the SchoolServer from TestSupport, with
 * "aarav" signed in before each test. It covers the subject spinner, materials grouped by date and
 * loaded a page at a time on scrolling, reloading when a subject is picked, dropping a page that
 * arrives after a new pick, the server's refusal message, and opening and downloading a material
 * and reopening it from the downloads tab. Every wait ends on settled(): no ApiClient call running
 * or queued and nothing left on the main looper. open() must run first in the tests that read the
 * list, because it sets activity and waits for the first page.
 */
package com.alridex.veda.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.ImageDownloader;
import com.alridex.veda.TestSupport;
import com.alridex.veda.model.AssignmentListOfDataModel;
import com.alridex.veda.retrofit.ApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import stubs.server.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    /**
     * Base address the opened material's "pdfPath" must start with.
     */
    private static final String FILES = "https://www.school-portal.example/school/uploads/notes/";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by open() or directly by a test; scrollToEnd() and the other helpers read it.
     */
    private NotesActivity activity;
    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        TestSupport.signIn(context, "aarav");
    }

    @Test
    public void showsSubjectsAndTheFirstPageThenTheNextOnScrolling() throws Exception {
        NotesFragment notes = open();
        Spinner spinner = activity.findViewById(R.id.subjectSpinner);
        List<String> subjects = new ArrayList<>();
        // Read through the adapter, so "All" at position 0 is included.
        for (int i = 0; i < spinner.getCount(); i++) subjects.add((String) spinner.getItemAtPosition(i));
        assertEquals(Arrays.asList("All", "English", "Mathematics", "Science", "Computer"), subjects);
        // One group per date, newest first.
        assertEquals(Arrays.asList("2026-12-14", "2026-12-12", "2026-12-10", "2026-12-08", "2026-12-05", "2026-12-03"),
                dates(notes));

        scrollToEnd();
        // page 1 ends inside 2026-12-03 (10 items); page 2 starts at item 11: its two of that date join the group
        assertEquals(Arrays.asList("2026-12-14", "2026-12-12", "2026-12-10", "2026-12-08", "2026-12-05", "2026-12-03",
                "2026-11-28", "2026-11-25"), dates(notes));
        // Group 5 is "2026-12-03": one title from page 1 and the two from page 2 that were merged
        // into it.
        assertEquals(Arrays.asList("Ratio and Proportion", "Tenses Revision", "Acids and Bases"), titles(notes.readingMaterialsList.get(5)));
        // Eight rows for the eight groups, one row per date.
        assertEquals(8, ((RecyclerView) activity.findViewById(R.id.rv_noteslist)).getAdapter().getItemCount());
    }

    @Test
    public void anEmptyPageAtTheEndKeepsTheList() throws Exception {
        NotesFragment notes = open();
        // The first scroll loads page 2 and the second loads an empty page, which must neither add
        // items nor empty the list.
        scrollToEnd();
        scrollToEnd();
        int items = 0;
        for (AssignmentListOfDataModel group : notes.readingMaterialsList) items += group.getAssignmentAssignmentList().size();
        // Page 1's 10 items plus page 2's 4 make 14.
        assertEquals(14, items);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rv_noteslist).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.no_data_placeholder).getVisibility());
    }

    @Test
    public void pickingASubjectReloadsWithItAndAnEmptySubjectShowsThePlaceholder() throws Exception {
        NotesFragment notes = open();
        Spinner spinner = activity.findViewById(R.id.subjectSpinner);
        View placeholder = activity.findViewById(R.id.no_data_placeholder);

        // Position 4 is "Computer" in the order All, English, Mathematics, Science, Computer; the
        // server has nothing for it.
        spinner.setSelection(4);
        TestSupport.idleMainUntil(NotesTest::settled, 10_000);
        assertEquals("No Reading Materials", ((TextView) placeholder.findViewById(R.id.no_data_header)).getText().toString());
        assertEquals("Looks like you don't have anything in your reading materials.",
                ((TextView) placeholder.findViewById(R.id.no_data_footer)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.rv_noteslist).getVisibility());

        // Position 3 is "Science"; the placeholder must go away and only Science groups remain.
        spinner.setSelection(3);
        TestSupport.idleMainUntil(NotesTest::settled, 10_000);
        assertEquals(View.GONE, placeholder.getVisibility());
        assertEquals(Arrays.asList("2026-12-12", "2026-12-10", "2026-12-05", "2026-12-03", "2026-11-25"), dates(notes));
        for (AssignmentListOfDataModel group : notes.readingMaterialsList) {
            for (AssignmentListOfDataModel.Material m : group.getAssignmentAssignmentList()) assertEquals("Science", m.getSubject());
        }
    }

    @Test
    public void aSubjectPickedWhileAPageLoadsDropsThatPage() throws Exception {
        NotesFragment notes = open();
        // Holding the server's monitor keeps it from answering the page request the scroll starts
        // until the spinner has picked "English" (position 1) and the main looper has run.
        synchronized (server) { // the server answers only after the subject is picked
            ((RecyclerView) activity.findViewById(R.id.rv_noteslist)).scrollBy(0, 100_000);
            ((Spinner) activity.findViewById(R.id.subjectSpinner)).setSelection(1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TestSupport.idleMainUntil(NotesTest::settled, 10_000);
        // Only English dates remain, so the late page for "All" was not appended.
        assertEquals(Arrays.asList("2026-12-14", "2026-12-12", "2026-12-08", "2026-12-03"), dates(notes));
    }

    @Test
    public void aRefusalShowsTheServersMessage() throws Exception {
        // Replaces the id set by signIn with one the server does not know, so the first request is
        // refused.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("app_user_id", "999").commit();
        activity = Robolectric.buildActivity(NotesActivity.class).setup().get();
        TestSupport.idleMainUntil(() -> "No such student in this school".equals(ShadowToast.getTextOfLatestToast()), 10_000);
    }

    @Test
    public void aMaterialOpensDownloadsAndItsDownloadOpensOffline() throws Exception {
        open();
        RecyclerView list = activity.findViewById(R.id.rv_noteslist);
        // Position 0 is the newest date group; the view holder exists only because open() waited
        // for the list to settle.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        View material = ((ViewGroup) row.findViewById(R.id.llNotesMaterials)).getChildAt(0);

        material.performClick();
        // The intent Robolectric recorded when the click started an activity; the activity itself
        // is not launched.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.alridex.veda.activities.ViewPDF", viewer.getComponent().getClassName());
        assertEquals(FILES + "8-english-poems.pdf", viewer.getStringExtra("pdfPath"));
        assertTrue(viewer.getBooleanExtra("isDownload", false));

        // The download icon lies inside the material row, so clicking it only downloads and starts
        // no new activity.
        material.findViewById(R.id.ivMaterialDownload).performClick();
        TestSupport.idleMainUntil(() -> "File Saved".equals(ShadowToast.getTextOfLatestToast()), 10_000);
        File saved = new File(ImageDownloader.getDirectory(context, "notes"), "8-english-poems.pdf");
        // A non-empty file is checked, not its contents.
        assertTrue(saved.length() > 0);

        ((ViewPager) activity.findViewById(R.id.vpNotes)).setCurrentItem(1);
        RecyclerView downloads = activity.findViewById(R.id.rvDownloadAssignments);
        // The downloads tab lists the "notes" directory; each row is a TextView holding a file
        // name.
        TestSupport.idleMainUntil(() -> downloads.getChildCount() == 1, 10_000);
        TextView name = (TextView) downloads.getChildAt(0);
        assertEquals("8-english-poems.pdf", name.getText().toString());
        name.performClick();
        Intent offline = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.alridex.veda.activities.ViewPdf_Offline", offline.getComponent().getClassName());
        // The offline viewer gets the saved file's absolute path, not the web address.
        assertEquals(saved.getAbsolutePath(), offline.getStringExtra("pdfPath"));
    }

    @Test
    public void noDownloadsShowThePlaceholder() throws Exception {
        // No open() here, so the first tab's load is not waited for; only the second tab matters.
        activity = Robolectric.buildActivity(NotesActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.vpNotes)).setCurrentItem(1);
        // Fragment 1 is the downloads tab; its placeholder is inside that tab's view.
        View tab = activity.getSupportFragmentManager().getFragments().get(1).getView();
        View placeholder = tab.findViewById(R.id.no_data_placeholder);
        TestSupport.idleMainUntil(() -> placeholder.getVisibility() == View.VISIBLE, 10_000);
        assertEquals("No Reading Materials Downloads", ((TextView) placeholder.findViewById(R.id.no_data_header)).getText().toString());
        assertEquals("Looks like you dont have anything in your reading materials downloads.",
                ((TextView) placeholder.findViewById(R.id.no_data_footer)).getText().toString());
        assertEquals(View.GONE, tab.findViewById(R.id.rvDownloadAssignments).getVisibility());
    }

    /** Opens the screen and waits until the subjects and the first page are in. */
    private NotesFragment open() throws Exception {
        activity = Robolectric.buildActivity(NotesActivity.class).setup().get();
        Spinner spinner = activity.findViewById(R.id.subjectSpinner);
        // A set adapter shows the subjects have arrived; settled() shows the first page has too.
        TestSupport.idleMainUntil(() -> spinner.getAdapter() != null && settled(), 10_000);
        // Fragment 0 is the reading-materials tab, whose readingMaterialsList the tests read
        // directly.
        return (NotesFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    private void scrollToEnd() throws Exception {
        ((RecyclerView) activity.findViewById(R.id.rv_noteslist)).scrollBy(0, 100_000);
        // Waits for the next page's request and its main-looper callback to finish.
        TestSupport.idleMainUntil(NotesTest::settled, 10_000);
    }

    /** No call of the portal is under way and the main looper has nothing left to run. */
    private static boolean settled() {
        // Reads the dispatcher of the OkHttpClient behind ApiClient's Retrofit client, where every
        // portal call is counted.
        Dispatcher calls = ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher();
        // Both checks are needed: a finished call still has its Retrofit callback posted to the
        // main looper, and only then is the list updated.
        return calls.runningCallsCount() + calls.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
    }

    private static List<String> dates(NotesFragment notes) {
        List<String> dates = new ArrayList<>();
        for (AssignmentListOfDataModel group : notes.readingMaterialsList) dates.add(group.getDate());
        return dates;
    }

    private static List<String> titles(AssignmentListOfDataModel group) {
        List<String> titles = new ArrayList<>();
        for (AssignmentListOfDataModel.Material m : group.getAssignmentAssignmentList()) titles.add(m.getTitle());
        return titles;
    }
}
