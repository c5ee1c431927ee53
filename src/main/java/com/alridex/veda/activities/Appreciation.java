/*
 * Lists appreciation entries for the signed-in app user and lets them post a new one. When online,
 * getAppreciationList requests the list with the stored app_user_id and publicKey and caches a
 * successful response under SharedPreferenceConstants.appreciation; when offline, it falls back to
 * that cache. getFeedbackFromJson turns the JSON into Complaint objects and rebuilds the adapter,
 * and setLayoutVisibility then picks between the list and a placeholder. The toolbar's
 * newAppreciation item opens a dialog that sends the entry through ComplainSenderJson as type
 * feedback and reloads the list on success. While resumed, local broadcasts with action 1000 show
 * as dialogs.
 */
package com.alridex.veda.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.Constants.AppConstants;
import com.alridex.veda.Constants.SharedPreferenceConstants;
import com.alridex.veda.Utilities.EqualSpacingRecyclerViewItemDecorationLinearLayout;
import com.alridex.veda.Utilities.Utilities;
import com.alridex.veda.appreciation.AppreciationRecycleViewAdapter;
import com.alridex.veda.helper.ColorGenerator;
import com.alridex.veda.json.AppreciationListJson;
import com.alridex.veda.json.ComplainSenderJson;
import com.alridex.veda.model.Complaint;
import com.alridex.veda.model.Reply;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Appreciation extends AppCompatActivity {

    private Toolbar toolbar;
    private RecyclerView rvAppreciation;
    private AppreciationRecycleViewAdapter appreciationRecycleViewAdapter;
    /**
     * Final and refilled in place by getFeedbackFromJson; each parse also builds a fresh adapter
     * around it.
     */
    final List<Complaint> appreciationList = new ArrayList<>();
    /**
     * Color string from preferences that every Color.parseColor call here depends on; it must be a
     * form parseColor accepts or those calls throw.
     */
    private String primaryColor;
    private RelativeLayout no_data_placeholder;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The complaint/feedback layout and the Complaint model are used for appreciation entries
        // as well.
        setContentView(R.layout.activity_complain_feedback);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The theme color is read before anything parses it, and the views are bound before the
        // toolbar and the list use them.
        getThemeColor();
        setStatusBarColor();
        initializeViews();
        configureToolbar();
        Bundle bundle = getIntent().getExtras();
        if(null!= bundle) {
            String identifier = bundle.getString("identifier");
        }
        // The list loads once on creation; later reloads come only from a successful new
        // submission.
        getAppreciationList();
    }

    @Override
    protected void onResume() {
        // The adapter exists only after the first successful parse, hence the null check; coming
        // back to this screen redraws the current rows.
        if(appreciationRecycleViewAdapter!=null)
        appreciationRecycleViewAdapter.notifyDataSetChanged();
        // Registered here and removed in onPause, so notification popups show only while this
        // screen is in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(mNotificationReceiver, new IntentFilter("1000"));
        super.onResume();
    }

    private void getAppreciationList() {
        boolean isConnected = new Utilities(this).hasInternetConnection();
        // Online, only a response whose is_success is the string true is cached and shown; any
        // other answer leaves the current list, views and cache unchanged.
        if (isConnected) {
            String app_user_id = prefs.getString("app_user_id", "");
            String public_key = prefs.getString("publicKey", "");
            new AppreciationListJson().requestAppreciationList(
                    app_user_id,public_key, (is_success, json_response) -> {
                        // is_success arrives as a string, so it is compared by text with "true"
                        // rather than tested as a boolean.
                        if (is_success.equals("true")) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString(SharedPreferenceConstants.appreciation, json_response);
                            editor.apply();
                            getFeedbackFromJson(json_response);
                            setLayoutVisibility();
                        }
                    });

        } else {
            // Offline, the cache is used only if an earlier successful request stored it;
            // otherwise the screen keeps the layout's initial visibility.
            if(prefs.contains(SharedPreferenceConstants.appreciation)) {
                getFeedbackFromJson(prefs.getString(SharedPreferenceConstants.appreciation, ""));
                setLayoutVisibility();
            }
        }


    }

    private void setLayoutVisibility() {
        // A non-empty list shows the RecyclerView; an empty one hides it and fills the placeholder
        // with the no-appreciation image, title and message.
        if (appreciationList.size() > 0) {
            rvAppreciation.setVisibility(View.VISIBLE);
            no_data_placeholder.setVisibility(View.GONE);
        } else {
            rvAppreciation.setVisibility(View.GONE);
            no_data_placeholder.setVisibility(View.VISIBLE);

            ImageView no_data_image_holder = no_data_placeholder.findViewById(R.id.no_data_holder_iv);
            Glide.with(this).load(R.mipmap.no_data_found_placeholder).into(no_data_image_holder);
            TextView heading = no_data_placeholder.findViewById(R.id.no_data_header);
            heading.setText(R.string.no_appreciations_ph_title);
            TextView body = no_data_placeholder.findViewById(R.id.no_data_footer);
            body.setText(R.string.no_appreciations_ph_message);
        }
    }

    private void getFeedbackFromJson(String response) {

        HashMap<Complaint, List<Reply>> replyMap = new HashMap<>();
        try {
            // Entries are gathered in a local list and copied into appreciationList only after the
            // whole response has parsed, so a JSONException leaves the previous list and adapter
            // as they were.
            List<Complaint> complaints = new ArrayList<>();
            JSONObject object = new JSONObject(response);
            String status = object.getString("status");

            // A status other than true yields an empty list, which clears the shown entries and
            // leads setLayoutVisibility to the placeholder.
            if (status.equals("true")) {
                JSONArray entries = object.getJSONArray("message");
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject entry = entries.getJSONObject(i);

                    // Each entry becomes a Complaint: feedback_title and feedback_msg map to title
                    // and description, and reply_count is kept as text.
                    Complaint feedback = new Complaint();
                    feedback.setId(entry.getString("id"));
                    feedback.setTitle(entry.getString("feedback_title"));
                    feedback.setDescription(entry.getString("feedback_msg"));
                    feedback.setDate(entry.getString("added_date"));
                    feedback.setName(entry.getString("name"));
                    feedback.setImage(entry.getString("image"));
                    feedback.setSection(entry.getString("section"));
                    feedback.setReplyCount(entry.getString("reply_count"));
                    JSONArray replyArray = entry.getJSONArray("reply");
                    List<Reply> replies = new ArrayList<>();
                    // Replies are read in array order, each with its added date, author and
                    // message.
                    for (int j = 0; j < replyArray.length(); j++) {
                        JSONObject replyObject = replyArray.getJSONObject(j);

                        Reply reply = new Reply();
                        reply.setReplyAddedDate(replyObject.getString("added_date"));
                        reply.setReplyBy(replyObject.getString("reply_by"));
                        reply.setReplyMessage(replyObject.getString("reply_message"));
                        replies.add(reply);
                        replyMap.put(feedback, replies);
                    }
                    if (replyArray.length() == 0) {
                        String replyCount = entry.getString("reply_count");
                        feedback.setReplyCount(replyCount);
                        replyMap.put(feedback, replies);
                    }
                    complaints.add(feedback);
                }
            }
            appreciationList.clear();
            appreciationList.addAll(complaints);
            // Every parse builds a new adapter with the primary color and the feedback kind, and
            // sets it on the RecyclerView in place of the old one.
            appreciationRecycleViewAdapter = new AppreciationRecycleViewAdapter(appreciationList, this, primaryColor, "feedback");
            rvAppreciation.setAdapter(appreciationRecycleViewAdapter);

        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }


    private void getThemeColor(){
        // Read once in onCreate; the status bar, toolbar and dialog colors all use this value.
        primaryColor = prefs.getString("primaryColor", "");
    }

    private void setStatusBarColor() {
        Window window = getWindow();
        // Window.setStatusBarColor exists only from API 21; the bar gets a darker HSV shade of the
        // primary color from ColorGenerator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ColorGenerator light = new ColorGenerator(Color.parseColor(primaryColor));
            float[] darkHsv = light.generateDarkColor();
            window.setStatusBarColor(Color.HSVToColor(darkHsv));
        }
    }

    private void configureToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(getResources().getString(R.string.appreciation));
            toolbar.setBackgroundColor(Color.parseColor(primaryColor));

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the inflated menu, whose newAppreciation item is handled in
        // onOptionsItemSelected.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_new_appreciation_student, menu);
        return true;
    }

    private void initializeViews() {
        toolbar = findViewById(R.id.appreciationToolbar);
        rvAppreciation = findViewById(R.id.rvAppreciation);
        // A vertical linear list with an equal-spacing decoration between rows.
        rvAppreciation.setLayoutManager(new LinearLayoutManager(this));
        rvAppreciation.addItemDecoration(new EqualSpacingRecyclerViewItemDecorationLinearLayout());
        no_data_placeholder = findViewById(R.id.no_data_placeholder);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Up closes the screen and newAppreciation opens the entry dialog; in both cases the item
        // is still passed to the superclass.
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.newAppreciation) {
            newAppreciationDialog();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Shows a broadcast's title and message extras in a dialog whose button only closes it, unless
     * the activity is finishing.
     */
    protected BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Appreciation.this, R.style.CustomAlertDialog_Notification);
                builder.setTitle(intent.getStringExtra("title"));
                builder.setMessage(intent.getStringExtra("message"));
                builder.setPositiveButton(getResources().getString(R.string.dismiss), (dialog, which) -> {

                });
                builder.create().show();
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotificationReceiver);

    }

    @Override
    protected void onPause() {
        // Removal on pause pairs with the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotificationReceiver);
        super.onPause();
    }

    private void newAppreciationDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

//Setting view here
        LayoutInflater li = LayoutInflater.from(this);
        // Inflated with no parent because the dialog supplies its own container for the view.
        View dialogView = li.inflate(R.layout.fragment_new_feedback, null, false);

        builder.setView(dialogView);

//IDs from View
        TextView tvAppreciationTitle = dialogView.findViewById(R.id.tvNewAppreciationTitle);
        // The title strip and send button take the primary color; SRC_IN tints the button's
        // background drawable with that color while keeping the drawable's shape.
        tvAppreciationTitle.setBackgroundColor(Color.parseColor(primaryColor));
        tvAppreciationTitle.setText(getResources().getString(R.string.add_new_appreciation));

        Button btn_send = dialogView.findViewById(R.id.btn_submit);
        btn_send.getBackground().setColorFilter(Color.parseColor(primaryColor), PorterDuff.Mode.SRC_IN);

        final EditText etFeedbackTitle = dialogView.findViewById(R.id.txt_title);
        final EditText etFeedbackText = dialogView.findViewById(R.id.txt_description);

        // The dialog is created before the send listener is set so that the reply handler below
        // can dismiss it.
        AlertDialog dialog = builder.create();

        btn_send.setOnClickListener(v -> {
                    // Disabled on tap to block repeat sends. Each early return below re-enables
                    // it, while a completed send leaves it disabled because pressing OK on the
                    // reply closes this dialog.
                    btn_send.setEnabled(false);

                    // Login is stored per user as a loggedIn flag keyed with the saved user name,
                    // e.g. user name abc is checked under loggedInabc.
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Appreciation.this);
                    String user_name = prefs.getString("userName", "");
                    boolean isLoggedIn = prefs.getBoolean("loggedIn"+user_name, false);

                    if (!isLoggedIn) {
                        btn_send.setEnabled(true);
                        setAlertDialog(getResources().getString(R.string.loginToSendComplaint));
                        return;
                    }

                    // Only the description is required; an empty title is sent as it is.
                    String title = etFeedbackTitle.getText().toString();
                    String description = etFeedbackText.getText().toString();
                    if (description.equals("")) {
                        // allow another attempt once the message is filled in
                        btn_send.setEnabled(true);
                        setAlertDialog(getResources().getString(R.string.writeTitleAndMessage));
                        return;
                    }

                    // The entry's section is the app id constant, and the sender is the stored app
                    // user together with its public key.
                    String section = AppConstants.appId;
                    String created_by = prefs.getString("app_user_id", "");
                    String public_key = prefs.getString("publicKey", "");
                    // Shown with the custom progress_bar drawable until the send callback returns.
                    final ProgressDialog progressDialog = new ProgressDialog(Appreciation.this);
                    progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(this, R.drawable.progress_bar));
                    progressDialog.setMessage(getResources().getString(R.string.sendingFeedback));
                    progressDialog.show();

                    ComplainSenderJson complainSenderJson = new ComplainSenderJson(Appreciation.this);
                    // Sent with the kind feedback and an empty list as the remaining data
                    // argument.
                    complainSenderJson.sendComplain("feedback", title, description, section, created_by, public_key,
                            new ArrayList<>(), (is_success, json_response) -> {
                                progressDialog.dismiss();
                                final AlertDialog.Builder replyBuilder = new AlertDialog.Builder(Appreciation.this);
                                // The server's reply text is rendered as HTML in a confirmation
                                // dialog, which shows whether or not the send succeeded.
                                replyBuilder.setMessage(Html.fromHtml(json_response));
                                replyBuilder.setPositiveButton(getResources().getString(R.string.ok), (replyDialog, which) -> {
                                    // Only on success is the list reloaded from the server and the
                                    // fields cleared; either way, OK closes both the reply dialog
                                    // and the entry dialog.
                                    if (is_success.equals("true")) {
                                        getAppreciationList();
                                        etFeedbackTitle.setText("");
                                        etFeedbackText.setText("");
                                    }
                                    dialog.dismiss();
                                    replyDialog.dismiss();
                                });
                                replyBuilder.create().show();
                            });
                }

        );

        // Keeps the soft keyboard open along with the dialog so the fields can be typed in at
        // once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
    }

    /**
     * A plain message dialog whose OK button only closes it; used for the login check and the
     * empty-message check.
     */
    private void setAlertDialog(String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(Appreciation.this);
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }
}
