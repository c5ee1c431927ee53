/*
 * Removes every saved account whose user name equals the given one. It loads the list from
 * StudentAccountHelper, filters it with an iterator and writes the whole list back.
 */
package com.alridex.veda.helper;

import android.content.Context;

import com.alridex.veda.model.Student;

import java.util.Iterator;
import java.util.List;

/** Drops a logged-out student from the saved accounts. */
public class RemoveUserData {
    private final StudentAccountHelper accountHelper;

    public RemoveUserData(Context context, String userName) {
        accountHelper = new StudentAccountHelper(context);
    }

    public void removeCurrentlyNotActiveUserData(String userName) {
        List<Student> students = accountHelper.getStudentList();
        for (Iterator<Student> iter = students.iterator(); iter.hasNext(); ) {
            // Iterator.remove avoids a ConcurrentModificationException. Every match is removed,
            // not only the first.
            if (iter.next().getUserName().equals(userName)) iter.remove();
        }
        // The list is written back even when nothing matched.
        accountHelper.saveStudentList(students);
    }
}
