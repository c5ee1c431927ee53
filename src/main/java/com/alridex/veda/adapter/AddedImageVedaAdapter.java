/*
 * Shows the files picked so far as tiles: a PDF gets a fixed icon and any other file a Glide
 * preview. With canAdd, the item count is one more than the list, and that extra last position
 * becomes the add tile. Tapping it opens the system picker limited to PDF, PNG and JPEG.
 * addImagePaths replaces what the strip shows; it does not append.
 */
package com.alridex.veda.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.Utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of files picked for upload, shown as tiles; when files may be added, a last tile opens the file chooser,
 * whose result (request 126) the activity's onActivityResult takes.
 */
public class AddedImageVedaAdapter extends RecyclerView.Adapter<AddedImageVedaAdapter.ViewHolder> {
    private static final int PICK_FILE = 126;
    private final Activity activity;
    private final boolean canAdd;
    /**
     * Entries must be Uris: onBindViewHolder casts each one and throws ClassCastException
     * otherwise.
     */
    private final List<Object> imagePaths = new ArrayList<>();

    /** type names the list the strip belongs to (none for a leave note); canAdd shows the add tile. */
    public AddedImageVedaAdapter(Activity activity, String type, boolean canAdd) {
        this.activity = activity;
        this.canAdd = canAdd;
    }

    /** Shows these files (the whole list picked so far). */
    public void addImagePaths(ArrayList<Object> paths) {
        imagePaths.clear();
        imagePaths.addAll(paths);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.absent_note_file_tile, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Reachable only with canAdd, since without it the count equals the list size. With 3
        // files and canAdd, positions 0 to 2 are files and position 3 is the add tile.
        if (position == imagePaths.size()) {
            holder.image.setImageResource(R.drawable.ic_add_file);
            holder.name.setText(R.string.leave_note_add_file);
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/pdf", "image/png", "image/jpeg"});
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                activity.startActivityForResult(intent, PICK_FILE);
            });
            return;
        }
        Uri uri = (Uri) imagePaths.get(position);
        holder.name.setText(uri.getLastPathSegment());
        // Clears the add tile's listener in case this holder showed the add tile before it was
        // reused.
        holder.itemView.setOnClickListener(null);
        if (Utilities.checkFileType(uri).equals(".pdf")) {
            holder.image.setImageResource(R.drawable.ic_pdf_file);
        } else {
            Glide.with(activity).load(uri).into(holder.image);
        }
    }

    @Override
    public int getItemCount() {
        return imagePaths.size() + (canAdd ? 1 : 0);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.file_tile_image);
            name = itemView.findViewById(R.id.file_tile_name);
        }
    }
}
