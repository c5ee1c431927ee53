/*
 * Binds each AttendanceModel to an absent_note_list_item row and builds one clickable text line
 * for each attached file. A tap runs openFile, which sorts the file by its extension through
 * Utilities.checkFileType: a PDF goes to ViewPDF, and anything else is loaded into a dialog. The
 * context must be an Activity, since it starts activities and shows AlertDialogs.
 */
package com.alridex.veda.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.activities.ViewPDF;
import com.alridex.veda.Utilities.Utilities;
import com.alridex.veda.model.AssignmentFile;
import com.alridex.veda.model.AttendanceModel;

import java.util.List;

/** Rows of leave notes: cause, dates, detail and the attached files; a PDF opens in ViewPDF, an image in a dialog. */
public class AbsentNoteListAdapter extends RecyclerView.Adapter<AbsentNoteListAdapter.ViewHolder> {
    private final Context context;
    private final List<AttendanceModel> attendanceModelList;

    public AbsentNoteListAdapter(Context context, List<AttendanceModel> attendanceModelList) {
        this.context = context;
        this.attendanceModelList = attendanceModelList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.absent_note_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AttendanceModel model = attendanceModelList.get(position);
        holder.cause.setText(model.getCause());
        // Builds "from1 X", two spaces, then "to1 Y", using the model's dates as given.
        holder.dates.setText(context.getString(R.string.from1) + " " + model.getAbsentFrom() + "  "
                + context.getString(R.string.to1) + " " + model.getAbsentTo());
        holder.detail.setText(model.getDetail());
        holder.addedDate.setText(model.getAddedDate());
        // Rows are reused, so the previous note's attachment lines are removed first; otherwise
        // they would pile up with each bind.
        holder.attachments.removeAllViews();
        for (AssignmentFile file : model.getImageList()) {
            TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.absent_note_attachment_item, holder.attachments, false);
            Uri uri = Uri.parse(file.getFile());
            // An empty caption falls back to the last segment of the file's address, such as
            // scan.pdf.
            item.setText(file.getCaption().isEmpty() ? uri.getLastPathSegment() : file.getCaption());
            item.setOnClickListener(v -> openFile(uri));
            holder.attachments.addView(item);
        }
    }

    private void openFile(Uri uri) {
        // Only the extension decides: report.PDF opens ViewPDF, while photo.jpeg, or an address
        // with no extension, opens as an image.
        if (Utilities.checkFileType(uri).equals(".pdf")) {
            Intent intent = new Intent(context, ViewPDF.class);
            intent.putExtra("pdfPath", uri.toString());
            // Passes the file as its address string, with isDownload set to true.
            intent.putExtra("isDownload", true);
            context.startActivity(intent);
        } else {
            ImageView imageView = new ImageView(context);
            imageView.setAdjustViewBounds(true);
            // SIZE_ORIGINAL loads the full image instead of sizing it to an ImageView that is not
            // yet measured; adjustViewBounds keeps the image's aspect ratio.
            Glide.with(context).load(uri).override(Target.SIZE_ORIGINAL).into(imageView);
            // A positive button with a null listener still closes the dialog.
            new AlertDialog.Builder(context).setView(imageView).setPositiveButton(R.string.ok, null).show();
        }
    }

    @Override
    public int getItemCount() {
        return attendanceModelList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView cause, dates, detail, addedDate;
        final LinearLayout attachments;

        ViewHolder(View itemView) {
            super(itemView);
            cause = itemView.findViewById(R.id.note_cause);
            dates = itemView.findViewById(R.id.note_dates);
            detail = itemView.findViewById(R.id.note_detail);
            addedDate = itemView.findViewById(R.id.note_added_date);
            attachments = itemView.findViewById(R.id.note_attachments);
        }
    }
}
