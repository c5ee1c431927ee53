/*
 * An activity showing one shared layout whose toolbar title comes from a string resource named by
 * the subclass. The toolbar and status bar colours come from the stored "primaryColor" string.
 */
package com.alridex.veda.helper;

import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.alridex.shree_bajrabarahi_secondary_school.R;

/** A screen of the larger program that this app only opens: the shared toolbar with its title, nothing more. */
public class PlainScreenActivity extends BaseAppCompatActivity {
    private final int titleRes;

    /**
     * The system creates activities through a no-argument constructor, so each subclass needs one
     * that passes its title resource here.
     */
    protected PlainScreenActivity(int titleRes) {
        this.titleRes = titleRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_screen);
        // The one stored colour string feeds both the status bar and the toolbar.
        String primaryColor = PreferenceManager.getDefaultSharedPreferences(this).getString("primaryColor", "");
        setStatusBar(primaryColor);
        configureToolbar(findViewById(R.id.toolbar), getString(titleRes), primaryColor);
    }
}
