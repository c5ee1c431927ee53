package com.alridex.veda.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.ImageDownloader;
import com.alridex.veda.Utilities.Utilities;
import com.alridex.veda.model.AssignmentListOfDataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per date with the materials of that date. A material opens in ViewPDF; its download
 * icon saves the file under the downloads of the adapter's type.
 */
public class AssignmentListAdapterRV extends RecyclerView.Adapter<AssignmentListAdapterRV.DateHolder> {
    private final Activity activity;
    private final List<AssignmentListOfDataModel> list = new ArrayList<>();
    private final String color;
    private final String type;

    public AssignmentListAdapterRV(Activity activity, List<AssignmentListOfDataModel> list, String color, String type) {
        this.activity = activity;
        this.list.addAll(list);
        this.color = color;
        this.type = type;
    }

    public void setData(List<AssignmentListOfDataModel> data) {
        // A copy: the caller empties its own list when it reloads.
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DateHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DateHolder(LayoutInflater.from(activity).inflate(R.layout.notes_date_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DateHolder holder, int position) {
        AssignmentListOfDataModel group = list.get(position);
        holder.tvDate.setText(group.getDate());
        holder.tvDate.setTextColor(Color.parseColor(color));
        holder.llMaterials.removeAllViews();
        for (final AssignmentListOfDataModel.Material material : group.getAssignmentAssignmentList()) {
            View row = LayoutInflater.from(activity).inflate(R.layout.notes_material_row, holder.llMaterials, false);
            ((TextView) row.findViewById(R.id.tvMaterialTitle)).setText(material.getTitle());
            ((TextView) row.findViewById(R.id.tvMaterialSubject)).setText(material.getSubject());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ViewPDF is named by class name: the activity is compiled apart from the notes.
                    Intent intent = new Intent().setClassName(activity, "com.alridex.veda.activities.ViewPDF");
                    intent.putExtra("pdfPath", material.getFile());
                    intent.putExtra("isDownload", true);
                    activity.startActivity(intent);
                }
            });
            row.findViewById(R.id.ivMaterialDownload).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new ImageDownloader(activity, type, new ImageDownloader.DownloadSuccessListener() {
                        @Override
                        public void onSuccess(Uri uri) {
                            Utilities.CustomToast.show("File Saved", Utilities.CustomToast.SUCCESS);
                        }

                        @Override
                        public void onFailure() {
                            Utilities.CustomToast.show("Download Failed!", Utilities.CustomToast.WARNING);
                        }
                    }).execute(material.getFile());
                }
            });
            holder.llMaterials.addView(row);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class DateHolder extends RecyclerView.ViewHolder {
        final TextView tvDate;
        final LinearLayout llMaterials;

        DateHolder(View itemView) {
            super(itemView);
            tvDate = itemView.findViewById(R.id.tvNotesDate);
            llMaterials = itemView.findViewById(R.id.llNotesMaterials);
        }
    }
}
