/*
 * Draws the school timeline from "timelineResponse" in the default preferences. onResume draws the
 * cache first, then, when online, asks for the gallery and, from the gallery's callback, for the
 * timeline. The two replies are cached in one edit, and the list is drawn again from the cache.
 * This runs on every resume, not only when the view is created.
 */
package com.alridex.veda.fragment;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.Utilities.Utilities;
import com.alridex.veda.json.BasicDataJson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The home tab: the school's timeline, shown from the cache ("timelineResponse"). On every resume the gallery and
 * the timeline are fetched again, as the gallery's refresh does, and both are cached.
 */
public class Home extends Fragment {
    private ListView timelineList;
    private SharedPreferences prefs;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        Toolbar toolbar = view.findViewById(R.id.toolbarHome);
        toolbar.setTitle(R.string.app_name);
        // The toolbar takes the school's primary colour from preferences once, when the view is
        // created.
        toolbar.setBackgroundColor(Color.parseColor(prefs.getString("primaryColor", "")));
        timelineList = view.findViewById(R.id.lvTimeline);
        timelineList.setEmptyView(view.findViewById(R.id.tvNoTimeline));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drawing the cache first means the list is filled before, and without, any network reply.
        showTimeline();
        if (new Utilities(requireContext()).hasInternetConnection()) {
            // The timeline request is made only inside the gallery callback, so the two are never
            // in flight at once, and both values reach the cache in one edit.
            new BasicDataJson().galleryJsonRequest(gallery -> new BasicDataJson().timelineJsonRequest(timeline -> {
                prefs.edit().putString("timelineResponse", timeline).putString("galleryResponse", gallery).apply();
                // The reply can arrive after the view is destroyed, and drawing then would use a
                // stale list or throw from requireContext.
                if (getView() != null) showTimeline();
            }));
        }
    }

    private void showTimeline() {
        List<Map<String, String>> rows = new ArrayList<>();
        try {
            // With no cache, "[]" gives an empty list and the empty view shows.
            JSONArray timeline = new JSONArray(prefs.getString("timelineResponse", "[]"));
            for (int i = 0; i < timeline.length(); i++) {
                JSONObject post = timeline.getJSONObject(i);
                Map<String, String> row = new HashMap<>();
                row.put("title", post.getString("title"));
                row.put("description", post.getString("description") + "\n" + post.getString("date"));
                rows.add(row);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        timelineList.setAdapter(new SimpleAdapter(requireContext(), rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "description"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
