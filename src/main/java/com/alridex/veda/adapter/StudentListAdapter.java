/*
 * Lists students from the list handed in, without copying it, so the caller's later changes show
 * after notifyDataSetChanged. Each row shows the name, a photo loaded with Glide, and a mark that
 * appears only on the student whose user name equals "userName" in the default shared preferences.
 */
package com.alridex.veda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.model.Student;
import com.bumptech.glide.Glide;

import java.util.List;

/** The saved students, with a mark on the current one. */
public class StudentListAdapter extends BaseAdapter {
    private final Context context;
    private final List<Student> students;

    public StudentListAdapter(Context context, List<Student> students) {
        this.context = context;
        this.students = students;
    }

    @Override
    public int getCount() {
        return students.size();
    }

    @Override
    public Object getItem(int position) {
        return students.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; name, photo and mark are all set on every call, so a reused
        // row never keeps another student's values.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_student, parent, false);
        Student student = students.get(position);
        ((TextView) view.findViewById(R.id.tvStudentName)).setText(student.getName());
        ImageView photo = view.findViewById(R.id.ivStudentPhoto);
        // An empty image string loads the placeholder. Because Glide replaces the earlier load on
        // the same ImageView, a recycled row does not end up showing the previous student's photo.
        if (student.getImage().isEmpty()) Glide.with(context).load(R.mipmap.person_placeholder).into(photo);
        else Glide.with(context).load(student.getImage()).into(photo);
        // Read on every getView, so after the preference changes the mark moves once the list is
        // redrawn.
        String current = PreferenceManager.getDefaultSharedPreferences(context).getString("userName", "");
        // The mark is set to gone on rows that do not match. Without that, a recycled row that
        // once held the current student would keep its mark.
        view.findViewById(R.id.selectedStudentIV).setVisibility(student.getUserName().equals(current) ? View.VISIBLE : View.GONE);
        return view;
    }
}
