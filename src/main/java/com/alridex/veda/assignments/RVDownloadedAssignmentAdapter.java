package com.alridex.veda.assignments;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.ImageDownloader;
import com.alridex.veda.school_meridian.interfaces.OnCustomClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The files downloaded under a type ("notes", ...), newest first. A tap opens the file in
 * ViewPdf_Offline and is passed on to the listener, which also hears whether any file is there.
 */
public class RVDownloadedAssignmentAdapter extends RecyclerView.Adapter<RVDownloadedAssignmentAdapter.FileHolder> {
    private final Context context;
    private final OnCustomClickListener clickListener;
    private final NoDataCallback noDataCallback;
    private final String type;
    private final List<File> files = new ArrayList<>();

    public <L extends OnCustomClickListener & NoDataCallback> RVDownloadedAssignmentAdapter(Context context, L listener, String type) {
        this.context = context;
        this.clickListener = listener;
        this.noDataCallback = listener;
        this.type = type;
    }

    /** Lists the downloads anew. */
    public void updateData() {
        files.clear();
        File[] found = ImageDownloader.getDirectory(context, type).listFiles(File::isFile);
        if (found != null) {
            Arrays.sort(found, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            files.addAll(Arrays.asList(found));
        }
        notifyDataSetChanged();
        if (files.isEmpty()) noDataCallback.onNoDataFound();
        else noDataCallback.onDataFound();
    }

    @NonNull
    @Override
    public FileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FileHolder(LayoutInflater.from(context).inflate(R.layout.downloaded_notes_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final FileHolder holder, int position) {
        final File file = files.get(position);
        holder.tvFileName.setText(file.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Named by class name: the activity is compiled apart from this adapter.
                Intent intent = new Intent().setClassName(context, "com.alridex.veda.activities.ViewPdf_Offline");
                intent.putExtra("pdfPath", file.getAbsolutePath());
                context.startActivity(intent);
                clickListener.OnCustomClick(view, holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    static class FileHolder extends RecyclerView.ViewHolder {
        final TextView tvFileName;

        FileHolder(View itemView) {
            super(itemView);
            tvFileName = itemView.findViewById(R.id.tvDownloadedFileName);
        }
    }

    public interface NoDataCallback {
        void onNoDataFound();

        void onDataFound();
    }
}
