/*
 * Keeps the current student in default shared preferences, alongside the saved list of
 * StudentAccountHelper. setCurrentStudent parses the server's student JSON, inserts or replaces it
 * in that list by user_name, and writes the current-user keys plus per-user keys suffixed with the
 * user name. logOutJSON asks LogOutJson to log out. On a true status it clears those keys, then
 * reuses setCurrentStudent to make the first listed student current before opening the Dashboard.
 */
package com.alridex.veda.Utilities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.alridex.veda.activities.Dashboard;
import com.alridex.veda.helper.RemoveUserData;
import com.alridex.veda.helper.StudentAccountHelper;
import com.alridex.veda.json.LogOutJson;
import com.alridex.veda.model.Student;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** The current student: switching to a saved or newly logged-in one, and logging the current one out. */
public class UserUtil {

    public interface LogOutCallBack {
        void onLogOutSuccess(String message);

        void onLogOutFailure(String message);
    }

    /**
     * Makes the student of these details (the server's student JSON) current and saves it in "studentList" (updated in
     * place when already there). After a server login the Dashboard opens anew as that student.
     */
    public void setCurrentStudent(Activity activity, String studentDetails, boolean fromServerLogin) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        try {
            JSONObject details = new JSONObject(studentDetails);
            String userName = details.getString("user_name");
            // image is optional and becomes an empty string when absent; user_name and name are
            // required, and a missing one ends in the parsing toast with nothing saved.
            Student student = new Student(userName, details.getString("name"), details.optString("image"), studentDetails);

            StudentAccountHelper accountHelper = new StudentAccountHelper(activity);
            List<Student> students = accountHelper.getStudentList();
            int index = 0;
            while (index < students.size() && !students.get(index).getUserName().equals(userName)) index++;
            if (index == students.size()) students.add(student);
            else students.set(index, student);
            // The list is saved before the keys below are read. A reply lacking app_user_id,
            // student_id or public_key therefore still leaves the student in the list, while the
            // current-user keys stay as they were.
            accountHelper.saveStudentList(students);

            // commit writes synchronously, so the Dashboard started next reads the new student.
            // Keys ending in the user name, such as loggedIn followed by it, keep each student's
            // values apart.
            prefs.edit()
                    .putString("userName", userName)
                    .putString("app_user_id", details.getString("app_user_id"))
                    .putString("studentId", details.getString("student_id"))
                    .putString("publicKey", details.getString("public_key"))
                    .putBoolean("loggedIn" + userName, true)
                    .putString("studentImage" + userName, student.getImage())
                    .putString("studentProfileDetail" + userName, studentDetails)
                    .commit();
        } catch (JSONException e) {
            Utilities.CustomToast.parsingErrorToast();
            return;
        }
        if (fromServerLogin) {
            // CLEAR_TOP removes the activities above an existing Dashboard instead of stacking
            // another one. Finishing this activity takes it off the back stack.
            activity.startActivity(new Intent(activity, Dashboard.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            activity.finish();
        }
    }

    /**
     * Logs the current student out on the server; on success its data goes, the first other saved student becomes
     * current and the Dashboard opens anew.
     */
    public void logOutJSON(Activity activity, LogOutCallBack callBack) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Read before the request, so the keys removed afterwards belong to the student who was
        // current when logout began.
        String userName = prefs.getString("userName", "");
        new LogOutJson().requestLogout(prefs.getString("app_user_id", ""), prefs.getString("registration_id", ""), result -> {
            try {
                JSONObject reply = new JSONObject(result);
                // A missing status throws JSONException, which is reported through onLogOutFailure
                // with the exception's message. Any status other than the string true is a refusal
                // and changes nothing.
                if (!reply.getString("status").equals("true")) {
                    callBack.onLogOutFailure(reply.optString("message"));
                    return;
                }
                new RemoveUserData(activity, userName).removeCurrentlyNotActiveUserData(userName);
                prefs.edit()
                        .remove("loggedIn" + userName)
                        .remove("studentImage" + userName)
                        .remove("studentProfileDetail" + userName)
                        .remove("notificationResponse" + userName)
                        .remove("userName")
                        .remove("app_user_id")
                        .remove("studentId")
                        .remove("publicKey")
                        .commit();
                List<Student> students = new StudentAccountHelper(activity).getStudentList();
                // With no saved students, nobody becomes current and the current-user keys stay
                // removed. The false flag keeps setCurrentStudent from opening the Dashboard,
                // which is opened once below.
                if (!students.isEmpty()) setCurrentStudent(activity, students.get(0).getStudentDetails(), false);
                callBack.onLogOutSuccess(reply.optString("message"));
                // Unlike setCurrentStudent's login path, the calling activity is not finished
                // here.
                activity.startActivity(new Intent(activity, Dashboard.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            } catch (JSONException e) {
                callBack.onLogOutFailure(e.getMessage());
            }
        });
    }
}
