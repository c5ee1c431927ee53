/*
 * Shows a web page in a WebView under a toolbar titled with privacy_policy, with the status bar
 * and toolbar coloured from the stored primaryColor.
 */
package com.alridex.veda.activities;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.preference.PreferenceManager;

import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.Constants.AppConstants;
import com.alridex.veda.helper.BaseAppCompatActivity;

/** The school's privacy policy page. */
public class WebActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        String primaryColor = PreferenceManager.getDefaultSharedPreferences(this).getString("primaryColor", "");
        setStatusBar(primaryColor);
        configureToolbar(findViewById(R.id.toolbar), getString(R.string.privacy_policy), primaryColor);
        WebView webView = findViewById(R.id.webView);
        // The page address ends in AppConstants.appId, so each school gets its own page from the
        // same server path.
        webView.loadUrl("https://www.school-app.example/school/privacyPolicy/" + AppConstants.appId);
    }
}
