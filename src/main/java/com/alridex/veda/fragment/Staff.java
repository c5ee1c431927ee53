/*
 * Fills a RecyclerView with staff read from a JSON list cached in default shared preferences under
 * "staffResponse". onCreateView shows whatever is cached at once. Then onActivityCreated, when a
 * connection is available, requests fresh JSON through BasicDataJson and stores it under the same
 * key. A StaffHolder callback then reparses the cache and hands the list to the adapter again.
 * With no connection, or nothing cached, the list stays as it is.
 */
package com.alridex.veda.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.Utilities.Utilities;
import com.alridex.veda.about_us.StaffRecycleViewAdapter;
import com.alridex.veda.interfaces.StaffDataHolder;
import com.alridex.veda.json.BasicDataJson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Staff extends Fragment {

    private View view;
    private RecyclerView rvStaffList;
    private SharedPreferences sharedPreferences;
    private List<com.alridex.veda.about_us.Staff> staffList = new ArrayList<>();
    private StaffRecycleViewAdapter adapter;

    /**
     * An instance method, so it needs an existing Staff to call; it returns a new one with an
     * empty argument bundle.
     */
    public Staff newInstance() {
        Staff fragment = new Staff();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_staff, container, false);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        initializeViews();

        return view;
    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only turns nested scrolling on; a false hint leaves it unchanged.
        if(isVisibleToUser) ViewCompat.setNestedScrollingEnabled(rvStaffList, true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        updateStaffList();
    }

    private void initializeViews() {
        rvStaffList = view.findViewById(R.id.rvStaffList);
        adapter = new StaffRecycleViewAdapter(getContext());
        rvStaffList.setAdapter(adapter);

        // Shows cached data before any network request, so the list is filled even offline when a
        // response was stored earlier.
        getStaffFromJson();
    }

    private void getStaffFromServer(StaffHolder staffHolder) {

         BasicDataJson json = new BasicDataJson();
                json.staffJsonRequest(new StaffDataHolder() {
                    @Override
                    public void setStaffDataHolder(String jsonResponse) {
                        // The raw response is cached unchanged. apply updates the in-memory
                        // preferences at once, so the callback's reparse reads the new value.
                        sharedPreferences.edit().putString("staffResponse", jsonResponse).apply();
                        staffHolder.setStaff("true");
                    }
                });

    }

    private void updateStaffList() {
        if (new Utilities(getContext()).hasInternetConnection()){
            getStaffFromServer(new StaffHolder() {
                @Override
                public void setStaff(String fetchedFrom) {
                    // Only the string "true" triggers a reload, and getStaffFromServer always
                    // passes it.
                    if (fetchedFrom.equals("true")){
                        getStaffFromJson();
                    }
                }
            });
        }
    }

    private void getStaffFromJson() {
        // Skips parsing entirely when nothing has been cached yet.
        if(sharedPreferences.contains("staffResponse")){
            String jsonStaff = sharedPreferences.getString("staffResponse", "[]");
            Gson gson = new GsonBuilder().create();

            Type typeStaffList = new TypeToken<List<com.alridex.veda.about_us.Staff>>(){
            }.getType();

            // The TypeToken keeps the generic element type that Gson needs to build Staff objects;
            // the result replaces staffList before going to the adapter.
            staffList = gson.fromJson(jsonStaff,typeStaffList);

            adapter.addData(staffList);
        }
    }

    /**
     * Callback that lets the network response trigger the reparse; only the value "true" is acted
     * on.
     */
    interface StaffHolder {
        void setStaff(String fetchedFrom);
    }
}
