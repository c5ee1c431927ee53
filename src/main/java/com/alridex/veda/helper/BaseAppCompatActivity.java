/*
 * Base activity with two setup calls that both take the stored "#RRGGBB" colour string.
 * setStatusBar darkens that colour through ColorGenerator and paints the window's status bar with
 * it. configureToolbar makes the toolbar the action bar with an up arrow, sets the title and
 * paints the toolbar. Pressing that arrow finishes the activity.
 */
package com.alridex.veda.helper;

import android.graphics.Color;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/** The status bar and toolbar in the school's colour, with a back arrow, as every screen has them. */
public class BaseAppCompatActivity extends AppCompatActivity {

    public void setStatusBar(String primaryColor) {
        // Color.parseColor throws IllegalArgumentException for an empty or malformed string, so
        // the colour must be set before either call.
        ColorGenerator colorGenerator = new ColorGenerator(Color.parseColor(primaryColor));
        getWindow().setStatusBarColor(Color.HSVToColor(colorGenerator.generateDarkColor()));
    }

    public void configureToolbar(Toolbar toolbar, String title, String primaryColor) {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        setTitle(title);
        toolbar.setBackgroundColor(Color.parseColor(primaryColor));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // finish() runs, but the item still goes to the superclass, and its answer is what gets
        // returned.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }
}
