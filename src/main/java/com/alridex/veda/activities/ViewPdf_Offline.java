/*
 * Displays a PDF from the file path in the pdfPath extra, page by page in a PDFViewPager, under a
 * black status bar. While the screen is resumed, local broadcasts with action "1000" are shown as
 * dialogs.
 */
package com.alridex.veda.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alridex.shree_bajrabarahi_secondary_school.R;

import es.voghdev.pdfviewpager.library.PDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;

public class ViewPdf_Offline extends AppCompatActivity {
    private PDFViewPager pdfViewPager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meridian_activity_view_pdf_offline);

        final Window window = getWindow();
        // The black status bar needs API 21; older versions keep their default.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            window.setStatusBarColor(Color.BLACK);

        // Must run before the adapter is attached, since it assigns pdfViewPager.
        initializeView();
        //path of pdf file.
        String path = getIntent().getStringExtra("pdfPath");
        // The adapter reads the file at this path and is built with the application context.
        PDFPagerAdapter adapter = new PDFPagerAdapter(getApplicationContext(), path);
        pdfViewPager.setAdapter(adapter);

    }


    /**
     * Shows a notification broadcast as a dialog with its title and message extras, unless the
     * screen is finishing.
     */
    protected BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ViewPdf_Offline.this);
                // set the title of the pop up
                builder.setTitle(intent.getStringExtra("title"));
                //set the message
                builder.setMessage(intent.getStringExtra("message"));
                //set positive button here
                builder.setPositiveButton(getResources().getString(R.string.dismiss), new DialogInterface.OnClickListener() {
                    // Empty handler; the button closes the dialog on its own.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // onPause always runs before onStop and has already removed the receiver by this point.
        LocalBroadcastManager.getInstance(ViewPdf_Offline.this).unregisterReceiver(mNotificationReceiver);
    }

    @Override
    protected void onResume() {
        // Registered on each resume with the same action as the other screens, and removed in
        // onPause.
        LocalBroadcastManager.getInstance(ViewPdf_Offline.this).registerReceiver(mNotificationReceiver,
                new IntentFilter("1000"));
        super.onResume();
    }

    //unregisters the notification receiver
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(ViewPdf_Offline.this).unregisterReceiver(mNotificationReceiver);
        super.onPause();
    }

    private void initializeView(){
        pdfViewPager = findViewById(R.id.pdfViewPager);
    }
}
