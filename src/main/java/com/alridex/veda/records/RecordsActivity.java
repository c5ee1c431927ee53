/*
 * Records screen; all its behaviour comes from PlainScreenActivity, which is given the records
 * string resource.
 */
package com.alridex.veda.records;

import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.helper.PlainScreenActivity;

public class RecordsActivity extends PlainScreenActivity {
    public RecordsActivity() {
        super(R.string.records);
    }
}
