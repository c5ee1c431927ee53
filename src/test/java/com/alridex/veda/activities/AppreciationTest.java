/*
 * Covers the appreciation screen: the signed-in student's entries from the stub server, the empty
 * placeholder, the form's login and message checks, sending a new entry, and the cached list
 * offline. The form is opened through the toolbar menu and filled by fill, and submit outcomes
 * appear as dialogs read by latestMessage. rows returns -1 until the adapter exists, so waits can
 * tell "not loaded" from "loaded empty". text lays the list out at a fixed size before reading a
 * row.
 */
package com.alridex.veda.activities;

import static com.alridex.veda.TestSupport.idleMainUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppreciationTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Resets the stub server; its handle is not kept because these tests read only the screen.
        TestSupport.server();
    }

    private Appreciation open() {
        return Robolectric.buildActivity(Appreciation.class).setup().get();
    }

    private static RecyclerView list(Appreciation activity) {
        return activity.findViewById(R.id.rvAppreciation);
    }

    private static int rows(Appreciation activity) {
        RecyclerView.Adapter<?> adapter = list(activity).getAdapter();
        // -1 stands for no adapter yet, which lets a wait on rows >= 0 also end on a loaded but
        // empty list.
        return adapter == null ? -1 : adapter.getItemCount();
    }

    /** The text of a row's view, once the list has laid it out. */
    private static String text(Appreciation activity, int row, int id) {
        RecyclerView rv = list(activity);
        // Measuring and laying out at 1080x1920 binds the view holders;
        // findViewHolderForAdapterPosition returns null for a row that is not laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return ((TextView) rv.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    /** Opens the form through the toolbar's menu item. */
    private static Dialog openForm(Appreciation activity) throws InterruptedException {
        Toolbar toolbar = activity.findViewById(R.id.appreciationToolbar);
        // The item is waited for up to 2 s before being triggered, so a menu still being set up is
        // not missed.
        idleMainUntil(() -> toolbar.getMenu().findItem(R.id.newAppreciation) != null, 2000);
        toolbar.getMenu().performIdentifierAction(R.id.newAppreciation, 0);
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        return form;
    }

    private static void fill(Dialog form, String title, String message) {
        ((EditText) form.findViewById(R.id.txt_title)).setText(title);
        ((EditText) form.findViewById(R.id.txt_description)).setText(message);
    }

    private static String latestMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void listsTheStudentsEntriesWithTheirReplyCount() throws Exception {
        TestSupport.signIn(context, "aarav");
        Appreciation activity = open();
        // Waits only for the adapter; the count and the row texts are then checked once.
        idleMainUntil(() -> rows(activity) >= 0, 10000);

        assertEquals(2, rows(activity));
        assertEquals("Science fair", text(activity, 0, R.id.tvAppreciationRowTitle));
        assertEquals("Thank you for the science fair, we learnt a lot.", text(activity, 0, R.id.tvAppreciationRowMessage));
        assertEquals("2025-12-02", text(activity, 0, R.id.tvAppreciationRowDate));
        // The reply count is rendered as "Replies: n", which is 1 for the first entry and 0 for
        // the second.
        assertEquals("Replies: 1", text(activity, 0, R.id.tvAppreciationRowReplies));
        assertEquals("Library hours", text(activity, 1, R.id.tvAppreciationRowTitle));
        assertEquals("Replies: 0", text(activity, 1, R.id.tvAppreciationRowReplies));
        assertEquals(View.GONE, activity.findViewById(R.id.no_data_placeholder).getVisibility());
    }

    @Test
    public void noEntriesShowThePlaceholder() throws Exception {
        TestSupport.signIn(context, "sita");
        Appreciation activity = open();
        View placeholder = activity.findViewById(R.id.no_data_placeholder);
        idleMainUntil(() -> placeholder.getVisibility() == View.VISIBLE, 10000);

        assertEquals(View.GONE, list(activity).getVisibility());
        assertEquals(context.getString(R.string.no_appreciations_ph_title),
                ((TextView) activity.findViewById(R.id.no_data_header)).getText().toString());
        assertEquals(context.getString(R.string.no_appreciations_ph_message),
                ((TextView) activity.findViewById(R.id.no_data_footer)).getText().toString());
    }

    @Test
    public void theFormAsksForALoginAndForAMessage() throws Exception {
        // No user has been signed in at this point in the test, so submit must answer with the
        // login message.
        Appreciation loggedOut = open();
        Dialog form = openForm(loggedOut);
        fill(form, "Thanks", "A message");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals(context.getString(R.string.loginToSendComplaint), latestMessage());

        TestSupport.signIn(context, "sita");
        Appreciation activity = open();
        form = openForm(activity);
        // With a title but no message, submit leaves the button enabled and the form open, so the
        // user can correct it.
        fill(form, "Only a title", "");
        Button send = form.findViewById(R.id.btn_submit);
        send.performClick();
        assertEquals(context.getString(R.string.writeTitleAndMessage), latestMessage());
        assertTrue(send.isEnabled());
        assertTrue(form.isShowing());
    }

    @Test
    public void sendsAnEntryAndListsIt() throws Exception {
        TestSupport.signIn(context, "sita");
        Appreciation activity = open();
        // Waiting for zero rows makes sure the first load has finished before sending, so the
        // later count of 1 comes from the new entry.
        idleMainUntil(() -> rows(activity) == 0, 10000);
        Dialog form = openForm(activity);
        fill(form, "Art class", "The art class was wonderful.");
        form.findViewById(R.id.btn_submit).performClick();

        // The confirmation is an AlertDialog distinct from the form, and it carries the user's
        // full name and the entry's title.
        idleMainUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog() != form && ShadowDialog.getLatestDialog().isShowing(), 10000);
        assertEquals("Thank you, Sita Maharjan: your feedback \"Art class\" has reached the school.", latestMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Confirming the alert closes the form and reloads the list with the new entry.
        idleMainUntil(() -> !form.isShowing() && rows(activity) == 1, 10000);
        assertEquals("Art class", text(activity, 0, R.id.tvAppreciationRowTitle));
        assertEquals("The art class was wonderful.", text(activity, 0, R.id.tvAppreciationRowMessage));
        assertEquals(View.VISIBLE, list(activity).getVisibility());
    }

    @Test
    public void offlineTheCachedListShows() throws Exception {
        TestSupport.signIn(context, "aarav");
        Appreciation online = open();
        idleMainUntil(() -> rows(online) == 2, 10000);

        // The first open cached the list, so offline the second open must show it right after
        // setup, with no wait.
        TestSupport.goOffline(context);
        Appreciation offline = open();
        assertEquals(2, rows(offline));
        assertEquals("Library hours", text(offline, 1, R.id.tvAppreciationRowTitle));
    }
}
