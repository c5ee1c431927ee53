/*
 * Shows the user's sent entries from the list handed in, without copying it, so the caller's
 * changes show after a notify. Each bind fills title, message, date and a reply line. The colour
 * string is parsed on every bind, and only the title is tinted.
 */
package com.alridex.veda.appreciation;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.model.Complaint;

import java.util.List;

/**
 * Rows of the entries the user sent: title (in the theme colour), message, date and how many replies the school
 * gave. type is the kind of entry ("feedback" for appreciations); every kind shows the same row.
 */
public class AppreciationRecycleViewAdapter extends RecyclerView.Adapter<AppreciationRecycleViewAdapter.ViewHolder> {
    /**
     * Kept as the caller's own list, so the caller must notify the adapter after changing it.
     */
    private final List<Complaint> complaintList;
    private final Context context;
    private final String colour;

    public AppreciationRecycleViewAdapter(List<Complaint> complaintList, Context context, String colour, String type) {
        this.complaintList = complaintList;
        this.context = context;
        this.colour = colour;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_appreciation, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Complaint complaint = complaintList.get(position);
        holder.title.setText(complaint.getTitle());
        holder.title.setTextColor(Color.parseColor(colour));
        holder.message.setText(complaint.getDescription());
        holder.date.setText(complaint.getDate());
        // The reply count goes into a format string resource, so its wording lives in the
        // resources and not here.
        holder.replyCount.setText(context.getString(R.string.appreciation_reply_count, complaint.getReplyCount()));
    }

    @Override
    public int getItemCount() {
        return complaintList.size();
    }

    /**
     * All four views are looked up once per holder and reused on every bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title, message, date, replyCount;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvAppreciationRowTitle);
            message = itemView.findViewById(R.id.tvAppreciationRowMessage);
            date = itemView.findViewById(R.id.tvAppreciationRowDate);
            replyCount = itemView.findViewById(R.id.tvAppreciationRowReplies);
        }
    }
}
