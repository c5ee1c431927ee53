/*
 * Shows photo albums in a grid. The albums come from a gallery JSON array cached in default shared
 * preferences under galleryResponse. onCreate reads the theme color first, then binds views,
 * colors the bars and fills mAlbumList through getGalleryFromJson, showing a placeholder when no
 * album parses. A swipe refresh downloads the gallery and then the timeline, caches both, reparses
 * and notifies the adapter. Tapping an album opens Gallery with that album in the extras, and
 * while resumed, local broadcasts with action 1000 pop up as alert dialogs.
 */
package com.alridex.veda.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.Utilities.Utilities;
import com.alridex.veda.adapter.AlbumAdapter;
import com.alridex.veda.helper.ColorGenerator;
import com.alridex.veda.json.BasicDataJson;
import com.alridex.veda.model.GalleryModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own refresh listener, so onRefresh below runs on the swipe gesture once
 * initializeListeners has registered it.
 */
public class Album extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Final and refilled in place by getGalleryFromJson rather than replaced; the click listener
     * indexes it by grid position, so its order must match what the adapter shows.
     */
    final List<com.alridex.veda.model.Album> mAlbumList = new ArrayList<>();
    /**
     * Color string read from preferences; every Color.parseColor call in this class uses it, so it
     * must be in a form parseColor accepts or those calls throw.
     */
    private String primaryColor;
    private GridView gridView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Toolbar toolbar;
    /**
     * Only assigned when the first load in setGalleryData finds albums; it stays null otherwise.
     */
    private AlbumAdapter adapter;
    private RelativeLayout no_data_placeholder;

    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_gallery);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().apply();

        // The theme color must be read before the status bar, toolbar and refresh spinner are
        // colored, and the views must be bound before the toolbar and gallery touch them, so this
        // order matters.
        getThemeColor();
        setStatusBarColor();
        initializeViews();
        configureToolbar();
        setGalleryData();
        setSwipeRefreshLayout();
        initializeListeners();
    }

    private void setStatusBarColor() {
        Window window = getWindow();
        // Window.setStatusBarColor exists only from API 21, so older devices keep the theme's
        // status bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // ColorGenerator turns the primary color into a darker HSV shade, which HSVToColor
            // converts back to an ARGB int for the bar.
            ColorGenerator light = new ColorGenerator(Color.parseColor(primaryColor));
            float[] darkHsv = light.generateDarkColor();
            window.setStatusBarColor(Color.HSVToColor(darkHsv));
        }
    }

    private void setGalleryData() {
        // Parses the gallery JSON cached by an earlier request; nothing is fetched from the
        // network here.
        getGalleryFromJson(prefs.getString("galleryResponse", ""));

        if (mAlbumList.isEmpty()) {
            // With no albums the refresh layout, and the grid inside it, is hidden and the
            // placeholder image and texts are shown instead, which also removes the
            // pull-to-refresh gesture for this visit.
            mSwipeRefreshLayout.setVisibility(View.GONE);
            no_data_placeholder.setVisibility(View.VISIBLE);

            ImageView no_data_image_holder = no_data_placeholder.findViewById(R.id.no_data_holder_iv);
            Glide.with(this).load(R.mipmap.no_images_placeholder).into(no_data_image_holder);

            TextView heading = no_data_placeholder.findViewById(R.id.no_data_header);
            heading.setText(R.string.no_gallery_ph_title);
            TextView body = no_data_placeholder.findViewById(R.id.no_data_footer);
            body.setText(R.string.no_gallery_ph_message);
        } else {
            no_data_placeholder.setVisibility(View.GONE);
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            adapter = new AlbumAdapter(getApplicationContext(), mAlbumList);
            gridView.setAdapter(adapter);
            // Position i indexes mAlbumList directly, which holds as long as the adapter lists
            // albums in the same order.
            gridView.setOnItemClickListener((adapterView, view, i, l) -> {
                Intent intent = new Intent(Album.this, Gallery.class);
                com.alridex.veda.model.Album album = mAlbumList.get(i);
                // The album id is a string in the JSON; Integer.parseInt turns "12" into 12 and
                // throws NumberFormatException for anything that is not a decimal integer.
                int albumId = Integer.parseInt(album.getId());
                Bundle bundle = new Bundle();

                // Gallery receives the whole album serialized into the bundle, its numeric id, and
                // the path marker fromAlbum.
                bundle.putSerializable("galleryContent", album);
                bundle.putInt("albumId", albumId);
                bundle.putString("path", "fromAlbum");

                intent.putExtras(bundle);
                startActivity(intent);
            });
        }
    }

    private void setSwipeRefreshLayout() {
        // White spinner disk with the arrow drawn in the primary color.
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeColor(Color.parseColor("#FFFFFF"));
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor(primaryColor));
    }

    private void initializeListeners() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Shows a broadcast's title and message extras in a dialog whose only button just closes it;
     * nothing is shown while the activity is finishing.
     */
    protected BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Album.this, R.style.CustomAlertDialog_Notification);
                builder.setTitle(intent.getStringExtra("title"));
                builder.setMessage(intent.getStringExtra("message"));
                builder.setPositiveButton(getResources().getString(R.string.dismiss), (dialog, which) -> {

                });
                builder.create().show();
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotificationReceiver);

    }

    @Override
    protected void onResume() {
        // Registered on every resume for action 1000 and removed again in onPause, so these popups
        // appear only while this screen is in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(mNotificationReceiver, new IntentFilter("1000"));
        super.onResume();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotificationReceiver);
        super.onPause();
    }

    private void initializeViews() {
        toolbar = findViewById(R.id.albumToolbar);
        gridView = findViewById(R.id.gridView);
        mSwipeRefreshLayout = findViewById(R.id.albumSwipeRefresh);
        no_data_placeholder = findViewById(R.id.no_data_placeholder);
    }

    private void configureToolbar() {
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(getResources().getString(R.string.gallery));

            toolbar.setBackgroundColor(Color.parseColor(primaryColor));
        }
    }

    private void getThemeColor(){
        primaryColor = prefs.getString("primaryColor", "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow closes the screen; the item is still passed to the superclass afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void getGalleryFromJson(String galleryResponse)
    {
        // Cleared first so a reparse replaces the albums instead of appending to them.
        mAlbumList.clear();
        // A missing key or wrong type throws JSONException, which ends the whole loop: albums
        // parsed before the bad entry stay in the list and later ones are dropped, e.g. if the
        // second of three entries lacks content, only the first album is shown.
        try {
            JSONArray albumArray = new JSONArray(galleryResponse);
            for (int i = 0; i < albumArray.length(); i++) {
                com.alridex.veda.model.Album album = new com.alridex.veda.model.Album();
                List<GalleryModel> galleryModelList = new ArrayList<>();

                JSONObject object = albumArray.getJSONObject(i);

                String album_id = object.getString("album_id");
                String date = object.getString("date");
                String name = object.getString("name");
                String image = object.getString("image");
                // Each album's content array becomes its GalleryModel list, one model per image
                // holding id, caption, full image and thumbnail.
                JSONArray jsonArray = object.getJSONArray("content");
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject imageObject = jsonArray.getJSONObject(j);
                    GalleryModel galleryModel = new GalleryModel();
                    galleryModel.setId(imageObject.getString("id"));
                    galleryModel.setCaption(imageObject.getString("caption"));
                    galleryModel.setImage(imageObject.getString("image"));
                    galleryModel.setImage_thumb(imageObject.getString("image_thumb"));

                    galleryModelList.add(galleryModel);

                }

                album.setId(album_id);
                album.setName(name);
                album.setDate(date);
                album.setImagePath(image);
                album.setGalleryModelList(galleryModelList);
                mAlbumList.add(album);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // The spinner stays on until both requests have returned or the offline toast has shown.
        mSwipeRefreshLayout.setRefreshing(true);

        Utilities utils = new Utilities(getApplicationContext());
        // Online, the timeline request starts only from inside the gallery callback, so both
        // responses are cached together and the gallery list is rebuilt only after the second one
        // arrives.
        if(utils.hasInternetConnection()){

            new BasicDataJson().galleryJsonRequest(galleryResponse -> {
                new BasicDataJson().timelineJsonRequest(timelineResponse -> {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("timelineResponse", timelineResponse);
                    editor.putString("galleryResponse", galleryResponse);
                    editor.apply();
                    getGalleryFromJson(galleryResponse);
                    // The refresh gesture is only reachable when the first load found albums and
                    // created adapter, because otherwise the refresh layout is hidden.
                    adapter.notifyDataSetChanged();
                    mSwipeRefreshLayout.setRefreshing(false);
                });
            });
        }
        else{
            // Offline, the toast and the spinner stop are posted 2000 ms later on a Handler bound
            // to the calling thread's looper.
            new Handler().postDelayed(() -> {
                Toast.makeText(Album.this,  getResources().getString(R.string.noInternetConnection), Toast.LENGTH_SHORT).show();
                mSwipeRefreshLayout.setRefreshing(false);
            },2000);
        }

    }
}
