/*
 * Callback for a click on a list row; it receives the clicked view and its adapter position.
 */
package com.alridex.veda.school_meridian.interfaces;

import android.view.View;

public interface OnCustomClickListener {
    void OnCustomClick(View view, int position);
}
