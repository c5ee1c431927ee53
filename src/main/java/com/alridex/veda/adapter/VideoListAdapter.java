/*
 * Binds the video list handed in, without copying it, to grid tiles of title and thumbnail. The
 * thumbnail URL is loaded with Glide into each tile.
 */
package com.alridex.veda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.model.Video;

import java.util.List;

/** The tiles of the video grid: a video's thumbnail above its title. */
public class VideoListAdapter extends BaseAdapter {
    private final Context context;
    private final List<Video> videoList;

    public VideoListAdapter(Context context, List<Video> videoList) {
        this.context = context;
        this.videoList = videoList;
    }

    @Override
    public int getCount() {
        return videoList.size();
    }

    @Override
    public Object getItem(int position) {
        return videoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A tile is inflated only when there is no recycled one; the title and thumbnail are set
        // again for every position.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.video_grid_item, parent, false);
        Video video = videoList.get(position);
        ((TextView) convertView.findViewById(R.id.videoTitle)).setText(video.getTitle());
        // Glide replaces any load still running on a reused ImageView, so a fast scroll does not
        // leave a thumbnail from another video on this tile.
        Glide.with(context).load(video.getThumbURL()).into((ImageView) convertView.findViewById(R.id.videoThumbnail));
        return convertView;
    }
}
