/*
 * Shows the about screen: the toolbar and status bar take the stored primaryColor, and the staff
 * list comes from the Staff fragment placed in staffContainer. That Staff is
 * com.alridex.veda.fragment.Staff, not the model class of the same name in this package.
 */
package com.alridex.veda.about_us;

import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.fragment.Staff;
import com.alridex.veda.helper.BaseAppCompatActivity;

/** The about screen: the school's staff (the Staff fragment). */
public class AboutUsActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        String primaryColor = PreferenceManager.getDefaultSharedPreferences(this).getString("primaryColor", "");
        setStatusBar(primaryColor);
        configureToolbar(findViewById(R.id.toolbar), getString(R.string.aboutUs), primaryColor);

        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.staffContainer, new Staff()).commit();
        }
    }
}
