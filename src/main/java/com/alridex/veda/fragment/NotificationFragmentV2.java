/*
 * Shows the notifications screen and clears the unread-notification markers in default shared
 * preferences. onCreateView loads the stored primary colour and tints the status bar.
 * onViewCreated then reads the login flag for the stored user name, styles the toolbar, and builds
 * either a two-tab pager (personal and general) or a single general list. Both onViewCreated and
 * onResume zero the unread markers, so they clear on first display and on each return. While the
 * fragment is resumed, a local broadcast receiver turns each matching broadcast into a dialog that
 * can be dismissed.
 */
package com.alridex.veda.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.adapter.DownloadsViewPagerAdapter;
import com.alridex.veda.helper.ColorGenerator;

public class NotificationFragmentV2 extends Fragment {

    private TabLayout tlNotification;
    private ViewPager vpNotification;
    /**
     * Set from the per-user login key in onViewCreated; setUpViewPager branches on it, so it must
     * be read before that call.
     */
    boolean loginStatus=false;
    private DownloadsViewPagerAdapter adapter;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private Toolbar toolbar;
    /**
     * Colour string read in onCreateView and passed to Color.parseColor for the status bar,
     * toolbar and tab strip, so it must be in a format parseColor accepts.
     */
    private String primaryColor;
    private FrameLayout notLoginGeneralNotificationContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Read here rather than in onViewCreated because setStatusBarColor, called next, needs it
        // before the view exists.
        primaryColor = prefs.getString("primaryColor", "");

        setStatusBarColor();
        return inflater.inflate(R.layout.fragment_notification, container, false);

    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String userName = prefs.getString("userName", "");
        // The login key is suffixed with the user name: for example, name "u1" is looked up as
        // "loggedInu1". With no stored name the key is just "loggedIn".
        loginStatus = prefs.getBoolean("loggedIn" + userName, false);

        // Order matters: the views must be found before the toolbar and pager use them, and
        // loginStatus must already be set before setUpViewPager runs.
        initializeViews(view);
        configureToolbar();
        initializeListeners();
        setUpViewPager();

        //reset notification count
        try {
            editor = prefs.edit();
            // The count is one shared key while the flag is per user, so only the current user's
            // flag is cleared.
            editor.putInt("unreadNotificationCount", 0);
            editor.putBoolean("unreadNotification" + userName, false);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    private void setStatusBarColor(){
        Window window = getActivity().getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // generateDarkColor yields HSV components, which HSVToColor turns back into a colour
            // int; the status bar colour API exists only from Lollipop, hence the version check.
            float[] darkColor = new ColorGenerator(Color.parseColor(primaryColor)).generateDarkColor();
            window.setStatusBarColor(Color.HSVToColor(darkColor));
        }
    }


    private void initializeViews(View view) {

        toolbar = view.findViewById(R.id.toolbarNotitif);
        tlNotification = view.findViewById(R.id.tlNotification);

        vpNotification = view.findViewById(R.id.vpNotification);
        notLoginGeneralNotificationContainer = view.findViewById(R.id.notLoginGeneralNotificationContainer);

    }

    private void configureToolbar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setTitle(getResources().getString(R.string.notifications));
        toolbar.setBackgroundColor(Color.parseColor(primaryColor));
    }

    private void initializeListeners() {


    }

    private void setUpViewPager(){
        if(loginStatus){
            tlNotification.setVisibility(View.VISIBLE);
            vpNotification.setVisibility(View.VISIBLE);
            notLoginGeneralNotificationContainer.setVisibility(View.GONE);

            // The child fragment manager ties the pages to this fragment's lifecycle rather than
            // to the activity's.
            adapter = new DownloadsViewPagerAdapter(getChildFragmentManager());

            Fragment fragment = new GeneralNotificationFragment();
            Bundle bundle = new Bundle();
            // Both pages are the same fragment class and differ only in the
            // "notification_category" argument: "custom" for the personal tab, "general" for the
            // other.
            bundle.putString("notification_category", "custom");
            fragment.setArguments(bundle);

            // Tabs appear in the order added: personal first, general second.
            adapter.addFragment(fragment, getResources().getString(R.string.personal_notification_category));


            fragment = new GeneralNotificationFragment();
            bundle = new Bundle();
            bundle.putString("notification_category", "general");
            fragment.setArguments(bundle);

            adapter.addFragment(fragment, getResources().getString(R.string.general_notification_category));

            tlNotification.setBackgroundColor(Color.parseColor(primaryColor));
            // Unselected tabs use the first colour, and the selected tab uses white.
            tlNotification.setTabTextColors(Color.parseColor("#B4FFFFFF"), Color.WHITE);
            // A transparent colour hides the selection indicator.
            tlNotification.setSelectedTabIndicatorColor(Color.TRANSPARENT);
            vpNotification.setAdapter(adapter);
            // setupWithViewPager builds the tabs from the adapter's page titles and keeps tab and
            // page selection in step.
            tlNotification.setupWithViewPager(vpNotification);
            tlNotification.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(vpNotification) {

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    super.onTabSelected(tab);
                }
            });
        }else {
            // Logged-out users see no tabs; only the general list is shown, placed directly into
            // its own container.
            tlNotification.setVisibility(View.GONE);
            vpNotification.setVisibility(View.GONE);
            notLoginGeneralNotificationContainer.setVisibility(View.VISIBLE);

            Fragment fragment = new GeneralNotificationFragment();
            Bundle bundle = new Bundle();
            bundle.putString("notification_category", "general");
            fragment.setArguments(bundle);

            FragmentTransaction ft=getChildFragmentManager().beginTransaction();
            // Added with tag "General"; commit is asynchronous, so the child appears once the
            // transaction runs.
            ft.add(R.id.notLoginGeneralNotificationContainer,fragment,"General").commit();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mNotificationReceiver);
    }

    /**
     * Shows the "title" and "message" extras of each matching local broadcast in a dialog, skipped
     * when the activity is finishing so no dialog is opened on a closing window.
     */
    protected BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!getActivity().isFinishing()) {
                // show the received notification in a dialog
                final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(intent.getStringExtra("title"));
                builder.setMessage(intent.getStringExtra("message"));
                // The empty click handler keeps the default behaviour, so the button only closes
                // the dialog.
                builder.setPositiveButton(getResources().getString(R.string.dismiss),
                        (dialog, which) -> {

                        });
                builder.create().show();
            }
        }
    };

    @Override
    public void onPause() {
        // Unregistering when paused means broadcasts sent while the screen is in the background
        // produce no dialog.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mNotificationReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Register mNotificationReceiver to receive messages.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mNotificationReceiver,
                new IntentFilter("1000"));
        // getView is null until a view has been created, so the reset runs only once the layout
        // exists; on the first resume it repeats the reset already done in onViewCreated.
        if(getView() != null){
            //reset notification count
            try {
                String userName = prefs.getString("userName", "");
                editor = prefs.edit();
                editor.putInt("unreadNotificationCount", 0);
                editor.putBoolean("unreadNotification" + userName, false);
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
