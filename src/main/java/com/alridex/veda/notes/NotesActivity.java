/*
 * Hosts the notes screen: a toolbar and a tab strip over a pager with two pages, the online notes
 * list first and the downloaded notes second. The theme colour is read from default preferences
 * under "primaryColor" and applied to the status bar, toolbar and tab strip.
 */
package com.alridex.veda.notes;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.adapter.DownloadsViewPagerAdapter;
import com.alridex.veda.helper.BaseAppCompatActivity;

public class NotesActivity extends BaseAppCompatActivity {
    private String primaryColor;
    private Toolbar toolbar;
    private TabLayout tlNotes;
    private ViewPager vpNotes;
    private DownloadsViewPagerAdapter adapter;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        primaryColor = prefs.getString("primaryColor", "");
        setStatusBar(primaryColor);

        // Must run before configureToolbar and setUpViewPager, which use the toolbar, tab and
        // pager fields it fills.
        initializeViews();
        configureToolbar(toolbar,getResources().getString(R.string.notes),primaryColor);
        setUpViewPager();

    }

    public void initializeViews() {
        toolbar = findViewById(R.id.assetsToolbar);
        tlNotes = findViewById(R.id.tlNotes);
        vpNotes = findViewById(R.id.vpNotes);
    }

    private void setUpViewPager(){
        adapter = new DownloadsViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new NotesFragment(),"Notes");
        adapter.addFragment(new DownloadedNotesFragment(),"Downloaded");
        tlNotes.setBackgroundColor(Color.parseColor(primaryColor));
        // Unselected titles use white with an alpha of 0xB4 and the selected title full white;
        // with the indicator made transparent, text colour alone marks the current tab.
        tlNotes.setTabTextColors(Color.parseColor("#B4FFFFFF"),Color.WHITE);
        tlNotes.setSelectedTabIndicatorColor(Color.TRANSPARENT);
        vpNotes.setAdapter(adapter);
        // setupWithViewPager builds one tab per pager page from the adapter's page titles.
        tlNotes.setupWithViewPager(vpNotes);

        // The overriding onTabSelected only calls super, so selecting a tab just moves the pager
        // to that page.
        tlNotes.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(vpNotes){
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
            }
        });

    }
}
