/*
 * Passes the assignment/project work title to PlainScreenActivity and adds nothing else.
 */
package com.alridex.veda.assignments;

import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.helper.PlainScreenActivity;

public class AssignmentActivity extends PlainScreenActivity {
    public AssignmentActivity() {
        super(R.string.menu_assignment_project_work);
    }
}
