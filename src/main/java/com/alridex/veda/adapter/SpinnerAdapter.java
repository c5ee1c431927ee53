/*
 * Builds empty string adapters for spinners.
 */
package com.alridex.veda.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

public class SpinnerAdapter {
    private final Context context;

    public SpinnerAdapter(Context context) {
        this.context = context;
    }

    /** An empty list for a spinner, filled by the caller. */
    public ArrayAdapter<String> spinnerAdapter() {
        // The closed spinner uses the platform's single-item layout, and the open list uses its
        // drop-down layout.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }
}
