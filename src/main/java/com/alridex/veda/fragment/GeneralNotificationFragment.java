/*
 * Draws one category's notifications from the cached server reply, and always draws the cache
 * before any request, so the list still shows when offline. When online, it requests fresh
 * notifications; the reply is written to the cache and the list is drawn again from the cache. The
 * cache key includes the current user name, so each saved user keeps its own list. A missing
 * argument falls back to "general".
 */
package com.alridex.veda.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.Utilities.Utilities;
import com.alridex.veda.json.NotificationJson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The notifications of one category (argument "notification_category": "custom" or "general"). The server's list is
 * cached under "notificationResponse" + userName; the cache shows first, the server's list when it arrives.
 */
public class GeneralNotificationFragment extends Fragment {
    private ListView listView;
    private SharedPreferences prefs;
    private String category;
    private String userName;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_general_notification, container, false);
        listView = view.findViewById(R.id.lvNotification);
        listView.setEmptyView(view.findViewById(R.id.tvNoNotification));
        prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // requireArguments throws when the fragment was created without arguments, so callers must
        // always pass a bundle.
        category = requireArguments().getString("notification_category", "general");
        // Read once per view, so the cache key stays fixed until the view is created again.
        userName = prefs.getString("userName", "");

        showNotifications();
        if (new Utilities(requireContext()).hasInternetConnection()) {
            // The login flag is stored per user. Without it the request sends empty id and key
            // strings.
            boolean loggedIn = prefs.getBoolean("loggedIn" + userName, false);
            new NotificationJson().notificationRequest(loggedIn ? prefs.getString("app_user_id", "") : "",
                    loggedIn ? prefs.getString("publicKey", "") : "", response -> {
                        // Cached before drawing so the next view, even offline, starts from this
                        // reply.
                        prefs.edit().putString("notificationResponse" + userName, response).apply();
                        // The reply can arrive after the view is gone. Without this check,
                        // showNotifications would touch a stale list, and requireContext would
                        // throw if the fragment is detached.
                        if (getView() != null) showNotifications();
                    });
        }
        return view;
    }

    private void showNotifications() {
        List<Map<String, String>> rows = new ArrayList<>();
        try {
            // With no cache, "{}" has no "message" array, so no rows are built and the empty view
            // shows.
            JSONObject response = new JSONObject(prefs.getString("notificationResponse" + userName, "{}"));
            JSONArray notifications = response.optJSONArray("message");
            for (int i = 0; notifications != null && i < notifications.length(); i++) {
                JSONObject notification = notifications.getJSONObject(i);
                // Entries of other categories are skipped, so each tab shows only its own from the
                // same cached reply.
                if (!notification.getString("category").equals(category)) continue;
                Map<String, String> row = new HashMap<>();
                row.put("title", notification.getString("title"));
                row.put("message", notification.getString("message") + "\n" + notification.getString("date"));
                rows.add(row);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listView.setAdapter(new SimpleAdapter(requireContext(), rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "message"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
