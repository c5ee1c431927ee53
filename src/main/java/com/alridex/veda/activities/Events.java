/*
 * A plain screen titled with the event string, built by PlainScreenActivity.
 */
package com.alridex.veda.activities;

import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.helper.PlainScreenActivity;

public class Events extends PlainScreenActivity {
    public Events() {
        super(R.string.event);
    }
}
