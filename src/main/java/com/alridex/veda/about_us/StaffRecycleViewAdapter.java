/*
 * Binds a list of Staff models to staff_item rows and loads each photo with Glide. The adapter
 * keeps its own list: addData copies the given items in and redraws every row. Later changes to
 * the caller's list do not show until addData runs again.
 */
package com.alridex.veda.about_us;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/** Rows of the staff list: photo, name and designation. */
public class StaffRecycleViewAdapter extends RecyclerView.Adapter<StaffRecycleViewAdapter.ViewHolder> {
    private final Context context;
    private final List<Staff> staffList = new ArrayList<>();

    public StaffRecycleViewAdapter(Context context) {
        this.context = context;
    }

    /** Shows this list in place of the one shown before. */
    public void addData(List<Staff> staff) {
        staffList.clear();
        staffList.addAll(staff);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent so the row gets its layout parameters, but not attached;
        // RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.staff_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Staff staff = staffList.get(position);
        holder.name.setText(staff.getName());
        holder.designation.setText(staff.getDesignation());
        // The placeholder shows until the photo loads, and a new load into a reused ImageView
        // replaces the earlier one.
        Glide.with(context).load(staff.getImage()).placeholder(R.mipmap.person_placeholder).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return staffList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name, designation;

        ViewHolder(View itemView) {
            super(itemView);
            // The views are looked up once per row view and reused on every bind.
            image = itemView.findViewById(R.id.staffImage);
            name = itemView.findViewById(R.id.staffName);
            designation = itemView.findViewById(R.id.staffDesignation);
        }
    }
}
