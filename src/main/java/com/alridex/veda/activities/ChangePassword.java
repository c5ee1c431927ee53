/*
 * A plain screen titled with the changePassword string, built entirely by PlainScreenActivity.
 */
package com.alridex.veda.activities;

import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.helper.PlainScreenActivity;

public class ChangePassword extends PlainScreenActivity {
    public ChangePassword() {
        super(R.string.changePassword);
    }
}
