/*
 * Builds, shows and returns a dialog with no title in the CustomAlertDialog_Notification style,
 * with the message passed through ParseHtml.fromHtml first.
 */
package com.alridex.veda.Classes;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.helper.ParseHtml;

public class PrepareAlertDialog {
    /** A message with an OK button that dismisses it. */
    public static AlertDialog alertDialogWithoutTitle(Context context, String message) {
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.CustomAlertDialog_Notification)
                .setMessage(ParseHtml.fromHtml(message))
                .setPositiveButton(R.string.ok, (d, which) -> d.dismiss())
                .create();
        // The dialog is shown before it is returned, so the caller gets one already on screen and
        // need keep it only to dismiss it.
        dialog.show();
        return dialog;
    }
}
