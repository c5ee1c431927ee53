/*
 * Stores the device's student accounts as one JSON array string in the default preferences, which
 * Gson reads and writes whole. getLoggedStudent is a linear search over a fresh read each time.
 */
package com.alridex.veda.helper;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.alridex.veda.model.Student;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The student accounts saved on this device: the "studentList" preference, in the order they were added. */
public class StudentAccountHelper {
    private final SharedPreferences prefs;

    public StudentAccountHelper(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public List<Student> getStudentList() {
        // An absent preference reads as "[]", which gives an empty list.
        Student[] students = new Gson().fromJson(prefs.getString("studentList", "[]"), Student[].class);
        // Wrapped in an ArrayList because the list from Arrays.asList has a fixed size, and
        // callers such as RemoveUserData remove from it.
        return new ArrayList<>(Arrays.asList(students));
    }

    /** The saved account of that user name, or null. */
    public Student getLoggedStudent(String userName) {
        for (Student student : getStudentList()) {
            // If a user name appears twice, the first saved entry wins.
            if (student.getUserName().equals(userName)) return student;
        }
        return null;
    }

    public void saveStudentList(List<Student> students) {
        // commit() writes synchronously and blocks until the data is stored, unlike apply().
        prefs.edit().putString("studentList", new Gson().toJson(students)).commit();
    }
}
