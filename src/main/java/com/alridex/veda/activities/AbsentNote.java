/*
 * Shows the signed-in user's leave notes and lets them write a new one in a bottom-anchored
 * dialog. The notes are cached as JSON in preferences under "attendanceNote" plus userName.
 * getAttendanceNoteFromJson parses that cache into attendanceModelList, and when the device is
 * online GetAttendanceNote fetches fresh JSON, overwrites the cache and parses it again. In the
 * compose dialog, onActivityResult appends picked files to addedImagePaths and captionList, which
 * grow in step. Sending runs prepareImageToUpload on an IO thread, then uploadImageToS3, then
 * sendLeaveNoteToServer, which posts the note, fetches the list again and clears the attachment
 * state.
 */
package com.alridex.veda.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.FilePath;
import com.alridex.veda.Image_util.ImageUtil;
import com.alridex.veda.Utilities.EqualSpacingRecyclerViewItemDecorationLinearLayout;
import com.alridex.veda.Utilities.EqualSpacingRecyclerViewItemDecorationLinearLayout2;
import com.alridex.veda.Utilities.FileHelper;
import com.alridex.veda.Utilities.Utilities;
import com.alridex.veda.adapter.AbsentNoteListAdapter;
import com.alridex.veda.adapter.AddedImageVedaAdapter;
import com.alridex.veda.adapter.SpinnerAdapter;
import com.alridex.veda.amazon.S3FileUpload;
import com.alridex.veda.amazon.S3SignedUrlModel;
import com.alridex.veda.eclassroom.model.ImageCompressModel;
import com.alridex.veda.helper.ColorGenerator;
import com.alridex.veda.helper.ParseHtml;
import com.alridex.veda.json.GetAttendanceNote;
import com.alridex.veda.json.SendAttendanceNote;
import com.alridex.veda.model.AssignmentFile;
import com.alridex.veda.model.AttendanceModel;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbsentNote extends AppCompatActivity implements View.OnClickListener {
    /**
     * Backing list for the notes view, shared by both JSON parsers and by setLayoutVisibility.
     * Each AbsentNoteListAdapter is built on this same list instance, and the list is cleared and
     * refilled in place rather than replaced.
     */
    private final List<AttendanceModel> attendanceModelList = new ArrayList<>();
    /**
     * Shows the "title" and "message" extras of a received broadcast as an alert. It returns early
     * while the activity is finishing, so no dialog is built for a window that is going away.
     */
    protected BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFinishing()) {
                return;
            }
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(AbsentNote.this, R.style.CustomAlertDialog_Notification);
            alertDialog.setTitle(intent.getStringExtra("title"));
            alertDialog.setMessage(intent.getStringExtra("message"));
            // The handler is empty because an AlertDialog button already dismisses its dialog when
            // pressed.
            alertDialog.setPositiveButton(getResources().getString(R.string.dismiss), (dialog, which) -> {

            });

            final AlertDialog alert = alertDialog.create();
            alert.show();
        }
    };
    /**
     * Attachment strip adapter for the compose dialog. prepareDialog creates a new one for each
     * dialog, and onActivityResult pushes picked files into it, so a dialog must be open before
     * picker results arrive.
     */
    AddedImageVedaAdapter addedImageVedaAdapter;
    private SharedPreferences sharedPreferences;
    /**
     * userName is appended to the "loggedIn" and "attendanceNote" preference keys, so each user
     * keeps a separate login flag and note cache. primaryColor must hold a string that
     * Color.parseColor accepts, such as "#RRGGBB", because the status bar, toolbar and dialog all
     * parse it and parseColor throws on anything else.
     */
    private String userName, primaryColor;
    private Toolbar toolbar;
    private RecyclerView absentNoteList;
    private RelativeLayout no_data_placeholder, parentNoDataRL;
    private RecyclerView rvAddedAndSubmittedFiles;
    /**
     * One caption per attachment, added as "" each time onActivityResult appends a file. It is
     * sent as the caption array, so its order has to match addedImagePaths.
     */
    public List<String> captionList = new ArrayList<>();
    /**
     * Declared as Object, but the upload step only processes Uri entries, and onActivityResult
     * only ever adds Uris.
     */
    ArrayList<Object> addedImagePaths = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The call order matters here. getThemeColor must run before setStatusBarColor and
        // configureToolbar, since both parse primaryColor. initializeViews must run before
        // configureToolbar and before the list setup, because both use fields it assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abscent);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AbsentNote.this);
        userName = sharedPreferences.getString("userName", "");
        getThemeColor();
        setStatusBarColor();
        initializeViews();
        configureToolbar();
        absentNoteList.setLayoutManager(new LinearLayoutManager(this));
        absentNoteList.setHasFixedSize(false);
        absentNoteList.addItemDecoration(new EqualSpacingRecyclerViewItemDecorationLinearLayout());

        // Runs last so that the RecyclerView already has its layout manager and decoration when
        // the first adapter is attached.
        prepareLeaveNoteRecyclerView();
    }


    /**
     * The inflated menu supplies the R.id.newAppreciation item, which onOptionsItemSelected uses
     * to open the compose dialog.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_new_appreciation_student, menu);
        return true;
    }

    private void setStatusBarColor() {
        Window window = this.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Builds the status bar color as a darker shade of primaryColor: ColorGenerator
            // returns HSV components, and HSVToColor turns them back into an int. The version
            // guard is there because Window.setStatusBarColor exists only from API 21.
            window.setStatusBarColor(Color.HSVToColor(new ColorGenerator(Color.parseColor(primaryColor)).generateDarkColor()));
        }
    }

    private void initializeViews() {
        toolbar = findViewById(R.id.absentToolbar);
        absentNoteList = findViewById(R.id.absent_note_list);
        no_data_placeholder = findViewById(R.id.no_data_placeholder);
        parentNoDataRL = findViewById(R.id.parentNoDataRL);
    }

    private void configureToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            // The toolbar color and title are applied only when setSupportActionBar has produced
            // an action bar.
            toolbar.setBackgroundColor(Color.parseColor(primaryColor));
            setTitle(getResources().getString(R.string.leaveNote));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters the receiver a second time on stop. onPause has already done this, so this
        // call finds the receiver already removed.
        LocalBroadcastManager.getInstance(AbsentNote.this).unregisterReceiver(mNotificationReceiver);
    }

    @Override
    protected void onResume() {
        // Receives only local broadcasts with action "1000", and only while the activity is
        // resumed.
        LocalBroadcastManager.getInstance(AbsentNote.this).registerReceiver(mNotificationReceiver,
                new IntentFilter("1000")
        );
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause() to pair with the registration in onResume, so alerts
        // only appear while the screen is in the foreground.
        LocalBroadcastManager.getInstance(AbsentNote.this).unregisterReceiver(mNotificationReceiver);
        super.onPause();
    }

    private void getThemeColor() {
        primaryColor = sharedPreferences.getString("primaryColor", "");
    }

    /**
     * When the user is not logged in, it shows a toast and returns without touching the cache or
     * the network. When logged in, any cached notes are shown at once and then refreshed if a
     * connection exists. With no cache and no connection, neither branch runs, so
     * setLayoutVisibility is never called and the views keep their layout defaults.
     */
    private void prepareLeaveNoteRecyclerView() {
        final String appUserId = sharedPreferences.getString("app_user_id", "");
        final String publicKey = sharedPreferences.getString("publicKey", "");

        boolean isLoggedIn = sharedPreferences.getBoolean("loggedIn" + userName, false);
        if (!isLoggedIn) {
            Utilities.CustomToast.show(getResources().getString(R.string.loginFirst), Utilities.CustomToast.WARNING);
            return;
        } else if (sharedPreferences.contains("attendanceNote" + userName)) {
            getAttendanceNoteFromJson();
            setLayoutVisibility();
        }

        Utilities utilities = new Utilities(getApplicationContext());
        if (utilities.hasInternetConnection()) {
            final ProgressDialog pd = new ProgressDialog(AbsentNote.this);
            final Drawable drawable =
                    ContextCompat.getDrawable(AbsentNote.this, R.drawable.loader);
            pd.setIndeterminateDrawable(drawable);
            pd.setMessage(getResources().getString(R.string.gettingLeaveNotes));
            pd.show();

            // The callback reports success as the string "true". On any other result the cache and
            // list stay as they were. The progress dialog is dismissed in both cases.
            new GetAttendanceNote().getAttendanceNoteFromServer(appUserId, publicKey, (result, attendanceNote) -> {
                if (result.equals("true")) {
                    SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
                    prefsEditor.putString("attendanceNote" + userName, attendanceNote);
                    prefsEditor.apply();

                    getAttendanceNoteFromJson();
                    setLayoutVisibility();
                }
                pd.dismiss();
            });
        }
    }

    /**
     * Parses the cached JSON array into attendanceModelList. Each element needs the keys id,
     * cause, detail, added_date, absent_from and absent_to, plus an images array of objects with
     * caption and file. A missing key or a malformed or empty cache string throws JSONException,
     * which stops parsing; notes added before the failure stay in the list.
     */
    private void getAttendanceNoteFromJson() {
        String attendanceNote = sharedPreferences.getString("attendanceNote" + userName, "");
        // Clearing first keeps repeated calls, first from the cache and then after the network
        // refresh, from duplicating notes.
        attendanceModelList.clear();
        try {
            JSONArray jsonArray = new JSONArray(attendanceNote);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                AttendanceModel model = new AttendanceModel();
                model.setId(object.getString("id"));
                model.setCause(object.getString("cause"));
                model.setDetail(object.getString("detail"));
                model.setAddedDate(object.getString("added_date"));
                model.setAbsentFrom(object.getString("absent_from"));
                model.setAbsentTo(object.getString("absent_to"));

                ArrayList<AssignmentFile> imageList = new ArrayList<>();
                JSONArray images = object.getJSONArray("images");
                for (int j = 0; j < images.length(); j++) {
                    String caption = images.getJSONObject(j).getString("caption");
                    String url = images.getJSONObject(j).getString("file");
                    // Each attachment becomes an AssignmentFile holding the caption, an empty
                    // middle argument and the file URL.
                    imageList.add(new AssignmentFile(caption, "", url));
                }

                model.setImageList(imageList);
                attendanceModelList.add(model);
                // The adapter is attached inside the loop, once per note. With an empty array it
                // is never replaced, and the view keeps whatever adapter it had before.
                absentNoteList.setAdapter(new AbsentNoteListAdapter(AbsentNote.this, attendanceModelList));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new compose dialog on each call. It clears captionList and addedImagePaths, so
     * attachments picked for an earlier dialog are dropped. It also points
     * rvAddedAndSubmittedFiles and addedImageVedaAdapter at this dialog's views before any picker
     * result can arrive.
     */
    private void prepareDialog() {
        final AlertDialog.Builder myBuild = new AlertDialog.Builder(AbsentNote.this);
        View myView = View.inflate(AbsentNote.this, R.layout.absent_note_detail_dialog, null);
        myBuild.setView(myView);

        TextView dialogTitle = myView.findViewById(R.id.title);
        final EditText causeET = myView.findViewById(R.id.cause);
        final EditText detailET = myView.findViewById(R.id.details);

        final Spinner fromDate = myView.findViewById(R.id.from_date);
        final Spinner toDate = myView.findViewById(R.id.to_date);

        // This field is reassigned to the new dialog's RecyclerView. onActivityResult and
        // prepareAddImageAdapter rely on it referring to the dialog that is open.
        rvAddedAndSubmittedFiles = myView.findViewById(R.id.recycler_view_new_style);
        captionList.clear();
        addedImagePaths.clear();
        prepareAddImageAdapter();

        final Button sendButton = myView.findViewById(R.id.send);

        // The title strip and send button take the same primaryColor as the toolbar.
        dialogTitle.setBackgroundColor(Color.parseColor(primaryColor));
        sendButton.setBackgroundColor(Color.parseColor(primaryColor));

        //set spinner adapter
        ArrayAdapter<String> fromArrayAdapter = new SpinnerAdapter(this).spinnerAdapter();
        fromDate.setTag(getResources().getString(R.string.from1));
        List<String> fromSpinnerValues = prepareSpinnerView();
        // The first spinner entry is the literal text "Date", followed by the 32 dates from
        // prepareSpinnerView, so a fresh spinner shows "Date". The send check compares the
        // selection against R.string.selectDate.
        String hintFrom = "Date";
        fromArrayAdapter.add(hintFrom);

        for (int i = 0; i < fromSpinnerValues.size(); i++) {
            fromArrayAdapter.add(fromSpinnerValues.get(i));
        }
        fromDate.setAdapter(fromArrayAdapter);

        ArrayAdapter<String> toArrayAdapter = new SpinnerAdapter(this).spinnerAdapter();
        toDate.setTag(getResources().getString(R.string.to1));
        // The to spinner gets its own list from a second prepareSpinnerView call, which holds the
        // same 32 dates unless the day changes between the two calls.
        List<String> toSpinnerValues = prepareSpinnerView();
        String hintTo = "Date";
        toArrayAdapter.add(hintTo);

        for (int j = 0; j < toSpinnerValues.size(); j++) {
            toArrayAdapter.add(toSpinnerValues.get(j));
        }
        toDate.setAdapter(toArrayAdapter);

        final AlertDialog dialog = myBuild.create();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Makes the dialog full width and anchors it to the bottom. Clearing FLAG_DIM_BEHIND with
        // &= ~ removes only that bit and keeps the other window flags.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        dialog.show();

        // Login is checked again when the button is tapped, reading preferences fresh, since the
        // flag may have changed after the dialog opened.
        sendButton.setOnClickListener(v -> {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AbsentNote.this);
            boolean isLoggedIn = preferences.getBoolean("loggedIn" + userName, false);
            if (!isLoggedIn) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AbsentNote.this);
                builder.setMessage(getResources().getString(R.string.loginToSend));
                builder.setPositiveButton(getResources().getString(R.string.ok), (loginAlert, which) -> loginAlert.dismiss());
                builder.create().show();
            } else {
                String causeText = causeET.getText().toString();
                String detailText = detailET.getText().toString();
                // Both text fields must be non-empty. Whitespace-only text passes, because the
                // check compares against "" without trimming.
                if (!detailText.equals("") && !causeText.equals("")) {
                    if (!fromDate.getSelectedItem().toString().equals(getResources().getString(R.string.selectDate)) &&
                            !toDate.getSelectedItem().toString().equals(getResources().getString(R.string.selectDate))) {
                        final String appUserId = preferences.getString("app_user_id", "");
                        final String publicKey = preferences.getString("publicKey", "");
                        final ProgressDialog pd = new ProgressDialog(AbsentNote.this);
                        final Drawable drawable =
                                ContextCompat.getDrawable(AbsentNote.this, R.drawable.loader);
                        pd.setIndeterminateDrawable(drawable);
                        pd.setMessage(getResources().getString(R.string.sendingLeaveNote));
                        pd.show();
                        // The dates are passed on as their displayed text, such as "Tue, Jan 31,
                        // <year>". sendLeaveNoteToServer converts them with convertAbsentNoteDate.
                        String from = fromDate.getSelectedItem().toString();
                        String to = toDate.getSelectedItem().toString();

                        // The compose dialog and progress dialog are handed down the upload chain.
                        // The progress dialog is closed at its end or on error, and the compose
                        // dialog only after the server reply is acknowledged.
                        prepareImageToUpload(dialog, pd, causeText, detailText, from, to);
                    } else {
                        setAlert(getResources().getString(R.string.writeAllDetails));
                    }
                } else {
                    setAlert(getResources().getString(R.string.writeAllDetails));
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    /**
     * Home closes the screen and the add item opens the compose dialog. The superclass result is
     * returned in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            case R.id.newAppreciation:
                prepareDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns 32 labels in the form "Day, Mon d, yyyy", starting with today and then one label per
     * following day. Calendar.add rolls over month and year boundaries. For example, day-of-month
     * 31 in month 0 is followed by day 1 in month 1, giving "..., Jan 31, ..." then "..., Feb 1,
     * ...".
     */
    private ArrayList<String> prepareSpinnerView() {
        int day;
        int date;
        int year;
        int month;
        final ArrayList<String> datesList = new ArrayList<>();
        final Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        date = calendar.get(Calendar.DAY_OF_MONTH);
        day = calendar.get(Calendar.DAY_OF_WEEK);
        month = calendar.get(Calendar.MONTH);
        String localDate = returnDay(String.valueOf(day)) + ", " + returnMonth(String.valueOf(month)) + " " + String.valueOf(date) + ", " + String.valueOf(year);
        datesList.add(localDate);

        // i runs from 0 to 30 inclusive, which adds 31 days after today.
        for (int i = 0; i <= 30; i++) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            year = calendar.get(Calendar.YEAR);
            date = calendar.get(Calendar.DAY_OF_MONTH);
            day = calendar.get(Calendar.DAY_OF_WEEK);
            month = calendar.get(Calendar.MONTH);
            String dat = returnDay(String.valueOf(day)) + ", " + returnMonth(String.valueOf(month)) + " " + String.valueOf(date) + ", " + String.valueOf(year);
            datesList.add(dat);
        }

        return datesList;
    }

    /**
     * Maps Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday, to a three-letter name. An
     * unmatched value is returned as the same digit string.
     */
    private String returnDay(String day) {
        switch (day) {
            case "1":
                day = "Sun";
                break;
            case "2":
                day = "Mon";
                break;
            case "3":
                day = "Tue";
                break;
            case "4":
                day = "Wed";
                break;
            case "5":
                day = "Thu";
                break;
            case "6":
                day = "Fri";
                break;
            case "7":
                day = "Sat";
                break;
            default:
                break;
        }
        return day;
    }

    /**
     * Calendar.MONTH is zero-based, so "0" becomes "Jan" and "11" becomes "Dec". Any other value
     * comes back unchanged.
     */
    private String returnMonth(String month) {
        switch (month) {
            case "0":
                month = "Jan";
                break;
            case "1":
                month = "Feb";
                break;
            case "2":
                month = "Mar";
                break;
            case "3":
                month = "Apr";
                break;
            case "4":
                month = "May";
                break;
            case "5":
                month = "Jun";
                break;
            case "6":
                month = "Jul";
                break;
            case "7":
                month = "Aug";
                break;
            case "8":
                month = "Sep";
                break;
            case "9":
                month = "Oct";
                break;
            case "10":
                month = "Nov";
                break;
            case "11":
                month = "Dec";
                break;
            default:
                break;
        }
        return month;
    }


    /**
     * Shows either the list or the placeholder, never both. Each time the placeholder is shown,
     * its image is reloaded through Glide and its header and footer texts are set again.
     */
    private void setLayoutVisibility() {
        if (attendanceModelList.size() > 0) {
            absentNoteList.setVisibility(View.VISIBLE);
            no_data_placeholder.setVisibility(View.GONE);
            parentNoDataRL.setVisibility(View.GONE);
        } else {
            absentNoteList.setVisibility(View.GONE);
            parentNoDataRL.setVisibility(View.VISIBLE);
            no_data_placeholder.setVisibility(View.VISIBLE);
            ImageView noDataHolderIv = no_data_placeholder.findViewById(R.id.no_data_holder_iv);


            Glide.with(this).load(R.mipmap.no_notes_placeholder).into(noDataHolderIv);
            TextView header = no_data_placeholder.findViewById(R.id.no_data_header);
            header.setText(R.string.no_leave_note_ph_title);

            TextView footer = no_data_placeholder.findViewById(R.id.no_data_footer);
            footer.setText(R.string.no_leave_note_ph_message);
        }
    }

    /**
     * The message is passed through ParseHtml.fromHtml, so HTML markup in string resources or
     * server messages is rendered rather than shown as tags.
     */
    private void setAlert(String msg) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(AbsentNote.this);

        builder.setMessage(ParseHtml.fromHtml(msg));
        builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * Sets a horizontal layout manager, decoration and new adapter on the RecyclerView of the
     * dialog being built. A fresh adapter means a new dialog starts with an empty strip.
     */
    private void prepareAddImageAdapter() {
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(AbsentNote.this, LinearLayoutManager.HORIZONTAL, false);
        rvAddedAndSubmittedFiles.setLayoutManager(linearLayoutManager2);
        rvAddedAndSubmittedFiles.addItemDecoration(new EqualSpacingRecyclerViewItemDecorationLinearLayout2(10, 0, 20, 0));
        addedImageVedaAdapter = new AddedImageVedaAdapter(AbsentNote.this, "", true);
        rvAddedAndSubmittedFiles.setAdapter(addedImageVedaAdapter);
    }

    /**
     * Each accepted branch appends to addedImagePaths and adds a matching "" to captionList. It
     * then passes the whole accumulated list to addImagePaths, not only the new entries.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 27 && resultCode == RESULT_OK) {
            // These results carry content Uris under "intent_path". Each is resolved to a file
            // path with FilePath.getPath and rewrapped as a file Uri.
            ArrayList<Uri> imagePaths = data.getParcelableArrayListExtra("intent_path");
            for (Uri uri : imagePaths) {
                Log.e("before uri", uri.toString());
                String path = FilePath.getPath(AbsentNote.this, uri);
                Log.e("path is", path);
                Uri newUri = Uri.fromFile(new File(path));
                Log.e("after uri", newUri.toString());

                addedImagePaths.add(newUri);
                captionList.add("");
            }
            addedImageVedaAdapter.addImagePaths(addedImagePaths);
        }

        if (requestCode == 42141 && resultCode == RESULT_OK) {
            // These results already carry plain file paths under "EXTRA_IMAGE_PATH", so they only
            // need wrapping as file Uris.
            ArrayList<String> imagePaths = data.getStringArrayListExtra("EXTRA_IMAGE_PATH");
            for (String imagePath : imagePaths) {
                Log.e("path is", imagePath);
                Uri uri = Uri.fromFile(new File(imagePath));
                Log.e("before uri", uri.toString());
                addedImagePaths.add(uri);
                captionList.add("");
            }
            addedImageVedaAdapter.addImagePaths(addedImagePaths);
        }
        // This branch does not check resultCode. Any exception inside it, for example from a null
        // data Intent or an unresolvable path, is caught and only logged.
        if (requestCode == 126) {
            try {
                Uri selectedFileUri = data.getData();
                // A Uri whose type checkFileType reports as .pdf, .png or .jpg is kept as is.
                // Anything else is resolved to a file path on KitKat and later, and checked again.
                if (Utilities.checkFileType(selectedFileUri).equalsIgnoreCase(".pdf") || Utilities.checkFileType(selectedFileUri).equalsIgnoreCase(".png") || Utilities.checkFileType(selectedFileUri).equalsIgnoreCase(".jpg")) {

                    addedImagePaths.add(selectedFileUri);
                    captionList.add("");
                    addedImageVedaAdapter.addImagePaths(addedImagePaths);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    final String path = FilePath.getPath(AbsentNote.this, selectedFileUri);

                    final Uri imageUri = Uri.fromFile(new File(path));
                    if (Utilities.checkFileType(imageUri).equalsIgnoreCase(".pdf") || Utilities.checkFileType(imageUri).equalsIgnoreCase(".png") || Utilities.checkFileType(imageUri).equalsIgnoreCase(".jpg")) {
                        addedImagePaths.add(imageUri);
                        captionList.add("");
                        addedImageVedaAdapter.addImagePaths(addedImagePaths);
                    } else {
                        Toast.makeText(this, "Please select Image or PDF", Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prepares the files for upload on Schedulers.io, because creating, converting and compressing
     * files blocks. The result is delivered on the main thread, where dialogs can be updated.
     */
    private void prepareImageToUpload(AlertDialog alertDialog, ProgressDialog progressDialog, String causeText, String detailText, String from, String to) {
        Observable.fromCallable(() -> {
            List<File> fileList = new ArrayList<>();
            List<String> fileNameList = new ArrayList<>();

            for (Object path : addedImagePaths) {
                if (path instanceof Uri) {
                    Uri uri = (Uri) path;
                    String fileType = Utilities.checkFileType(uri);
                    // HEIC files are converted to JPG and then compressed, and JPG files are
                    // compressed. Other types, such as PNG and PDF, are uploaded as created by
                    // FileHelper.
                    File file = FileHelper.createFile(fileType, uri);
                    if (fileType.equalsIgnoreCase(".heic")) {
                        file = ImageUtil.compressImage(ImageUtil.convertToJpg(file, file.getAbsolutePath()), ".jpg");
                    }
                    if (fileType.equalsIgnoreCase(".jpg")) {
                        file = ImageUtil.compressImage(file, fileType);
                    }
                    // fileList and fileNameList are filled together, so index i of one matches
                    // index i of the other.
                    fileList.add(file);
                    fileNameList.add(file.getName());
                }
            }
            return new ImageCompressModel(fileList, fileNameList);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ImageCompressModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ImageCompressModel compressModel) {
                        // fromCallable emits exactly one model, so the upload starts once, on the
                        // main thread.
                        uploadImageToS3(alertDialog, compressModel, progressDialog, causeText, detailText, from, to);

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Like an upload error: the wait ends and the compose dialog stays open.
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * With attachments, the progress text starts at "Uploading 1/N" and S3FileUpload advances it
     * per file. Once all uploads finish, the public URLs are collected in the order of
     * uploadedFiles and the note is sent. With no attachments, the note is sent at once with an
     * empty URL list.
     */
    private void uploadImageToS3(AlertDialog alertDialog, ImageCompressModel compressModel, ProgressDialog progressDialog, String causeText, String detailText, String from, String to) {
        if (compressModel.getFileNameList().size() > 0) {
            progressDialog.setMessage("Uploading " + "1/" + compressModel.getFileNameList().size());

            new S3FileUpload().uploadAssignmentVolley(compressModel.getFileNameList(), compressModel.getFileList(), new S3FileUpload.AssignmentFilesUploadedListener() {
                @Override
                public void onUploadComplete(List<S3SignedUrlModel> uploadedFiles) {
                    List<String> url = new ArrayList<>();
                    for (S3SignedUrlModel s3SignedUrlModel : uploadedFiles) {
                        url.add(s3SignedUrlModel.getPublic_url());
                    }
                    sendLeaveNoteToServer(alertDialog, url, progressDialog, causeText, detailText, from, to);
                }

                @Override
                public void onFileUploaded(int position) {
                    // The count shows the position as the uploader reports it against the total.
                    // With three files, a reported position of 2 shows "Uploading.. 2/3".
                    progressDialog.setMessage("Uploading.." + " " + position + "/" + compressModel.getFileNameList().size());
                }

                @Override
                public void onUploadError() {
                    // On either upload failure only the progress dialog closes. The compose dialog
                    // stays open with its text and attachments, so sending can be tried again.
                    progressDialog.dismiss();
                }

                @Override
                public void onUploadFailedInitially() {
                    progressDialog.dismiss();
                }
            });
        } else {
            sendLeaveNoteToServer(alertDialog, new ArrayList<>(), progressDialog, causeText, detailText, from, to);
        }
    }

    /**
     * Reads the user id and key fresh from preferences. The from and to spinner labels go through
     * convertAbsentNoteDate, the URLs through prepareImageArray and the captions through
     * prepareCaptionArray.
     */
    private void sendLeaveNoteToServer(AlertDialog alertDialog, List<String> imageUrl, ProgressDialog progressDialog, String causeText, String detailText, String from, String to) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AbsentNote.this);
        final String appUserId = prefs.getString("app_user_id", "");
        final String publicKey = prefs.getString("publicKey", "");

        // The callback does not inspect result, so every reply starts a list refresh and shows the
        // server message. That refresh is asynchronous, so the reply alert can appear before the
        // list updates.
        new SendAttendanceNote().getAttendanceNote(appUserId, causeText, detailText, new Utilities(this).convertAbsentNoteDate(from), new Utilities(this).convertAbsentNoteDate(to), prepareImageArray(imageUrl), prepareCaptionArray(), publicKey, (result, message) -> {
            new GetAttendanceNote().getAttendanceNoteFromServer(appUserId, publicKey, (listResult, attendanceNote) -> {
                // The refreshed notes replace the attendanceModelList field and the cached
                // preference, and go onto the adapter.
                if (listResult.equals("true")) {
                    // This parsing mirrors getAttendanceNoteFromJson, so a change to the note JSON
                    // format has to be made in both places. The attachment lists are cleared only
                    // on a successful refresh; if the refresh fails, they keep their entries until
                    // the next prepareDialog.
                    sharedPreferences.edit().putString("attendanceNote" + userName, attendanceNote).apply();
                    attendanceModelList.clear();
                    //clear caption
                    captionList.clear();
                    addedImagePaths.clear();
                    try {
                        JSONArray jsonArray = new JSONArray(attendanceNote);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            AttendanceModel model = new AttendanceModel();
                            model.setId(object.getString("id"));
                            model.setCause(object.getString("cause"));
                            model.setDetail(object.getString("detail"));
                            model.setAddedDate(object.getString("added_date"));
                            model.setAbsentFrom(object.getString("absent_from"));
                            model.setAbsentTo(object.getString("absent_to"));

                            ArrayList<AssignmentFile> imageList = new ArrayList<>();
                            JSONArray images = object.getJSONArray("images");
                            for (int j = 0; j < images.length(); j++) {
                                String caption = images.getJSONObject(j).getString("caption");
                                String url = images.getJSONObject(j).getString("file");
                                imageList.add(new AssignmentFile(caption, "", url));
                            }

                            model.setImageList(imageList);
                            attendanceModelList.add(model);
                            absentNoteList.setAdapter(new AbsentNoteListAdapter(AbsentNote.this, attendanceModelList));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    setLayoutVisibility();
                }
            });
            // Tapping OK closes both the reply alert and the compose dialog that was passed down
            // from prepareDialog.
            progressDialog.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(AbsentNote.this);
            builder.setMessage(ParseHtml.fromHtml(message));
            builder.setPositiveButton(getResources().getString(R.string.ok), (replyDialog, which) -> {
                alertDialog.dismiss();
                replyDialog.dismiss();
            });
            builder.create().show();
        });


    }

    /**
     * Builds a Gson JsonArray of the uploaded URL strings in upload order. An empty input gives an
     * empty array.
     */
    private JsonArray prepareImageArray(List<String> imageUrl) {
        JsonArray urlArray = new JsonArray();
        for (String url : imageUrl) {
            try {
                urlArray.add(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return urlArray;
    }

    /**
     * Copies captionList in order. The i-th caption belongs with the i-th URL only while both
     * lists keep the order in which files were attached.
     */
    private JsonArray prepareCaptionArray() {
        JsonArray capArray = new JsonArray();
        for (String cap : captionList) {
            try {
                capArray.add(cap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return capArray;
    }
}
