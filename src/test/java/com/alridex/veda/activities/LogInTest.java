/*
 * Robolectric tests drive the LogIn screen the way a user does: typing into its fields, clicking,
 * scanning a code. They then check the next screen, the preferences it stores and what the test
 * SchoolServer recorded. logIn() is the shared helper, also used by MenuTest: it starts a new
 * LogIn, submits the credentials and waits for the progress dialog to close. Calling it several
 * times signs in several students, which are stored together in the preferences. camera() reaches
 * into the scanner view by reflection for the camera it opened, so tests can check that closing
 * the scanner releases it.
 */
package com.alridex.veda.activities;

import static com.alridex.veda.TestSupport.idleMainUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.TestSupport;
import com.alridex.veda.forgotpassword.ForgotPasswordActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import de.hdodenhof.circleimageview.CircleImageView;
import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.CameraWrapper;
import stubs.server.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class LogInTest {
    private SchoolServer server;
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    /** Logs in through the screen, as a user does, until its progress dialog goes; returns the screen. */
    static LogIn logIn(String userName, String password) throws Exception {
        // Every call builds a new activity, and the activities from earlier calls are never
        // destroyed.
        LogIn logIn = Robolectric.buildActivity(LogIn.class).setup().get();
        ((EditText) logIn.findViewById(R.id.userNameET)).setText(userName);
        ((EditText) logIn.findViewById(R.id.passwordEt)).setText(password);
        logIn.findViewById(R.id.btn_login).performClick();
        // The dialog shown by the click is captured before idling, so the wait watches that
        // dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        idleMainUntil(() -> !progress.isShowing(), 10000);
        return logIn;
    }

    @Test
    public void logInOpensTheDashboardAsThatStudent() throws Exception {
        LogIn logIn = logIn("aarav", "aarav@123");
        // A successful login closes the screen and starts the Dashboard.
        assertTrue(logIn.isFinishing());
        Intent next = shadowOf(logIn).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), next.getComponent().getClassName());
        JsonArray registrations = server.data().getAsJsonArray("push_registrations");
        // Login records a push registration for app_user_id 101 with the registration_id the app
        // stored in its preferences.
        assertEquals("101", registrations.get(0).getAsJsonObject().get("app_user_id").getAsString());
        assertEquals(prefs.getString("registration_id", ""), registrations.get(0).getAsJsonObject().get("registration_id").getAsString());

        // The Dashboard is started from the very intent LogIn produced, as the system would start
        // it.
        ActivityController<Dashboard> controller = Robolectric.buildActivity(Dashboard.class, next).setup();
        Dashboard dashboard = controller.get();
        ((ViewPager) dashboard.findViewById(R.id.dashboardViewPager)).setCurrentItem(3);
        CircleImageView photo = dashboard.findViewById(R.id.ivStudent);
        // The student photo loads asynchronously, so the test polls up to 10000 ms for a drawable.
        idleMainUntil(() -> photo.getDrawable() != null, 10000);
        assertEquals(2, ((TabLayout) dashboard.findViewById(R.id.tlNotification)).getTabCount());
        // Destroyed here because no tearDown tracks this controller.
        controller.pause().stop().destroy(); // a resumed Dashboard would hear later tests' broadcasts
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        logIn("aarav", "wrong");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The server's rejection message appears verbatim in the dialog's standard message view.
        assertEquals("The user name or password is incorrect", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(prefs.getBoolean("loggedInaarav", false));
    }

    @Test
    public void loginNeedsBothFieldsAndTheNetwork() throws Exception {
        LogIn logIn = Robolectric.buildActivity(LogIn.class).setup().get();
        ((EditText) logIn.findViewById(R.id.userNameET)).setText("aarav");
        // The button stays disabled until both fields have text.
        assertFalse(logIn.findViewById(R.id.btn_login).isEnabled());
        ((EditText) logIn.findViewById(R.id.passwordEt)).setText("aarav@123");
        assertTrue(logIn.findViewById(R.id.btn_login).isEnabled());

        // While offline, a click shows a toast instead of the progress dialog.
        TestSupport.goOffline(logIn);
        logIn.findViewById(R.id.btn_login).performClick();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scannedCodeFillsTheUserName() throws Exception {
        LogIn logIn = Robolectric.buildActivity(LogIn.class).setup().get();
        logIn.findViewById(R.id.llScan).performClick();
        Dialog scanner = ShadowDialog.getLatestDialog();
        assertTrue(scanner.isShowing());
        // The camera is taken before the result arrives, so the check below concerns the camera
        // this dialog opened.
        Camera camera = camera(scanner);
        // handleResult is called directly with a QR_CODE result, as the scanner calls it after
        // decoding.
        logIn.handleResult(new Result("sita", null, null, BarcodeFormat.QR_CODE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("sita", ((EditText) logIn.findViewById(R.id.userNameET)).getText().toString());
        assertFalse(scanner.isShowing());
        // Handling a result dismisses the scanner and releases its camera.
        assertTrue(shadowOf(camera).isReleased());

        // closed by back, the scanner releases its camera too
        logIn.findViewById(R.id.llScan).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        camera = camera(again);
        again.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isShowing());
        assertTrue(shadowOf(camera).isReleased());
    }

    /** The camera that the dialog's scanner view opened, once it has opened it. */
    private static Camera camera(Dialog scanner) throws Exception {
        View view = scanner.findViewById(R.id.scanner_view);
        // mCameraWrapper is a private field of BarcodeScannerView. The view sets it once it has
        // opened the camera, which happens in posted work, hence the polling.
        Field wrapper = BarcodeScannerView.class.getDeclaredField("mCameraWrapper");
        wrapper.setAccessible(true);
        idleMainUntil(() -> {
            try {
                return wrapper.get(view) != null;
            } catch (IllegalAccessException e) {
                // The lambda cannot throw a checked exception, so the access failure is rethrown
                // as an AssertionError.
                throw new AssertionError(e);
            }
        }, 5000);
        return ((CameraWrapper) wrapper.get(view)).mCamera;
    }

    @Test
    public void savedUserNameSwitchesWithNoRequest() throws Exception {
        logIn("aarav", "aarav@123");
        logIn("sita", "sita@123");
        // The registration count after two real logins is the baseline.
        int registrations = server.data().getAsJsonArray("push_registrations").size();
        // The name has spaces and capitals and the password is not the real one, yet it matches
        // the saved aarav account after trimming and ignoring case. No new push registration is
        // recorded.
        logIn(" AARAV ", "anything");
        assertEquals("aarav", prefs.getString("userName", ""));
        assertEquals("101", prefs.getString("app_user_id", ""));
        assertEquals(registrations, server.data().getAsJsonArray("push_registrations").size());
    }

    @Test
    public void skipClosesAndTheLinksOpenTheirScreens() {
        LogIn logIn = Robolectric.buildActivity(LogIn.class).setup().get();
        logIn.findViewById(R.id.forgotPassword).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(), shadowOf(logIn).getNextStartedActivity().getComponent().getClassName());
        logIn.findViewById(R.id.privacyPolicy).performClick();
        assertEquals(WebActivity.class.getName(), shadowOf(logIn).getNextStartedActivity().getComponent().getClassName());

        // A separate screen is used for skip, because skip finishes the screen it is clicked on.
        LogIn other = Robolectric.buildActivity(LogIn.class).setup().get();
        other.findViewById(R.id.skipTv).performClick();
        assertTrue(other.isFinishing());
    }
}
