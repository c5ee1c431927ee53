/*
 * Feeds a GridView one album_item view per Album, with the cover loaded by Glide and the name
 * shown as text. getItem returns the Album itself, so a click handler can read it, and the item id
 * is just the position.
 */
package com.alridex.veda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.model.Album;
import com.bumptech.glide.Glide;

import java.util.List;

/** The album tiles of the gallery grid: cover image and name. */
public class AlbumAdapter extends BaseAdapter {
    private final Context context;
    private final List<Album> albums;

    public AlbumAdapter(Context context, List<Album> albums) {
        this.context = context;
        this.albums = albums;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Album getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled view when the grid offers one and binds its image and name again.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.album_item, parent, false);
        Album album = albums.get(position);
        Glide.with(context).load(album.getImagePath()).into((ImageView) view.findViewById(R.id.albumImage));
        ((TextView) view.findViewById(R.id.albumName)).setText(album.getName());
        return view;
    }
}
