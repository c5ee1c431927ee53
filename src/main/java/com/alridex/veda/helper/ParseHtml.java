/*
 * Turns HTML text into a Spanned for text views; null is treated as an empty string.
 */
package com.alridex.veda.helper;

import android.text.Html;
import android.text.Spanned;

public class ParseHtml {
    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }
}
