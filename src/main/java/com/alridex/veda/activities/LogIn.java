/*
 * A login screen that takes a username and password, typed or read from a QR code, and sends them
 * through LoginJson together with the app id, the platform "android" and a push registration
 * token. Before any request, the username is matched case-insensitively against locally stored
 * students, and a match switches to that student without a network call. The push token is fetched
 * asynchronously in onCreate and saved under "registration_id", which the login click later reads.
 * A login that happens before the fetch finishes sends whatever token was stored earlier, or an
 * empty string. Colors come from the "primaryColor" preference, and a local broadcast receiver
 * shows notifications only while the screen is resumed.
 */
package com.alridex.veda.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.zxing.Result;
import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.Constants.AppConstants;
import com.alridex.veda.Utilities.UserUtil;
import com.alridex.veda.Utilities.Utilities;
import com.alridex.veda.forgotpassword.ForgotPasswordActivity;
import com.alridex.veda.helper.ColorGenerator;
import com.alridex.veda.helper.StudentAccountHelper;
import com.alridex.veda.interfaces.LogInInterface;
import com.alridex.veda.json.LoginJson;
import com.alridex.veda.model.Student;

import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Acts as its own click handler for every clickable view, as a layout listener that detects the
 * soft keyboard, and as the result handler for QR scans.
 */
public class LogIn extends AppCompatActivity implements View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener,
        ZXingScannerView.ResultHandler{

    /**
     * Tag for the debug messages written while fetching the device token.
     */
    private static String TAG = "LogIn Activity";

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Hex color string read from preferences and parsed with Color.parseColor to tint the status
     * bar, the login button, the skip icon and the scanner dialog's status bar.
     */
    private String primaryColor;
    private Button btn_login;
    private ProgressDialog progressDialog;

    private EditText emailEt;
    private EditText passwordEt;

    private ImageView schoolLogo;
    private TextView skip;
    private ImageView skipImageView;

    private LinearLayout llScan;
    /**
     * dummyLayout and logo swap visibility in onGlobalLayout, so exactly one of them is shown at a
     * time.
     */
    private LinearLayout dummyLayout;
    private FrameLayout logo;

    private LinearLayout mainContainer;
    /**
     * First set to a standalone view in initializeListeners, then replaced by the dialog's own
     * view each time the scanner dialog is built; the permission callback and back handling act on
     * whichever view is current.
     */
    private ZXingScannerView scannerView;
    private Dialog qrScannerDialog;

    private TextView privacyPolicy;
    private TextView forgotPassword;


    /**
     * Builds an alert from the broadcast's "title" and "message" extras. Nothing is shown if the
     * activity is finishing, because a dialog cannot be shown on a window that is going away; the
     * dismiss button needs no code since AlertDialog buttons close the dialog by default.
     */
    protected BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (LogIn.this.isFinishing()) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(LogIn.this);
                builder.setTitle(intent.getStringExtra("title"));
                builder.setMessage(intent.getStringExtra("message"));
                builder.setPositiveButton(getResources().getString(R.string.dismiss), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        };

    // Re-evaluates whether the login button may be enabled on every edit
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            checkFieldsForEmptyValues();
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts the asynchronous token request as early as possible, so the token has time to
        // arrive before the user taps login.
        getDeviceToken();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        editor = sharedPreferences.edit();
        editor.apply();
        primaryColor = sharedPreferences.getString("primaryColor", "");

        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // generateDarkColor yields HSV components, which HSVToColor turns back into an ARGB
            // int, so the status bar gets a darker shade of the primary color.
            window.setStatusBarColor(Color.HSVToColor(new ColorGenerator(Color.parseColor(primaryColor)).generateDarkColor()));
        }

        initializeViews();
        progressDialog = new ProgressDialog(LogIn.this);
        progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(this, R.drawable.progress_drawable));
        setLogo();




        emailEt.addTextChangedListener(mTextWatcher);
        passwordEt.addTextChangedListener(mTextWatcher);
        // The watcher fires only on edits, so this first call disables the button while either
        // field starts out empty.
        checkFieldsForEmptyValues();

        // SRC_IN keeps the background drawable's shape but fills it with the primary color.
        btn_login.getBackground().setColorFilter(Color.parseColor(primaryColor), PorterDuff.Mode.SRC_IN);
        btn_login.setTextColor(Color.parseColor("#ffffff"));
        skipImageView.setColorFilter(Color.parseColor(primaryColor));

        initializeListeners();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotificationReceiver);
    }

    @Override
    protected void onResume() {
        // Notifications with action "1000" are only shown while this screen is resumed.
        LocalBroadcastManager.getInstance(this).registerReceiver(mNotificationReceiver,
                new IntentFilter("1000"));
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so no alert is built while the screen is
        // paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotificationReceiver);
        super.onPause();
    }

    private void initializeViews() {
        mainContainer = findViewById(R.id.mainContainer);
        dummyLayout = findViewById(R.id.dummyLayout);
        logo = findViewById(R.id.logoLayout);
        btn_login = findViewById(R.id.btn_login);
        emailEt = findViewById(R.id.userNameET);
        passwordEt = findViewById(R.id.passwordEt);
        schoolLogo = findViewById(R.id.schoolLogo);
        skipImageView = findViewById(R.id.skipIV);
        skip = findViewById(R.id.skipTv);
        llScan = findViewById(R.id.llScan);
        privacyPolicy = findViewById(R.id.privacyPolicy);
        forgotPassword = findViewById(R.id.forgotPassword);
    }

    private void initializeListeners() {
        btn_login.setOnClickListener(this);
        emailEt.setOnClickListener(this);
        skip.setOnClickListener(this);
        // Called after every layout pass of the container, including the ones caused by the
        // keyboard opening or closing.
        mainContainer.getViewTreeObserver().addOnGlobalLayoutListener(this);
        llScan.setOnClickListener(this);
        // A placeholder view, so scannerView is not null before the scanner dialog is first
        // opened.
        scannerView = new ZXingScannerView(this);

        privacyPolicy.setOnClickListener(this);
        forgotPassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // The progress dialog is shown before the connectivity check, so each branch below
                // has to dismiss it.
                progressDialog.setMessage(getResources().getString(R.string.loggingIn));
                progressDialog.show();
                if (new Utilities(this).hasInternetConnection()) {

                    final String appId = AppConstants.appId;
                    final String registrationUid = sharedPreferences.getString("registration_id", "");

                    // A local match has already made that student current inside
                    // ifStudentAlreadyExists, so only the progress dialog needs closing here.
                    boolean isAlreadyAdded = ifStudentAlreadyExists(emailEt.getText().toString().trim());
                    if (isAlreadyAdded) {
                        progressDialog.dismiss();
                        return;
                    }

                    LoginJson loginJson = new LoginJson(emailEt.getText().toString(), passwordEt.getText().toString(), appId, "android", registrationUid);
                    // The status is compared as a string. On "false", reply is the message to
                    // show; on "true", reply is passed as the student data and marked as a new
                    // login. Any other status only closes the progress dialog.
                    loginJson.loginRequest(new LogInInterface() {
                        @Override
                        public void logInStatus(String status, String reply, String details) {
                            progressDialog.dismiss();
                            if (status.equals("false")) {
                                setAlert(reply);
                            }
                            if (status.equals("true")) {
                                Utilities.showDebug("LogIN", details);
                                new UserUtil().setCurrentStudent(LogIn.this, reply, true);
                            }
                        }
                    });
                } else {
                    // Offline, the toast appears at once but the progress dialog stays up for 2000
                    // ms before it is dismissed.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    }, 2000);
                    Utilities.CustomToast.noInternetConnectionToast();
                }
                break;

            case R.id.skipTv:
                // Leaves without logging in and returns to the previous screen in the back stack.
                finish();
                break;

            case R.id.llScan:
                // The permission prompt is asynchronous and the dialog opens right away either
                // way; if access is granted later, onRequestPermissionsResult starts the camera.
                // Below Android M, the permission is granted at install time.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getPermission();
                }
                showQrCodeScannerDialog();
                break;

            case R.id.privacyPolicy:
                startActivity(new Intent(LogIn.this, WebActivity.class));
                // The login screen is finished, so going back from the web page does not return
                // here.
                finish();
                break;

            case R.id.forgotPassword:
                startActivity(new Intent(LogIn.this, ForgotPasswordActivity.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (scannerView != null) {
            // Releases the camera before the activity handles back.
            scannerView.stopCamera();
        }
        super.onBackPressed();
    }

    private void showQrCodeScannerDialog() {
        // A dialog left over from an earlier tap is closed first, so only one dialog holds the
        // camera at a time.
        if (qrScannerDialog != null) {
            qrScannerDialog.dismiss();
        }
        final View view = View.inflate(getApplicationContext(), R.layout.dialog_qr_code_scanner, null);
        qrScannerDialog = new Dialog(LogIn.this, R.style.AppTheme);
        qrScannerDialog.setCanceledOnTouchOutside(true);
        // However the dialog closes (a scan, back, a touch outside), its camera is released.
        qrScannerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                scannerView.stopCamera();
            }
        });
        qrScannerDialog.setContentView(view);
        ImageView crossImageView = view.findViewById(R.id.cross);

        // From here on, scannerView refers to the dialog's view, replacing the placeholder.
        scannerView = view.findViewById(R.id.scanner_view);
        scannerView.setResultHandler(this);
        // Lets the camera preview's aspect ratio differ from the view's by up to 0.1 when a
        // preview size is chosen.
        scannerView.setAspectTolerance(0.1f);
        scannerView.setAutoFocus(true);

        crossImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scannerView.stopCamera();
                qrScannerDialog.dismiss();
            }
        });
        qrScannerDialog.show();
        scannerView.setResultHandler(this);
        scannerView.startCamera();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor only takes effect on a window that has
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS. This dialog uses the plain primary color, not the
            // darker shade used by the activity.
            qrScannerDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            qrScannerDialog.getWindow().setStatusBarColor(Color.parseColor(primaryColor));
        }
    }

    private void getPermission() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            String[] permissionRequested = {Manifest.permission.CAMERA};
            // Request code 123 is the value matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissionRequested, 123);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 123:
                // An empty grantResults array means the request was interrupted, and it is handled
                // as a denial: the scanner dialog closes and a warning toast is shown.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    scannerView.startCamera();
                }
                else {
                    qrScannerDialog.dismiss();
                    Utilities.CustomToast.show(getResources().getString(R.string.camera_permission), Utilities.CustomToast.WARNING);
                }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No menu items are handled here; every selection goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    public void setLogo() {
        // The logo location comes from preferences, with "" when none is saved, and Glide loads it
        // into the image view.
        String imagePath = sharedPreferences.getString("logo", "");
        Glide.with(getApplicationContext()).load(imagePath).into(schoolLogo);
    }

    private void checkFieldsForEmptyValues() {
        String email = emailEt.getText().toString();
        String password = passwordEt.getText().toString();

        // Only fully empty fields count as missing, so a field that holds nothing but spaces still
        // enables the button.
        if (email.equals("") || password.equals("")) {
            btn_login.setEnabled(false);
        } else {
            btn_login.setEnabled(true);
        }
    }

    @Override
    public void onGlobalLayout() {
        // When the keyboard opens, the container shrinks while the root view keeps its height. For
        // example, a root of 1920 px and a container of 1100 px give 820, which is above 300, so
        // the logo is hidden to free space. The threshold is in pixels, not dp.
        int heightDiff = mainContainer.getRootView().getHeight() - mainContainer.getHeight();

        if (heightDiff > 300) {
            logo.setVisibility(View.GONE);
            dummyLayout.setVisibility(View.VISIBLE);
        }
        else{
            logo.setVisibility(View.VISIBLE);
            dummyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Goes through the stored students in order. The first username that matches
     * case-insensitively becomes the current student, using its saved details and false as the
     * new-login flag, and true is returned; no match returns false and changes nothing.
     */
    private Boolean ifStudentAlreadyExists(String username) {
        StudentAccountHelper studentAccountHelper = new StudentAccountHelper(LogIn.this);
        List<Student> allStudentList = studentAccountHelper.getStudentList();
        for (int i = 0; i < allStudentList.size(); i++) {
            Student student = allStudentList.get(i);
            if (student.getUserName().equalsIgnoreCase(username)) {
                new UserUtil().setCurrentStudent(LogIn.this, student.getStudentDetails(), false);
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the failure reply from the server in a dialog with a single button that closes it.
     */
    private void setAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(LogIn.this);
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void handleResult(Result result) {
        // The scanned text becomes the username. Dismissing the dialog triggers its dismiss
        // listener, which stops the camera. The username field is then hidden, and the password is
        // cleared and focused so the user only has to type that.
        emailEt.setText(result.getText());
        qrScannerDialog.dismiss();
        passwordEt.requestFocus();
        emailEt.setVisibility(View.GONE);
        passwordEt.setText("");
    }
    /**
     * On failure, the error is logged and any stored token is left as it is. On success, the token
     * overwrites "registration_id" through an asynchronous apply.
     */
    private void getDeviceToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Utilities.showDebug(TAG, "getInstanceId failed" + task.getException());
                            return;
                        }
                        try {
                            String newToken = task.getResult().getToken();
                            Utilities.showDebug(TAG, newToken);
                            PreferenceManager.getDefaultSharedPreferences(LogIn.this).edit().putString("registration_id", newToken).apply();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

}
