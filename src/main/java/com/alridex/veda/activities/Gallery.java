/*
 * Shows one album passed as a Serializable under galleryContent. Its name titles the toolbar, and
 * its images fill a grid, each thumbnail loaded by Glide with its caption below. The status bar
 * and toolbar take the stored primaryColor.
 */
package com.alridex.veda.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.helper.BaseAppCompatActivity;
import com.alridex.veda.model.Album;
import com.alridex.veda.model.GalleryModel;
import com.bumptech.glide.Glide;

/** The images of one album (extra "galleryContent"), each with its caption. */
public class Gallery extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        String primaryColor = PreferenceManager.getDefaultSharedPreferences(this).getString("primaryColor", "");
        Album album = (Album) getIntent().getSerializableExtra("galleryContent");

        setStatusBar(primaryColor);
        configureToolbar(findViewById(R.id.toolbar), album.getName(), primaryColor);

        GridView gridView = findViewById(R.id.galleryGridView);
        // getView is overridden, so ArrayAdapter's own binding never runs; that binding would need
        // gallery_item to be a lone TextView.
        gridView.setAdapter(new ArrayAdapter<GalleryModel>(this, R.layout.gallery_item, album.getGalleryModelList()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused, and only its image and caption are bound again.
                View view = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.gallery_item, parent, false);
                GalleryModel image = getItem(position);
                // Loads the thumbnail, not the full image. Tying Glide to this activity stops the
                // loads when the activity is destroyed.
                Glide.with(Gallery.this).load(image.getImage_thumb()).into((ImageView) view.findViewById(R.id.galleryImage));
                ((TextView) view.findViewById(R.id.galleryCaption)).setText(image.getCaption());
                return view;
            }
        });
    }
}
