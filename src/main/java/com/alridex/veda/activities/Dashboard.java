/*
 * Runs the main screen after launch: a four-page pager (home, notifications, calendar, menu) with
 * a custom icon tab strip tinted in the stored theme color. onCreate reads the default
 * SharedPreferences, builds the pages and tabs, and sends a tapped push notification to its target
 * page or activity. It then checks whether the current user is logged in, either refreshing
 * profile data or opening LogIn. Many preference keys end with the stored userName, so flags such
 * as the logged-in and unread-notification states are kept per account. A local broadcast receiver
 * shows incoming pushes as dialogs while the screen is resumed, and the class receives the Zoom
 * SDK init result.
 */
package com.alridex.veda.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.Utilities.UserUtil;
import com.alridex.veda.Utilities.Utilities;
import com.alridex.veda.adapter.DashboardViewPagerAdapter;
import com.alridex.veda.assignments.AssignmentActivity;
import com.alridex.veda.fragment.Home;
import com.alridex.veda.fragment.Menu;
import com.alridex.veda.fragment.NotificationFragmentV2;
import com.alridex.veda.fragment.calendar.CalendarFragment;
import com.alridex.veda.helper.CalenderNotificationUtil;
import com.alridex.veda.helper.LocaleHelper;
import com.alridex.veda.helper.LoginValidateAlarmUtils;
import com.alridex.veda.helper.NonSwipeAbleViewPager;
import com.alridex.veda.helper.StudentAccountHelper;
import com.alridex.veda.interfaces.CalendarDataHolder;
import com.alridex.veda.interfaces.ProfileDataHolder;
import com.alridex.veda.json.BasicDataJson;
import com.alridex.veda.json.NotificationSeenMessage;
import com.alridex.veda.json.ProfileJson;
import com.alridex.veda.model.Student;
import com.alridex.veda.notes.NotesActivity;
import com.alridex.veda.online_classs.OnlineClassActivity;
import com.alridex.veda.online_classs.zoom.InitAuthSDKCallback;
import com.alridex.veda.online_classs.zoom.InitAuthSDKHelper;
import com.alridex.veda.records.RecordsActivity;
import com.alridex.veda.services.LogOutValidationService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

import us.zoom.sdk.ZoomSDK;

/**
 * Acts as the InitAuthSDKCallback passed to InitAuthSDKHelper in onCreate, so
 * onZoomSDKInitializeResult at the end reports that setup.
 */
public class Dashboard extends AppCompatActivity implements InitAuthSDKCallback {

    /**
     * Holds the pages in the order addFragment is called in setupViewPager, which fixes page
     * indexes 0 to 3 for the tabs and the index checks below.
     */
    DashboardViewPagerAdapter dashboardViewPagerAdapter;
    private NonSwipeAbleViewPager mViewPager;
    private TabLayout mTabLayout;
    private String primaryColor;
    /**
     * Icon order must match the page order in setupViewPager: index 0 home, 1 notifications, 2
     * calendar, 3 menu.
     */
    private int[] tabIcons = {
            R.mipmap.ic_home,
            R.mipmap.ic_notification_bell,
            R.mipmap.ic_calendar,
            R.mipmap.ic_other
    };

    /**
     * The tab icon currently tinted with primaryColor, so the next page change can turn it back to
     * grey.
     */
    private ImageView lastSelectedView;
    private SharedPreferences prefs;
    /**
     * Shared by onCreate, the page listener and directToActivity, so every write is followed by
     * apply.
     */
    private SharedPreferences.Editor editor;
    /**
     * Suffix for per-user keys such as "loggedIn", "unreadNotification" and the notification
     * response keys; empty when no user name is stored.
     */
    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        InitAuthSDKHelper.getInstance().initSDK(this, this);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        editor.apply();

        // Reads its own preferences handle, so it does not depend on prefs above.
        setLanguage();

        // Must run before setStatusBarColor and setUpTabLayout, which both parse primaryColor.
        getThemeColor();

        userName = prefs.getString("userName", "");

        dashboardViewPagerAdapter = new DashboardViewPagerAdapter(getSupportFragmentManager());

        setStatusBarColor();

        // Views must be found before the pager gets its adapter, and tabs can only be decorated
        // once setupWithViewPager has created them from the adapter's pages.
        initializeViews();
        setupViewPager(mViewPager);
        setUpTabLayout();

        // if a push notification was received and it's clicked
        checkIfNotificationDialogClicked();

        //reset the badge count and state
        ShortcutBadger.removeCount(getApplicationContext());
        editor.remove("badge_count");
        editor.apply();


        BasicDataJson basicDataJson = new BasicDataJson();

        // The calendar settings response is stored as a raw string under
        // "calender_response_setting" for later readers; this screen does not parse it.
        basicDataJson.calendarJsonSettingsRequest(calendarServerResponse -> {
            SharedPreferences.Editor mEditor = prefs.edit();
            mEditor.putString("calender_response_setting", calendarServerResponse);
            mEditor.apply();
        });

        // A user counts as logged in only through the key "loggedIn" plus userName; with no stored
        // name this checks "loggedIn" alone.
        if (prefs.getBoolean("loggedIn" + userName, false)) {
            updateStudentInformation();
        }
        else {
            startActivity(new Intent(this, LogIn.class));
        }

    }

    private void setStatusBarColor() {
        try {
            Window window = getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Status bar tinting needs API 21 or newer, so older devices keep the default
                // color.
                int color = Color.parseColor(primaryColor);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
            }
        }
        catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private void setUpTabLayout() {
        mTabLayout.setupWithViewPager(mViewPager);
        // Unselected tab text is grey and selected text red; icon tinting is done separately
        // through the custom views.
        mTabLayout.setTabTextColors(Color.parseColor("#aeaeae"), Color.RED);
        Utilities.showDebug("primaryColor", primaryColor);
        mTabLayout.setSelectedTabIndicatorColor(Color.parseColor(primaryColor));

        setUpTabWithIcons();

        // Tab 0 starts selected, so its icon gets the theme tint here and becomes
        // lastSelectedView; setUpTabWithIcons leaves it without the grey filter the other tabs
        // get.
        try {
            ImageView image = mTabLayout.getTabAt(0)
                    .getCustomView()
                    .findViewById(R.id.tabImage);
            image.setColorFilter(Color.parseColor(primaryColor));
            lastSelectedView = image;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Null only if the tab 0 lookup above failed.
                if (lastSelectedView != null)
                    lastSelectedView.setColorFilter(Color.parseColor("#aeaeae"));

                View customView = mTabLayout.getTabAt(i).getCustomView();
                ImageView imageView = customView.findViewById(R.id.tabImage);
                imageView.setColorFilter(Color.parseColor(primaryColor));
                lastSelectedView = imageView;

                // Opening the notifications page marks them read: the current response is copied
                // to the "old" key, the per-user unread flag is cleared and the count badge on the
                // tab is hidden.
                if (i == 1) {
                    String responseStr = prefs.getString("notificationResponse" + userName, "");
                    editor.putString("oldNotificationResponse" + userName, responseStr);
                    editor.putBoolean("unreadNotification" + userName, false);
                    editor.apply();

                    TextView textView = customView.findViewById(R.id.tabText);
                    textView.setVisibility(View.GONE);
                }

                // The seen message is sent only for page 1, with a connection and a logged-in
                // user; offline visits still clear the local unread state above.
                if (new Utilities(Dashboard.this).hasInternetConnection() && i == 1 && prefs.getBoolean("loggedIn" + userName, false)) {
                    String app_user_id = prefs.getString("app_user_id", "");
                    String publicKey = prefs.getString("publicKey", "");
                    new NotificationSeenMessage().sendNotificationSeenMsg(app_user_id, publicKey);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    /*
    - if a push notification was received and it's clicked
    - this function will make you go to the specific activity where the notification came for
    => Activities include the notification tab, Homework, Events, Appreciation, NotesActivity,
    AssignmentActivity, RecordsActivity, Complain, and OnlineClassActivity
     */
    private void checkIfNotificationDialogClicked() {
        // The flag is cleared first so the same push is handled only once, even if onCreate runs
        // again.
        if (prefs.getBoolean("newPushNotification", false)) {
            editor.putBoolean("newPushNotification", false);
            editor.apply();

            //on notification click set student to notification user
            ifStudentExists(prefs.getString("pushNotificationUser", ""));

            // Falls back to the notifications page when no target was stored; unknown values reach
            // the default branch and show the home page.
            String activityTo = prefs.getString("directActivityTo", "notification");
            Utilities.showDebug("type", activityTo);
            directToActivity(activityTo);
        }
    }

    private void directToActivity(String activityTo){

        // Read per call, so it reflects the current student set by ifStudentExists just before.
        boolean isLoggedIn = prefs.getBoolean("loggedIn" + userName, false);

        switch (activityTo){
            // Stays inside this screen by selecting the notifications page instead of starting an
            // activity.
            case "notification": mViewPager.setCurrentItem(1);
                break;

            case "homework":{
                if (isLoggedIn){
                    Intent intent = new Intent(this, Homework.class);
                    startActivity(intent);
                }
            } break;

            // The only activity target here that starts without checking isLoggedIn.
            case "events":{
                Intent intent = new Intent(this, Events.class);
                startActivity(intent);
            } break;

            case "appreciation":{
                if (isLoggedIn){
                    Intent intent = new Intent(this, Appreciation.class);
                    // Each detail activity gets the push id from "pushNotificationId" (empty if
                    // absent) plus the identifier "1".
                    intent.putExtra("notificationId", prefs.getString("pushNotificationId",""));
                    intent.putExtra("identifier", "1");
                    startActivity(intent);
                }
            } break;

            case "reading_material":{
                if (isLoggedIn){
                    Intent intent = new Intent(this, NotesActivity.class);
                    intent.putExtra("notificationId", prefs.getString("pushNotificationId",""));
                    intent.putExtra("identifier", "1");
                    startActivity(intent);
                }
            } break;

            case "assignment":{
                if (isLoggedIn){
                    Intent intent = new Intent(this, AssignmentActivity.class);
                    // AssignmentActivity also gets "typeNotesOrAssignment" set to "assignments".
                    intent.putExtra("typeNotesOrAssignment", "assignments");
                    intent.putExtra("notificationId", prefs.getString("pushNotificationId",""));
                    intent.putExtra("identifier", "1");
                    startActivity(intent);
                }
            } break;

            case "records":{
                if (isLoggedIn){
                    Intent intent = new Intent(this, RecordsActivity.class);
                    intent.putExtra("notificationId", prefs.getString("pushNotificationId",""));
                    intent.putExtra("identifier", "1");
                    startActivity(intent);
                }
            } break;

            case "suggestion":{
                if (isLoggedIn){
                    Intent intent = new Intent(this, Complain.class);
                    intent.putExtra("notificationId", prefs.getString("pushNotificationId",""));
                    intent.putExtra("identifier", "1");
                    startActivity(intent);
                }
            }break;

            case "online_class":{
                if (isLoggedIn){
                    Intent intent = new Intent(this, OnlineClassActivity.class);
                    intent.putExtra("notificationId", prefs.getString("pushNotificationId",""));
                    intent.putExtra("identifier", "1");
                    startActivity(intent);
                }
            } break;

            default: mViewPager.setCurrentItem(0);
                break;
        }
    }

    /*
    - this function sets the student if notification is directed to specific user and
    student exists with application
     */
    private void ifStudentExists(String providedUserName) {
        // Takes the user named in the push and, when that name belongs to a saved student account,
        // makes that student current.
        List<Student> studentList = new StudentAccountHelper(getApplicationContext()).getStudentList();

        List<String> userNames = new ArrayList<>();
        for (int i = 0; i < studentList.size(); i++) {
            userNames.add(studentList.get(i).getUserName());
        }

        // If no saved account matches, including the empty default name, the current student is
        // left unchanged.
        if (userNames.contains(providedUserName)) {
            // Every matching entry is set in turn, so with duplicate names the last one in the
            // list ends up current.
            for (int i = 0; i < studentList.size(); i++) {
                Student student = studentList.get(i);
                if (student.getUserName().equals(providedUserName)) {
                    new UserUtil().setCurrentStudent(this, student.getStudentDetails(), false);
                }
            }
        }
    }


    /************* BROADCAST RECEIVER ******************/

    /**
     * BroadcastReceiver for receiving push notification broadcasts.
     */
    protected BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A finishing activity cannot host the dialog, so broadcasts arriving then are
            // dropped.
            if (!isFinishing()) {
                String title = intent.getStringExtra("title");
                String message = intent.getStringExtra("message");
                String type = intent.getStringExtra("type");

                // Title and message go to the dialog unchanged; type chooses its button.
                showPushNotification(type, title, message);
            }
        }
    };

    /**
     * Registering the broadcastreceiver on onResume and unregistering on onPause and onStop.
     */
    @Override
    protected void onStop() {
        // Broadcasts are received only from onResume until the next onPause. The second unregister
        // here has no effect with LocalBroadcastManager.
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotificationReceiver);
    }

    @Override
    protected void onPause() {
        //unregister broadcast receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotificationReceiver);
        // Unregistering first stops broadcasts from reaching a pausing activity; pushes received
        // then get no dialog from this screen.
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back from any other tab returns to the home tab first; only from tab 0 does it leave the
        // activity.
        if (mViewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            mViewPager.setCurrentItem(0);
        }
    }

    private void getThemeColor() {
        // Empty when no theme color is stored, which setStatusBarColor's catch covers.
        primaryColor = prefs.getString("primaryColor", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so push dialogs appear only while this screen is
        // in the foreground; the action name must match what the sender broadcasts.
        LocalBroadcastManager.getInstance(this).registerReceiver(mNotificationReceiver, new IntentFilter("1000"));
    }

    private void initializeViews() {
        mTabLayout = findViewById(R.id.dashboardTabLayout);
        mViewPager = findViewById(R.id.dashboardViewPager);
    }

    private void setupViewPager(ViewPager viewPager) {


        // The order of these calls fixes the page indexes used by tabIcons, onPageSelected,
        // directToActivity and onBackPressed.
        dashboardViewPagerAdapter.addFragment(new Home());
        dashboardViewPagerAdapter.addFragment(new NotificationFragmentV2());
        dashboardViewPagerAdapter.addFragment(new CalendarFragment());
        dashboardViewPagerAdapter.addFragment(new Menu());

        viewPager.setAdapter(dashboardViewPagerAdapter);
    }

    /**
     * Each tab gets its own inflated custom_tab_cell, whose tabImage and tabText views the page
     * listener later looks up.
     */
    private void setUpTabWithIcons() {
        try {
            LinearLayout tabHome = (LinearLayout) LayoutInflater.from(this)
                    .inflate(R.layout.custom_tab_cell, null);
            ImageView tabHomeImage = tabHome.findViewById(R.id.tabImage);
            tabHomeImage.setImageResource(tabIcons[0]);
            mTabLayout.getTabAt(0).setCustomView(tabHome);


            LinearLayout tabNotification = (LinearLayout) LayoutInflater.from(this)
                    .inflate(R.layout.custom_tab_cell, null);
            ImageView tabNotificationImage = tabNotification.findViewById(R.id.tabImage);
            tabNotificationImage.setColorFilter(Color.parseColor("#aeaeae"));

            TextView tabText = tabNotification.findViewById(R.id.tabText);
            try {
                // The badge shows only when the per-user unread flag is true and the shared
                // "unreadNotificationCount" is above zero; for example a count of 3 shows "3" in
                // white, while a count of 0 keeps the text in its layout default state.
                if(prefs.getBoolean("unreadNotification" + userName, false)){
                    int unreadCount = prefs.getInt("unreadNotificationCount", 0);
                    if(unreadCount > 0){
                        tabText.setText(String.valueOf(unreadCount));
                        tabText.setTextColor(Color.WHITE);
                        tabText.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            tabNotificationImage.setImageResource(tabIcons[1]);
            mTabLayout.getTabAt(1).setCustomView(tabNotification);


            LinearLayout tabCalendar = (LinearLayout) LayoutInflater.from(this)
                    .inflate(R.layout.custom_tab_cell, null);
            ImageView tabCalendarImage = tabCalendar.findViewById(R.id.tabImage);
            tabCalendarImage.setImageResource(tabIcons[2]);
            tabCalendarImage.setColorFilter(Color.parseColor("#aeaeae"));
            mTabLayout.getTabAt(2).setCustomView(tabCalendar);


            LinearLayout tabMenu = (LinearLayout) LayoutInflater.from(this)
                    .inflate(R.layout.custom_tab_cell, null);
            ImageView tabMenuImage = tabMenu.findViewById(R.id.tabImage);
            tabMenuImage.setImageResource(tabIcons[3]);
            tabMenuImage.setColorFilter(Color.parseColor("#aeaeae"));
            mTabLayout.getTabAt(3).setCustomView(tabMenu);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    private void showPushNotification(String type, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog_Notification);
        builder.setTitle(title);
        builder.setMessage(message);

        // Online-class pushes get a "View" button that brings the user to the home page; every
        // other type gets only a dismiss button that closes the dialog.
        if (type.equalsIgnoreCase("online_class")) {
            builder.setPositiveButton("View", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Already on home, the first fragment's onResume is called directly so it
                    // reloads; an empty fragment list or a first fragment of another type ends in
                    // the catch, and the click then does nothing.
                    if (mViewPager.getCurrentItem() == 0) {
                        FragmentManager fm = getSupportFragmentManager();
                        try {
                            List<Fragment> fragments = fm.getFragments();
                            Home fragment = (Home) fragments.get(0);
                            if (fragment instanceof Home) {
                                fragment.onResume();
                            }
                        } catch (Exception err) {
                            err.printStackTrace();
                        }
                    } else {
                        mViewPager.setCurrentItem(0);
                    }
                }
            });
        } else {
            builder.setPositiveButton(getResources().getString(R.string.dismiss), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
        }
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void setLanguage() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A saved language is applied; with none saved the screen uses English.
        if (prefs.contains("selectedLanguage")) {
            LocaleHelper.onCreate(this, prefs.getString("selectedLanguage", ""));
        }
        else {
            LocaleHelper.onCreate(this, "en");
        }
    }

    private void updateStudentInformation() {
        //update information
        if (new Utilities(getApplicationContext()).hasInternetConnection()) {
            String app_user_id = prefs.getString("app_user_id", "");
            String student_id = prefs.getString("studentId", "");
            String publicKey = prefs.getString("publicKey", "");

            new ProfileJson().getUserProfileFromServer(publicKey, app_user_id, student_id, new ProfileDataHolder() {
                @Override
                @SuppressLint("ApplySharedPref")
                public void setProfileDataHolder(String studentDetails, String userDetails) {
                    try {
                        JSONObject object = new JSONObject(userDetails);
                        // valid_till is parsed as yyyy-MM-dd, so it becomes local midnight at the
                        // start of that day; an empty value skips both the logout and the alarm.
                        String userValidDate = object.getString("valid_till");

                        if (!userValidDate.equalsIgnoreCase("")) {
                            Calendar calendar = Calendar.getInstance();
                            Date now = calendar.getTime();
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                            Date userValidTill = dateFormat.parse(userValidDate);

                            SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
                            String validDate = formatter.format(userValidTill);
                            Log.d("Date", "User Valid Date: " + validDate);

                            // Because the parsed date is midnight, a valid_till equal to today
                            // already lies before now and logs the user out on that day.
                            if (userValidTill.before(now)) {
                                LogoutCurrentUser();
                            }
                            else {
                                // warn two days before expiry, at 09:15
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(userValidTill);
                                cal.add(Calendar.DATE, -2);
                                // Adding 9 hours and 15 minutes to midnight of two days earlier
                                // gives 09:15 on day D minus 2 for an expiry day D, which is when
                                // the warning alarm fires.
                                cal.add(Calendar.HOUR_OF_DAY, 9);
                                cal.add(Calendar.MINUTE, 15);

                                Date date = cal.getTime();
                                Log.d("Date", "Alarm set: " + date);

                                Intent intent = new Intent(Dashboard.this, LogOutValidationService.class);
                                intent.putExtra("date", "User Account Validity");
                                intent.putExtra("message", "Your account will be disabled after " + userValidDate + " .");
                                long time = System.currentTimeMillis();
                                // The cast keeps only the low 32 bits of the current time, so each
                                // run gets a different request code and earlier alarms are not
                                // replaced by this one.
                                int requestCode = (int) time;

                                // The alarm's absolute time in epoch milliseconds, the same value
                                // as cal.getTimeInMillis().
                                long alarmTime = date.getTime();
                                if (alarmTime > 1) {
                                    Log.d("Date", "Alarm set 2: " + date + ", delay: " + alarmTime);

                                    LoginValidateAlarmUtils.addAlarm(Dashboard.this, intent, requestCode, cal.getTimeInMillis());
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStudentDisabled(String message) {
                    // A disabled student is logged out with empty callbacks, so this screen shows
                    // nothing on success or failure.
                    new UserUtil().logOutJSON(Dashboard.this, new UserUtil.LogOutCallBack() {
                        @Override
                        public void onLogOutSuccess(String message) {

                        }

                        @Override
                        public void onLogOutFailure(String message) {

                        }
                    });
                }
            });

            // Runs right after the profile request is made, inside the same connectivity check.
            CalenderNotificationUtil.ScheduleAlarm.scheduleBirthdayWishes();
        }
    }


    private void LogoutCurrentUser() {
        // On success nothing more happens here; on failure a dialog shows the message and its
        // button calls this method again, so retries repeat until a logout succeeds or the user
        // leaves.
        new UserUtil().logOutJSON(this, new UserUtil.LogOutCallBack() {
            @Override
            public void onLogOutSuccess(String message) {

            }

            @Override
            public void onLogOutFailure(String message) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Dashboard.this, R.style.CustomAlertDialog_Notification);
                builder.setTitle("Retry");
                builder.setMessage(message);

                builder.setPositiveButton("ok", (dialog, id) -> {
                    LogoutCurrentUser();
                    dialog.dismiss();
                });

                builder.create().show();
            }
        });
    }

    /*************
     * ZOOM
     * ***************/

    @Override
    public void onZoomAuthIdentityExpired() {

    }

    @Override
    public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
        Utilities.showDebug("zoom SDK Version", ZoomSDK.getInstance().getVersion(this));
        // A non-zero errorCode means setup failed, and both codes are shown in a warning toast;
        // zero only logs a debug line.
        if (errorCode != 0) {
            Utilities.CustomToast.show("Failed to initialize Zoom SDK. Error: "+errorCode+ ", internalErrorCode="+internalErrorCode, Utilities.CustomToast.WARNING);
        } else {
            Utilities.showDebug("Zoom SDK", "Initialized");
        }
    }
}
