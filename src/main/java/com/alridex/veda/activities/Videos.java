/*
 * Lists a school's YouTube videos in a grid and plays the tapped one in the YouTube standalone
 * player. onCreate asks the school server for entries and turns the URL in each entry's name field
 * into a video code. It then looks the codes up one at a time through the YouTube Data API. Each
 * lookup stores a Video in videoList and advances positionOfVideo before starting the next, and
 * the grid is rebuilt after each response, so it fills in as results arrive. An empty code list
 * shows a placeholder instead of the grid.
 */
package com.alridex.veda.activities;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.Constants.AppConstants;
import com.alridex.veda.Utilities.Utilities;
import com.alridex.veda.adapter.VideoListAdapter;
import com.alridex.veda.helper.AppController;
import com.alridex.veda.helper.ColorGenerator;
import com.alridex.veda.interfaces.VideoDataHolder;
import com.alridex.veda.model.Video;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Videos extends AppCompatActivity {
    /**
     * Codes taken from the server response, in response order; this same list object is handed to
     * the callback and then read by the lookup chain.
     */
    private final List<String> videoCodeList = new ArrayList<>();
    /**
     * Details gathered so far. Lookups run one after another, so videos appear in the order of
     * their codes, and a code for which YouTube returns no item is left out. The grid's click
     * handler indexes this list by position.
     */
    private final List<Video> videoList = new ArrayList<>();
    private Toolbar toolbar;
    private GridView videoListView;
    private ProgressDialog progressDialog;
    VideoListAdapter adapter;
    private LinearLayout noVideoLayout;
    private RelativeLayout no_data_placeholder;
    private String primaryColor;
    /**
     * Index in videoCodeList of the next code to look up. Every parsed response advances it,
     * including one with no items, and the chain stops once it reaches the list size.
     */
    private int positionOfVideo = 0;
    /**
     * Key read from the manifest meta-data in onCreate and passed to the standalone player; the
     * Data API lookups use AppConstants.DEVELOPER_KEY instead.
     */
    private String API_KEY = "";

    /**
     * Returns the video code from a YouTube URL, or an empty string when the URL is null or blank,
     * does not match, or the captured part is not exactly 11 characters.
     */
    public static String getVideoCode(String url) {
        if (url != null && url.trim().length() > 0) {
            Pattern p = Pattern.compile("^.*((youtu.be\\/)|(v\\/)|(\\/u\\/w\\/)|(embed\\/)|(watch\\?))\\??v?=?([^#\\&\\?]*).*", Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(url);
            if (m.matches()) {
                String group = m.group(7);
                if (group != null) {
                    if (group.length() == 11)
                        return group;
                }
            }
        }
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Theme color stored as a string for Color.parseColor; the status bar and toolbar setup
        // below both parse it, so it must hold a parseable color.
        primaryColor = prefs.getString("primaryColor", "");

        try {
            // Reads the player key from the app's manifest meta-data. Any exception, including a
            // missing meta-data bundle, is only logged, and API_KEY keeps its initial value.
            ApplicationInfo app = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            API_KEY = bundle.getString("com.alridex.veda.YoutubeAPI");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Order matters: primaryColor must be read before these color calls, and initializeViews
        // must assign toolbar before configureToolbar uses it.
        setStatusBarColor();
        initializeViews();
        configureToolbar();

        // Created even when offline; the isShowing checks in showProgressDialog and
        // hideProgressDialog make repeated calls do nothing.
        progressDialog = new ProgressDialog(Videos.this);

        // Without a connection nothing is requested and the layout stays as inflated, with no
        // adapter and no placeholder.
        if (new Utilities(this).hasInternetConnection()) {
            progressDialog.setMessage(getString(R.string.loading_videos));
            showProgressDialog();
            getVideoFromServer(videoCodeList -> {
                // request the video details from YouTube
                if (videoCodeList.size() > 0) {
                    // Only this first callback hides the dialog. It runs when the first lookup
                    // finishes, whether that lookup found a video, found none or failed.
                    getVideoDetailsFromYoutube(videoCodeList, videoList -> {
                        hideProgressDialog();
                        // If the first lookup added nothing, the dialog closes with the grid still
                        // empty; later lookups in the chain still attach the adapter once they add
                        // a video.
                        if (videoList.size() > 0) {
                            setVideoAdapter(videoList);
                        }
                    });
                } else {
                    // The server returned no codes or its reply could not be read, so the grid is
                    // hidden and the no-videos image and texts are shown.
                    hideProgressDialog();
                    videoListView.setVisibility(View.GONE);
                    noVideoLayout.setVisibility(View.VISIBLE);
                    no_data_placeholder.setVisibility(View.VISIBLE);
                    ImageView noDataHolderIv = no_data_placeholder.findViewById(R.id.no_data_holder_iv);
                    Glide.with(this).load(R.mipmap.no_videos).into(noDataHolderIv);
                    ((TextView) no_data_placeholder.findViewById(R.id.no_data_header)).setText(R.string.no_videos_ph_title);
                    ((TextView) no_data_placeholder.findViewById(R.id.no_data_footer)).setText(R.string.no_videos_ph_message);
                }
            });
        }
    }

    private void initializeViews() {
        toolbar = findViewById(R.id.toolbar);
        videoListView = findViewById(R.id.videoListView);
        noVideoLayout = findViewById(R.id.noVideoLayout);
        no_data_placeholder = findViewById(R.id.no_data_placeholder);
    }

    private void configureToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            setTitle(getResources().getString(R.string.video));
            toolbar.setBackgroundColor(Color.parseColor(primaryColor));
        }
    }

    private void setStatusBarColor() {
        final Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ColorGenerator colorGenerator = new ColorGenerator(Color.parseColor(primaryColor));
            // generateDarkColor gives HSV components, which are converted back to a color int for
            // the status bar; setStatusBarColor needs API 21, hence the version check.
            window.setStatusBarColor(Color.HSVToColor(colorGenerator.generateDarkColor()));
        }
    }

    private void showProgressDialog() {
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    private void hideProgressDialog() {
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen; the call still falls through to the default
        // handling.
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    private void getVideoFromServer(VideoDataHolder videoDataHolder) {
        // Entries are fetched for the app identified by AppConstants.appId.
        String url = "https://www.school-app.example/school/json/videos/" + AppConstants.appId;

        final StringRequest stringRequest = new StringRequest(url,
                response -> {
                    try {
                        // Expected shape: a status field and a message array whose entries carry
                        // the video URL in name.
                        JSONObject jsonObject = new JSONObject(response);
                        String success = jsonObject.getString("status");
                        // Codes are collected only when status is the string "true". JSON errors are
                        // logged. Whatever was collected is passed on, so a refusal ends the wait
                        // with the placeholder.
                        if (success.equals("true")) {
                            JSONArray array = jsonObject.getJSONArray("message");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject entry = array.getJSONObject(i);
                                String videoCode = getVideoCode(entry.getString("name"));
                                // A URL that yields no code still adds its empty result to the
                                // list.
                                videoCodeList.add(videoCode);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //received video codes from server.
                    videoDataHolder.setVideoDataHolder(videoCodeList);
                },
                error -> {
                    error.printStackTrace();
                    // A network error hands over the list while it is still empty, so the
                    // placeholder is shown.
                    videoDataHolder.setVideoDataHolder(videoCodeList);
                });
        // Volley runs the request on AppController's shared queue and delivers both listeners on
        // the main thread, so they can update views directly.
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    private void setVideoAdapter(List<Video> videoList) {
        // A new adapter is built on every call, so each lookup that adds a video replaces the
        // grid's adapter with one over the grown list.
        adapter = new VideoListAdapter(this, videoList);
        videoListView.setAdapter(adapter);
        // Grid positions match indexes in the videoList field, because the adapter is always built
        // from that same list; the tapped code is played with API_KEY.
        videoListView.setOnItemClickListener((parent, view, position, id) ->
                startActivity(
                        YouTubeStandalonePlayer.createVideoIntent(Videos.this, API_KEY, this.videoList.get(position).getVideoCode())
                )
        );
    }

    private void getVideoDetailsFromYoutube(List<String> videoCodeList, VideoStatus videoStatus) { //just used for details of single video.
        String developerKey = AppConstants.DEVELOPER_KEY;
        // Does nothing once every code has been tried, which is how the chain ends.
        if (positionOfVideo < videoCodeList.size()) {
            String code = videoCodeList.get(positionOfVideo);
            // Several parts are requested, but only the snippet's title and high thumbnail are
            // read.
            String youtubeURL = "https://www.googleapis.com/youtube/v3/videos?id=" + code + "&key=" + developerKey + "&part=snippet,contentDetails,statistics,status";
            requestForVideoDetails(code, youtubeURL, videoStatus);
        }
    }

    private void requestForVideoDetails(String code, String youtubeURL, VideoStatus videoStatus) {
        final StringRequest stringRequest = new StringRequest(youtubeURL,
                response -> {
                    try {
                        // the details are in the snippet of the first element of the "items" array.
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray items = jsonObject.getJSONArray("items");
                        if (items.length() > 0) { // video present in youtube.
                            JSONObject snippet = items.getJSONObject(0).getJSONObject("snippet");
                            String title = snippet.getString("title");
                            // Uses the high thumbnail entry; a response without it throws
                            // JSONException, which stops the chain without advancing
                            // positionOfVideo.
                            String thumbnail = snippet.getJSONObject("thumbnails").getJSONObject("high").getString("url");

                            Video video = new Video();
                            video.setTitle(title);
                            video.setThumbURL(thumbnail);
                            video.setVideoCode(code);

                            // Trace with three codes: response 0 adds a video, sets
                            // positionOfVideo to 1 and queues lookup 1 with callback B, then the
                            // onCreate callback shows one video. Response 1 adds the second,
                            // queues lookup 2 with callback C, and B shows two. Response 2 adds
                            // the third, starts nothing because positionOfVideo is 3, and C shows
                            // all three.
                            videoList.add(video);
                            positionOfVideo++;
                            // The next lookup gets its own callback, which only rebuilds the grid;
                            // this request's own callback still runs below, after the next lookup
                            // has been queued.
                            getVideoDetailsFromYoutube(videoCodeList, videoList -> {
                                if (videoList.size() > 0) {
                                    setVideoAdapter(videoList);
                                }
                            });
                        } else { //video absent
                            // No item came back for this code, so it is skipped and the chain
                            // moves on.
                            positionOfVideo++;
                            getVideoDetailsFromYoutube(videoCodeList, videoList -> {
                                if (videoList.size() > 0) {
                                    setVideoAdapter(videoList);
                                }
                            });
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached after either branch and after a parsing error, so each response that
                    // arrives reports once to its caller.
                    videoStatus.setVideoStatus(videoList);
                },
                error -> {
                    // A failed request ends the chain; the videos collected so far are passed on.
                    error.printStackTrace();
                    videoStatus.setVideoStatus(videoList);
                });
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Callback for one finished lookup, given the shared videoList with everything collected so
     * far.
     */
    interface VideoStatus {
        void setVideoStatus(List<Video> videoList);
    }

}
