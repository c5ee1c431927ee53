/*
 * Hosts one of two calendar child fragments, Nepali or English, in R.id.container, and hides the
 * activity's toolbar while attached. onStart picks the child from the boolean "selectedDateFormat"
 * preference, with true meaning Nepali. toggleFragment swaps the child with a fade for "BS" or
 * "AD". onDetach makes the toolbar visible again.
 */
package com.alridex.veda.fragment.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.alridex.shree_bajrabarahi_secondary_school.R;

public class CalendarFragment extends Fragment {

    private Toolbar toolbar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_calendar_parent,container,false);

        try {
            // The toolbar is kept so onDetach can show it again; if the activity has none,
            // setVisibility on the null result throws, the exception is caught, and the field
            // stays null.
            toolbar = getActivity().findViewById(R.id.toolbar);
            toolbar.setVisibility(View.GONE);
        } catch (Exception e) {
            // the activity may have no toolbar
        }


        return view;

    }

    @Override
    public void onStart() {

        // which calendar was used last time
        boolean selectedDateFormat = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("selectedDateFormat", false);
        // Runs on every start, so returning to this screen replaces the child with a fresh
        // instance chosen from the preference, not from the last toggleFragment call.
        if(selectedDateFormat){
            getChildFragmentManager().beginTransaction().replace(R.id.container, new NepaliCalendarFragment()).commit();
        }else{
            getChildFragmentManager().beginTransaction().replace(R.id.container, new EnglishCalendarFragment()).commit();
        }
        super.onStart();
    }

    public void toggleFragment(String selectedDateFormat){
        // Any string other than "BS" or "AD" leaves the current child in place.
        switch (selectedDateFormat) {
            case "BS":
                getChildFragmentManager().beginTransaction()
                        .setCustomAnimations(
                                android.R.anim.fade_in, android.R.anim.fade_out)
                        .replace(R.id.container, new NepaliCalendarFragment()).commit();
                break;
            case "AD":
                getChildFragmentManager().beginTransaction()
                        .setCustomAnimations(
                                android.R.anim.fade_in, android.R.anim.fade_out)
                        .replace(R.id.container, new EnglishCalendarFragment()).commit();
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Throws and is swallowed when onCreateView found no toolbar.
            toolbar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }
}
