/*
 * Shows an online PDF in a WebView through the Google Docs viewer and, when the caller asks for
 * it, offers a download button. A progress dialog appears while loading and is hidden by fixed
 * timers, not by page completion. A page that finishes with an empty title is reloaded. Downloads
 * run through ImageDownloader with this activity as listener, whose onSuccess and onFailure close
 * the dialog and show a toast. Without a connection a different layout is set and nothing is
 * loaded.
 */
package com.alridex.veda.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.ImageDownloader;
import com.alridex.veda.Utilities.Utilities;
import com.alridex.veda.helper.ColorGenerator;

public class ViewPDF extends AppCompatActivity implements ImageDownloader.DownloadSuccessListener {
    private Toolbar toolbar;
    private WebView webView;
    private ProgressDialog progressDialog;
    /**
     * File URL from the pdfPath extra, used by both the viewer and the download.
     */
    private String pdfURL;
    private String primaryColor;
    /**
     * Download button, looked up in configureToolbar and hidden unless isDownload is set.
     */
    private ImageView download;
    /**
     * Read from the intent only in the online branch, so it stays false without a connection.
     */
    private boolean isDownload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpdf);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        //gets the primary color of the app theme.
        primaryColor = prefs.getString("primaryColor", "");

        // The status bar follows the theme color, while the toolbar gets a fixed dark color in
        // configureToolbar.
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ColorGenerator colorGenerator = new ColorGenerator(Color.parseColor(primaryColor));
            window.setStatusBarColor(Color.HSVToColor(colorGenerator.generateDarkColor()));
        }
        // Must run before the download button is used below, since it is the method that finds the
        // button.
        configureToolbar();

        // The dialog must exist before the first show; the download click later replaces this
        // instance.
        configureProgressDialog();
        if (new Utilities(getApplicationContext()).hasInternetConnection()) {
            showProgressDialog();

            webView = findViewById(R.id.webView);
            // JavaScript is enabled for the embedded viewer page, and the Callback client keeps
            // navigation inside the WebView.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new Callback());
            // Clear cache
            webView.clearCache(true);
            webView.clearHistory();
            webView.getSettings().setBuiltInZoomControls(true);

            pdfURL = getIntent().getStringExtra("pdfPath");
            isDownload = getIntent().getBooleanExtra("isDownload", false);
            // The file URL is appended as the url parameter of the Google Docs viewer, which
            // renders the PDF as a web page.
            webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + pdfURL);
            // The dialog closes after a fixed three seconds, whether or not the page has loaded.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                }
            }, 3000);
        } else {
            // Offline, a separate layout is shown and no page is requested.
            setContentView(R.layout.meridian_activity_pdf_reader);
        }

        // Only callers that pass isDownload as true see the button.
        if(isDownload) {
            download.setVisibility(View.VISIBLE);
        }

        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces the shared progressDialog field, so onSuccess and onFailure dismiss
                // this download dialog, and any delayed hide from page loading that is still
                // pending acts on it too.
                progressDialog = new ProgressDialog(ViewPDF.this);
                progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(ViewPDF.this, R.drawable.progress_dialog_icon));
                progressDialog.setMessage("Downloading File...");
                progressDialog.show();
                try {
                    // Starts the download with type "pdf"; the catch covers only exceptions thrown
                    // while starting it.
                    new ImageDownloader(ViewPDF.this, "pdf", ViewPDF.this).execute(pdfURL);
                } catch (Exception e) {
                    e.printStackTrace();
                    Utilities.CustomToast.show("Download Failed!", Utilities.CustomToast.WARNING);
                }

            }
        });
    }

    private void configureToolbar() {
        toolbar = findViewById(R.id.imageAppBar);
        download = findViewById(R.id.download);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // A fixed dark toolbar color, not the theme color.
            toolbar.setBackgroundColor(Color.parseColor("#212121"));
        }
    }

    //handles the back arrow on the toolbar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }


    //shows a received notification in a dialog
    protected BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips the dialog while the activity is finishing, so nothing is attached to a
            // closing screen.
            if (!isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ViewPDF.this);
                builder.setTitle(intent.getStringExtra("title")); // set the title of the pop up
                builder.setMessage(intent.getStringExtra("message")); //set the message
                //set positive button here
                builder.setPositiveButton(getResources().getString(R.string.dismiss), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                // The dismiss button's empty handler is enough, since AlertDialog buttons close
                // the dialog themselves.
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(ViewPDF.this).unregisterReceiver(mNotificationReceiver);
    }

    @Override
    protected void onResume() {
        // Registered in onResume and removed in onPause, so notification dialogs only appear while
        // the viewer is in front.
        LocalBroadcastManager.getInstance(ViewPDF.this).registerReceiver(mNotificationReceiver,
                new IntentFilter("1000"));
        super.onResume();
    }

    //unregisters the notification receiver
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(ViewPDF.this).unregisterReceiver(mNotificationReceiver);
        super.onPause();
    }

    @Override
    public void onSuccess(Uri uri) {
        // Closes the download dialog created by the click handler.
        progressDialog.dismiss();
        Utilities.CustomToast.show("File Saved", Utilities.CustomToast.SUCCESS);
    }

    @Override
    public void onFailure() {
        progressDialog.dismiss();

        Utilities.CustomToast.show("Download Failed!", Utilities.CustomToast.WARNING);
    }

    /**
     * Keeps page loads inside the WebView, shows the loading dialog on each page start and reloads
     * untitled pages.
     */
    private class Callback extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Every page start, including reloads from onPageFinished, shows the dialog again and
            // closes it four seconds later.
            showProgressDialog();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                }
            }, 4000);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // An empty title triggers a reload, which repeats for as long as finished pages come
            // back untitled.
            if (view.getTitle().equals("")) {
                view.reload();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the URL itself instead of handing it to
            // another app.
            return false;
        }
    }

    private void configureProgressDialog() {
        progressDialog = new ProgressDialog(ViewPDF.this);
        progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.progress_dialog_icon));
        progressDialog.setMessage(getResources().getString(R.string.loadingPdf));
    }

    private void showProgressDialog() {
        // Both helpers do nothing while Utilities.isActivityFinishing returns true; the delayed
        // hides can fire after the user has left the screen.
        if (Utilities.isActivityFinishing(ViewPDF.this)) return;
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    private void hideProgressDialog() {
        if (Utilities.isActivityFinishing(ViewPDF.this)) return;
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }
}
