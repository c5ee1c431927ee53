/*
 * Runs the app's menu screen: a toolbar and login button coloured from the stored primaryColor, a
 * list of feature entries filtered against a stored restricted list, and login controls that
 * depend on the active account. Each resume reads the active "userName" and its "loggedIn" flag
 * from the default SharedPreferences, then shows either the login button or the student avatar and
 * options icon. The avatar opens a dropdown to switch the active student or add one. The options
 * icon opens a popup for changing the password or logging out one account. A logout first asks for
 * confirmation, then sends a network request; on success it clears that account's keyed
 * preferences, and for the active account it also cancels scheduled alarms, picks the first
 * remaining student and returns to the Dashboard.
 */
package com.alridex.veda.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.Classes.PrepareAlertDialog;
import com.alridex.veda.Constants.AppConstants;
import com.alridex.veda.Utilities.UserUtil;
import com.alridex.veda.Utilities.Utilities;
import com.alridex.veda.activities.ChangePassword;
import com.alridex.veda.activities.Dashboard;
import com.alridex.veda.activities.LogIn;
import com.alridex.veda.adapter.LoginPopUpAdapter;
import com.alridex.veda.adapter.StudentListAdapter;
import com.alridex.veda.helper.AlarmUtils;
import com.alridex.veda.helper.CalenderNotificationUtil;
import com.alridex.veda.helper.LibraryAlarmUtils;
import com.alridex.veda.helper.RemoveUserData;
import com.alridex.veda.helper.StudentAccountHelper;
import com.alridex.veda.interfaces.LogOut;
import com.alridex.veda.json.LogOutJson;
import com.alridex.veda.menu.adapter.MenuRVItemDecorator;
import com.alridex.veda.menu.adapter.MenuRecycleViewAdapter;
import com.alridex.veda.menu.model.MenuModel;
import com.alridex.veda.model.LoginPopupModel;
import com.alridex.veda.model.Student;
import com.alridex.veda.services.BirthdayReminderServices;
import com.alridex.veda.services.CalendarServices;
import com.alridex.veda.services.HomeworkReminderServices;
import com.alridex.veda.services.LibraryBookReminderService;
import com.solidfire.gson.Gson;
import com.solidfire.gson.JsonSyntaxException;
import com.solidfire.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the login button, options icon and avatar, registered in
 * initializeListeners, all route to onClick, which tells them apart by view id.
 */
public class Menu extends Fragment implements View.OnClickListener {
    private View view;
    private Toolbar toolbar;
    private Button loginBtn;
    private ImageView loginOptionIV;
    private ListPopupWindow popupWindow;
    private LinearLayout anchorView;
    private CircleImageView ivStudent;

    private SharedPreferences sharedPreferences;
    private String primaryColor;
    private String userName;
    /**
     * Refreshed on every onResume; setPopupList reads it to decide whether the options popup gets
     * any rows at all.
     */
    private Boolean loginStatus = Boolean.FALSE;
    /**
     * Parallel to popupIconList: index i of both lists describes the same popup row. Both are
     * cleared and refilled each time the options popup is built.
     */
    private List<String> popupStringList = new ArrayList<>();
    private List<Integer> popupIconList = new ArrayList<>();
    /**
     * Students parsed from the "studentList" preference. The avatar dropdown's click handler
     * indexes this list by row position.
     */
    private List<Student> totalStudentList = new ArrayList<>();
    /**
     * Usernames in the same order as the student rows of the options popup, so a tapped row
     * position can be mapped back to an account.
     */
    private List<String> userList = new ArrayList<>();


    /**
     * One dialog shared by both logout paths: shown on confirmation and dismissed in the logout
     * reply or when offline.
     */
    private ProgressDialog progressDialog;
    private RecyclerView rvMenu;
    private MenuRecycleViewAdapter menuRecycleViewAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_more, container, false);

        // Every later read and write in this fragment goes through this default preferences
        // instance, so keys such as "userName" are shared with the rest of the app.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        primaryColor = sharedPreferences.getString("primaryColor", "");
        userName = sharedPreferences.getString("userName", "");
        progressDialog = new ProgressDialog(getContext());

        // Must run before configureToolbar and the button colouring below, because those use the
        // toolbar and loginBtn fields that initializeViews assigns.
        initializeViews();
        configureToolbar();

        // To add menu in toolbar
        setHasOptionsMenu(true);

        //changes color of login button according to primary color
        loginBtn.setBackgroundColor(Color.parseColor(primaryColor));

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Listeners are attached once, after onCreateView has assigned the view fields.
        initializeListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The toolbar is forced visible again on each resume.
        if (toolbar.getVisibility() == View.GONE) {
            toolbar.setVisibility(View.VISIBLE);
        }

        // Re-read here rather than kept from onCreateView, so an account chosen in the avatar
        // dropdown or elsewhere is picked up when the fragment returns to the front.
        userName = sharedPreferences.getString("userName", "");
        // The login flag is stored per account, with the username appended to the key, for example
        // "loggedIn" + "ram" gives "loggedInram". A missing key counts as logged out.
        loginStatus = sharedPreferences.getBoolean("loggedIn" + userName, false);

        if (loginStatus) {
            loginBtn.setText(getResources().getString(R.string.logOut));

            StudentAccountHelper accountHelper = new StudentAccountHelper(getContext());
            accountHelper.getLoggedStudent(sharedPreferences.getString("userName", ""));
            loginOptionIV.setVisibility(View.VISIBLE);
            ivStudent.setVisibility(View.VISIBLE);
            String image = sharedPreferences.getString("studentImage" + userName, "");
            // An empty stored image URL falls back to the bundled placeholder, so the avatar is
            // never left blank.
            if (!image.equalsIgnoreCase("")) {
                Glide.with(getContext())
                        .load(image)
                        .into(ivStudent);
            } else {
                Glide.with(getContext())
                        .load(R.mipmap.person_placeholder)
                        .into(ivStudent);
            }
            // When logged in, the login button is hidden; further logins go through the avatar
            // dropdown's add-student footer.
            loginBtn.setVisibility(View.GONE);
        } else {
            loginBtn.setText(getResources().getString(R.string.log_in));
            loginOptionIV.setVisibility(View.GONE);
            ivStudent.setVisibility(View.GONE);
            loginBtn.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginOptionIV:
                // The popup is rebuilt on each tap so its rows follow the current student list and
                // login state.
                LoginPopupModel loginPopupModel = setPopupList();
                setUpLoginPopup(loginPopupModel);
                // setUpLoginPopup has just replaced the popupWindow field with a new
                // ListPopupWindow, so this shows the fresh one.
                popupWindow.show();
                break;

            case R.id.menu_loginBtn:
                Intent intent = new Intent(getContext(), LogIn.class);
                startActivity(intent);
                break;
            case R.id.ivStudent:
                studentPopup();
                break;

            default:
                break;
        }
    }

    //set onClickListener
    private void initializeListeners() {
        loginBtn.setOnClickListener(this);
        loginOptionIV.setOnClickListener(this);
        ivStudent.setOnClickListener(this);
    }

    /**
     * Shows a dropdown under the avatar that lists stored students plus an add-student footer.
     * Tapping a student makes it the active account and updates the avatar; tapping the footer
     * opens the login screen.
     */
    private void studentPopup() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.activity_student_list, null);
        // Outside-touchable and focusable, so a tap outside the popup or the back key closes it.
        // The transparent background drawable lets outside touches reach the dismiss handling.
        final PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.showAsDropDown(ivStudent);

        final ListView studentListView = popupView.findViewById(R.id.studentList);
        // Refreshed before the adapter is built, so the click handler below indexes a list read at
        // the same moment the rows were created.
        totalStudentList = getStudentList();
        StudentListAdapter studentListAdapter = new StudentListAdapter(getContext(), new StudentAccountHelper(getContext()).getStudentList());

        View addNewStudentView = LayoutInflater.from(getContext()).inflate(R.layout.add_new_student, studentListView, false);
        // The footer is added before setAdapter, because older ListView versions reject
        // addFooterView once an adapter is set.
        studentListView.addFooterView(addNewStudentView);
        studentListView.setAdapter(studentListAdapter);

        TextView addNewStudentTV = addNewStudentView.findViewById(R.id.addNewStudentTV);
        addNewStudentTV.setText(getResources().getString(R.string.addNewStudent));
        addNewStudentTV.setTextColor(Color.parseColor(primaryColor));

        studentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                ImageView ivSelectedStudent = view.findViewById(R.id.selectedStudentIV);
                ivSelectedStudent.setVisibility(View.VISIBLE);
                // pos is used as an index into both totalStudentList and the helper's list below,
                // so both must hold students in the same order as the adapter's rows.
                Student student = totalStudentList.get(pos);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Writing "userName" switches the active account for every screen that reads this
                // key. "checkForStudentUpdate" is stored as the string "true", not as a boolean.
                editor.putString("userName", student.getUserName());
                editor.putString("checkForStudentUpdate", "true");
                editor.apply();

                StudentAccountHelper accountHelper = new StudentAccountHelper(getContext());
                List<Student> studentList = accountHelper.getStudentList();
                student = studentList.get(pos);
                // The helper's Student supplies the details JSON that becomes the current student.
                new UserUtil().setCurrentStudent(getActivity(), student.getStudentDetails(), false);
                // A student with no image leaves the previous avatar in place rather than loading
                // the placeholder.
                if (!student.getImage().equalsIgnoreCase("")) {
                    Glide.with(getContext())
                            .load(student.getImage())
                            .into(ivStudent);
                }

                popupWindow.dismiss();
            }
        });

        // The footer carries its own click listener, so tapping it opens the login screen to add
        // another account instead of selecting a student.
        addNewStudentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), LogIn.class);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });

        popupWindow.showAsDropDown(ivStudent, 50, -48);
    }

    private void initializeViews() {
        toolbar = view.findViewById(R.id.toolbar);
        loginBtn = view.findViewById(R.id.menu_loginBtn);
        loginOptionIV = view.findViewById(R.id.loginOptionIV);
        anchorView = view.findViewById(R.id.anchorView);
        ivStudent = view.findViewById(R.id.ivStudent);
        rvMenu = view.findViewById(R.id.rvMenu);


        // The menu list is set up here, so its entries exist before the fragment is first shown.
        setupRecycleView();
    }

    private void setupRecycleView() {
        menuRecycleViewAdapter = new MenuRecycleViewAdapter(getContext());
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rvMenu.setLayoutManager(linearLayoutManager);
        rvMenu.addItemDecoration(new MenuRVItemDecorator());
        rvMenu.setAdapter(menuRecycleViewAdapter);


        setUpMenu();

    }

    /**
     * The cast requires the host activity to be an AppCompatActivity; any other host throws
     * ClassCastException.
     */
    private void configureToolbar() {
        toolbar.setVisibility(View.VISIBLE);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setTitle(getResources().getString(R.string.menu));
        toolbar.setBackgroundColor(Color.parseColor(primaryColor));
    }

    private void setUpMenu() {
        // A missing key defaults to an empty JSON array, meaning no entries are hidden.
        String restrictedMenuJson = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("restrictedmenulist", "[]");
        Type type = new TypeToken<List<String>>() {
        }.getType();
        Gson gson = new Gson();
        List<String> restrictedMenuList = new ArrayList<>();
        try {
            // If the stored JSON is malformed, the exception is logged and the empty list stays,
            // so every entry is shown.
            restrictedMenuList = gson.fromJson(restrictedMenuJson, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }


        // Each entry carries a title string, a detail string, an icon and an access code.
        // Insertion order is the display order, and the access code is what the restricted list is
        // matched against.
        ArrayList<MenuModel> list = new ArrayList<>();
        list.add(new MenuModel(R.string.accountString, R.string.menu_account_detail, R.mipmap.ic_menu_account, "account"));
        list.add(new MenuModel(R.string.online_class, R.string.join_online_class, R.mipmap.ic_online_class, "online_class"));
        list.add(new MenuModel(R.string.mcq, R.string.multiple_choice_question, R.mipmap.ic_menu_mcq, "e_classroom"));
        list.add(new MenuModel(R.string.menu_assignment_project_work, R.string.menu_assignment_project_work_detail, R.mipmap.ic_menu_assignment_projectwork, "assignments_project_work"));
        list.add(new MenuModel(R.string.attendance, R.string.menu_attendance_detail, R.mipmap.ic_menu_attendance, "attendance"));
        list.add(new MenuModel(R.string.homework, R.string.menu_homework_detail, R.mipmap.ic_menu_homework, "homework"));
        list.add(new MenuModel(R.string.reportCard, R.string.menu_report_card_detail, R.drawable.ic_menu_report_card, "report_card"));
        list.add(new MenuModel(R.string.routine, R.string.menu_routine_detail, R.mipmap.ic_menu_routine, "routine"));
        list.add(new MenuModel(R.string.notes, R.string.menu_notes_detail, R.drawable.ic_menu_notes, "notes"));
        list.add(new MenuModel(R.string.event, R.string.menu_event_detail, R.mipmap.ic_menu_events, "event"));
        list.add(new MenuModel(R.string.gallery, R.string.menu_gallery_detail, R.drawable.ic_menu_gallery, "gallery"));
        list.add(new MenuModel(R.string.library, R.string.menu_library_detail, R.drawable.ic_menu_library, "library"));
        list.add(new MenuModel(R.string.download, R.string.menu_download_detail, R.mipmap.ic_menu_download, "download"));
        list.add(new MenuModel(R.string.video, R.string.menu_videos_detail, R.drawable.ic_menu_videos, "video"));
        list.add(new MenuModel(R.string.blog, R.string.menu_blog_detail, R.mipmap.ic_menu_blog, "blog"));
        list.add(new MenuModel(R.string.leaveNote, R.string.menu_leave_note_detail, R.mipmap.ic_menu_leavenote, "leave_note"));
        list.add(new MenuModel(R.string.complaint, R.string.menu_suggestion_detail, R.drawable.ic_menu_suggestion, "suggestion"));
        list.add(new MenuModel(R.string.appreciation, R.string.menu_appereciation_detail, R.drawable.ic_menu_appreciation, "appreciation"));
        list.add(new MenuModel(R.string.documents, R.string.menu_documents, R.drawable.ic_menu_documents, "documents"));
        list.add(new MenuModel(R.string.records, R.string.menu_records, R.drawable.ic_menu_records, "records"));
        list.add(new MenuModel(R.string.course_plan, R.string.menu_course_plan, R.drawable.ic_menu_course_plan, "course_plans"));
        list.add(new MenuModel(R.string.live_route, R.string.menu_live_bus_detail, R.drawable.ic_menu_live_bus, "live_bus_tracking"));
        list.add(new MenuModel(R.string.bus_route, R.string.menu_bus_route_detail, R.drawable.ic_menu_bus_routes, "bus_routes"));
        list.add(new MenuModel(R.string.profile, R.string.menu_profile_detail, R.drawable.ic_menu_profile, "student_profile"));
        list.add(new MenuModel(R.string.aboutUs, R.string.menu_about_us_detail, R.mipmap.ic_menu_about_us, "about"));
        list.add(new MenuModel(R.string.settings, R.string.menu_setting_detail, R.drawable.ic_menu_setting, "setting"));

        // Every restricted code removes each entry whose access code equals it exactly. For
        // example, ["library","video"] removes those two of the 26 entries and leaves 24. Unknown
        // codes remove nothing.
        for (String access_code :
                restrictedMenuList) {
            // Removal goes through the iterator, because calling list.remove inside a for-each
            // would throw ConcurrentModificationException.
            for (Iterator<MenuModel> iter = list.iterator(); iter.hasNext(); ) {
                MenuModel menuModel = iter.next();
                if (menuModel.getAccess_code().equals(access_code)) {
                    iter.remove();
                }
            }
        }

        menuRecycleViewAdapter.addMenu(list);
    }

    /**
     * Builds the options popup rows when logged in: an optional change-password row, then one row
     * per stored student, with userList filled in the same order. Example: appId not "138" and
     * students A and B give rows [change password, A, B] and userList [a, b], so row 2 maps to
     * userList[1]. When logged out, it returns a model whose lists were never set.
     */
    private LoginPopupModel setPopupList() {
        LoginPopupModel loginPopupModel = new LoginPopupModel();

        if (loginStatus) {
            popupStringList.clear();
            popupIconList.clear();
            // For appId "138" the change-password row is left out, so student rows start at
            // position 0; setUpLoginPopup uses the same test to pick the matching index mapping.
            if (!AppConstants.appId.equals("138")) {
                popupStringList.add(getResources().getString(R.string.changePassword));
                popupIconList.add(R.mipmap.ic_open_lock);
            }
            StudentAccountHelper accountHelper = new StudentAccountHelper(getContext());
            List<Student> students = accountHelper.getStudentList();
            userList.clear();
            for (int i = 0; i < students.size(); i++) {
                Student student = students.get(i);
                userList.add(student.getUserName());
                popupStringList.add(student.getName());
                popupIconList.add(R.mipmap.ic_log_in);
            }
            loginPopupModel.setPopupIconList(popupIconList);
            loginPopupModel.setPopupStringList(popupStringList);
        }
        return loginPopupModel;
    }

    /**
     * Creates a new modal ListPopupWindow anchored to anchorView for the given rows. It attaches a
     * click handler whose row-to-account mapping matches the layout setPopupList built.
     */
    private void setUpLoginPopup(LoginPopupModel loginPopupModel) {
        popupWindow = new ListPopupWindow(getContext());
        LoginPopUpAdapter loginPopUpAdapter = new LoginPopUpAdapter(getContext(), loginPopupModel);
        popupWindow.setAdapter(loginPopUpAdapter);
        popupWindow.setAnchorView(anchorView);
        popupWindow.setVerticalOffset(5);
        popupWindow.setWidth(ListPopupWindow.WRAP_CONTENT);
        popupWindow.setModal(true);
        popupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);

        if (!AppConstants.appId.equals("138")) {
            popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the change-password row in this branch; the stored "numLogin"
                    // value read here is not used.
                    if (position == 0) {
                        userName = sharedPreferences.getString("userName", "");
                        sharedPreferences.getString("numLogin" + userName, "");
                        Intent resetIntent = new Intent(getContext(), ChangePassword.class);
                        startActivity(resetIntent);
                    } else if (position > 0) {
                        // Student rows start at position 1 here, so subtracting 1 gives the
                        // matching userList index. The chosen username is held in the field for
                        // the confirm dialog below.
                        userName = userList.get(position - 1);
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(getResources().getString(R.string.sureLogout));
                        builder.setMessage(getResources().getString(R.string.someFeatures));
                        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(getContext(),
                                        R.drawable.login_progress));
                                progressDialog.setMessage(getResources()
                                        .getString(R.string.loggingOut));
                                // The progress dialog is shown before the connection check and is
                                // dismissed in the logout callback, or at once when offline.
                                progressDialog.show();

                                // Connectivity is checked before any account lookup. When offline,
                                // the dialog is closed and a message shown, and nothing is logged
                                // out.
                                Utilities utilities = new Utilities(getContext());
                                if (utilities.hasInternetConnection()) {


                                    String appUserId = "";
                                    StudentAccountHelper accountHelper = new StudentAccountHelper(getContext());
                                    List<Student> studentList = accountHelper.getStudentList();
                                    // The last student whose username matches provides the app
                                    // user id. If none matches, appUserId stays empty and is sent
                                    // as is.
                                    for (int i = 0; i < studentList.size(); i++) {
                                        Student student = studentList.get(i);
                                        if (userName.equals(student.getUserName())) {
                                            appUserId = getAppUserId(student.getStudentDetails());
                                        }
                                    }
                                    logOutSpecificUser(appUserId, userName);
                                } else {
                                    progressDialog.dismiss();
                                    PrepareAlertDialog alertDialog = new PrepareAlertDialog();
                                    alertDialog.alertDialogWithoutTitle(getContext(), getResources().getString(R.string.noInternetConnection));
                                }
                            }
                        });
                        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        builder.create().show();
                    }
                    // The popup closes on any row tap; the confirm dialog built above stays on
                    // screen on its own.
                    popupWindow.dismiss();
                }
            });
        } else {
            popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // No change-password row exists in this branch, so the position indexes
                    // userList directly.
                    userName = userList.get(position);
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(getResources().getString(R.string.sureLogout));
                    builder.setMessage(getResources().getString(R.string.someFeatures));
                    builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(getContext(),
                                    R.drawable.login_progress));
                            progressDialog.setMessage(getResources()
                                    .getString(R.string.loggingOut));
                            progressDialog.show();

                            Utilities utilities = new Utilities(getContext());
                            if (utilities.hasInternetConnection()) {

                                String appUserId = "";
                                StudentAccountHelper accountHelper = new StudentAccountHelper(getContext());
                                List<Student> studentList = accountHelper.getStudentList();
                                for (int i = 0; i < studentList.size(); i++) {
                                    Student student = studentList.get(i);
                                    if (userName.equals(student.getUserName())) {
                                        appUserId = getAppUserId(student.getStudentDetails());
                                    }
                                }

                                // The chosen account is logged out; its reply closes the progress dialog.
                                logOutSpecificUser(appUserId, userName);
                            } else {
                                progressDialog.dismiss();
                                PrepareAlertDialog alertDialog = new PrepareAlertDialog();
                                alertDialog.alertDialogWithoutTitle(getContext(), getResources().getString(R.string.noInternetConnection));
                            }
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    builder.create().show();
                    popupWindow.dismiss();

                }
            });
        }
    }

    /**
     * Parses the "studentList" preference as a JSON array of Student. A missing key gives an empty
     * list. Malformed JSON is not caught here, so Gson's exception reaches the caller.
     */
    private List<Student> getStudentList() {
        List<Student> studentList = new ArrayList<>();

        if (sharedPreferences.contains("studentList")) {
            String studentListString = sharedPreferences.getString("studentList", "");
            Gson gson = new Gson();
            Student[] studentArray = gson.fromJson(studentListString, Student[].class);
            studentList = new ArrayList<>(Arrays.asList(studentArray));
        }
        return studentList;
    }

    /**
     * After the active account is logged out, this makes the first account from the helper's list
     * the current student. It does nothing when no students remain in the "studentList"
     * preference.
     */
    private void setUser() {
        totalStudentList = getStudentList();
        if (totalStudentList.size() > 0) {
            StudentAccountHelper accountHelper = new StudentAccountHelper(getContext());
            List<Student> studentList = accountHelper.getStudentList();
            Student student = studentList.get(0);
            new UserUtil().setCurrentStudent(getActivity(), student.getStudentDetails(), false);
        }
    }

    /**
     * Cancels the alarms scheduled for the active student: calendar, per-category calendar
     * notifications, library reminders, birthday and homework. It reads "studentId", so it must
     * run before that key is removed.
     */
    private void cancelAllScheduleAlarm() {
        // Canceling Calendar Service Alarm
        Intent intent = new Intent(getActivity(), CalendarServices.class);
        AlarmUtils.cancelAllAlarms(getActivity(), intent);

        //cancel calendar notification alarms of every enabled category
        try {
            // Categories are stored as a JSON array string. A parse error or a bad element ends
            // the loop and is only logged.
            JSONArray previousEnabledNotificationTags = new JSONArray(sharedPreferences.getString("calender_response_setting", "[]"));
            for (int i = 0; i < previousEnabledNotificationTags.length(); i++) {
                String category = previousEnabledNotificationTags.getString(i);
                CalenderNotificationUtil.cancelAlarmByCategory(category);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Canceling Library Book Reminder Service Alarm
        Intent libraryReminderIntent = new Intent(getActivity(), LibraryBookReminderService.class);
        LibraryAlarmUtils.cancelAllAlarms(getActivity(), libraryReminderIntent);

        //Canceling Birthday Alarm
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        // The birthday alarm's request code is the stored timestamp parsed as an int. An empty or
        // non-numeric value makes parseInt throw, which is caught and logged, so no cancel
        // happens.
        String studentId = sharedPreferences.getString("studentId", "");
        String birthdayKey = "birthday" + studentId;
        String timeStamp = sharedPreferences.getString(birthdayKey, "");
        Intent birthdayIntent = new Intent(getActivity(), BirthdayReminderServices.class);

        try {
            // AlarmManager.cancel only matches a PendingIntent with the same request code and an
            // equal intent, so both must mirror the ones used when the alarm was scheduled.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(),
                    Integer.parseInt(timeStamp), birthdayIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);
        } catch (Exception e) {
            Utilities.showDebug("Alarm", "AlarmManager update was not canceled. " + e.toString());
        }

        //Canceling Homework Alarm
        HashSet<String> stringHashSet = new HashSet<>();
        Intent homeworkIntent = new Intent(getActivity(), HomeworkReminderServices.class);
        String homeWorkKey = "homework" + sharedPreferences.getString("studentId", "");
        Set<String> homeworkTimeStamp = sharedPreferences.getStringSet(homeWorkKey, stringHashSet);
        // Each timestamp is parsed and cancelled on its own, so one bad entry does not stop the
        // others.
        for (String s : homeworkTimeStamp) {
            try {
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(),
                        Integer.parseInt(s), homeworkIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.cancel(pendingIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Reads "app_user_id" from the student details JSON. Invalid JSON or a missing key is logged
     * and gives an empty string.
     */
    private String getAppUserId(String studentDetails) {
        String appUserId = "";
        try {
            JSONObject jsonObject = new JSONObject(studentDetails);
            appUserId = jsonObject.getString("app_user_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return appUserId;

    }

    /**
     * Sends the logout request for one account with the stored "registration_id". On a "true"
     * status it removes that account's stored data; for the active account it also resets the app
     * to the next student.
     */
    private void logOutSpecificUser(String appUserId, final String userName) {
        String registration_id = sharedPreferences.getString("registration_id", "");
        // Decided before the asynchronous request, because the reply handler may remove "userName"
        // and the comparison must reflect the account that was active when logout started.
        final Boolean isCurrentUser = userName.equals(sharedPreferences.getString("userName", ""));


        Utilities utilities = new Utilities(requireContext());
        // The request is only sent when a connection is present.
        if (utilities.hasInternetConnection()) {
            LogOutJson logOutJson = new LogOutJson();
            logOutJson.requestLogout(appUserId, registration_id, new LogOut() {

                @Override
                public void setLogoutData(String result) {
                    // The progress dialog is closed on any reply, whatever its status.
                    progressDialog.dismiss();

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Status is compared as the string "true". A reply without a status key
                        // throws JSONException, which is caught, so no local data is removed.
                        String status = jsonObject.getString("status");

                        if (status.equals("true")) {
                            RemoveUserData removeUserData = new RemoveUserData(getContext(), userName);
                            removeUserData.removeCurrentlyNotActiveUserData(userName);
                            // For the active account, alarms are cancelled first, because
                            // cancelAllScheduleAlarm reads "studentId", which removeStudentData
                            // with scope "current" then deletes.
                            if(isCurrentUser) {
                                cancelAllScheduleAlarm();

                                removeStudentData(userName, "current");
                                // Runs after the removal so a remaining account becomes the
                                // current student before the Dashboard opens.
                                setUser();

                                Intent mainIntent = new Intent(getContext(), Dashboard.class);
                                // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing
                                // Dashboard in the task, so the user lands on it with the new
                                // student active.
                                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(mainIntent);
                                progressDialog.dismiss();
                            }else{
                                // Logging out a non-active account clears only its username-keyed
                                // entries; the global keys of the active student stay.
                                removeStudentData(userName, "");
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Removes the keys stored per account (key name + user name). When scope is "current" it also
     * removes the global keys that describe the active student.
     */
    private void removeStudentData(String userName, String scope) {
        // Keys are the base name plus the username, for example "numLogin" + "ram" gives
        // "numLoginram".
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("loggedIn" + userName, false);
        editor.remove("attendanceNote" + userName);
        editor.remove("loggedIn" + userName);
        if (sharedPreferences.contains(("valid_till" + userName))) {
            editor.remove("valid_till" + userName);
        }
        editor.remove("numLogin" + userName);
        editor.remove("timelineSettings" + userName);
        editor.remove("studentProfileDetail" + userName);
        editor.remove("notificationResponse" + userName);
        editor.remove("account_key" + userName);
        editor.remove("studentImage" + userName);
        editor.remove("app_id" + userName);
        // The scope comparison ignores case, so "Current" also clears the global keys.
        if(scope.equalsIgnoreCase("current")) {
            editor.remove("result_response");
            editor.remove("userName");
            editor.remove("app_user_id");
            editor.remove("studentId");
        }
        editor.apply();
        editor.commit();

        // Re-read after the edits, so the avatar dropdown's position lookup uses the stored list
        // as it now stands.
        totalStudentList = getStudentList();
    }

}
