/*
 * Online class screen; all its behaviour comes from PlainScreenActivity, which is given the
 * online_class string resource.
 */
package com.alridex.veda.online_classs;

import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.helper.PlainScreenActivity;

public class OnlineClassActivity extends PlainScreenActivity {
    public OnlineClassActivity() {
        super(R.string.online_class);
    }
}
