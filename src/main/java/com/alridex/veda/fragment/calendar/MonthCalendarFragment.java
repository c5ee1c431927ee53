/*
 * Builds a one-month calendar screen from five hooks that a subclass answers for a single calendar
 * system. onCreateView puts the title and today's text into two labels, then fills a grid in one
 * pass: the weekday names, then blank padding, then the day numbers. The switch button saves the
 * other calendar as the stored choice and asks the parent to swap fragments. Because of that call,
 * this fragment must be a child of a CalendarFragment, or requireParentFragment throws.
 */
package com.alridex.veda.fragment.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.alridex.shree_bajrabarahi_secondary_school.R;

import java.util.ArrayList;
import java.util.List;

/** This month in one calendar: its name, today's date, a grid of its days by weekday, and a switch to the other one. */
abstract class MonthCalendarFragment extends Fragment {

    /** "BS" or "AD": the calendar the switch changes to. */
    abstract String otherFormat();

    abstract String monthTitle();

    abstract String today();

    /** The weekday of the month's first day, 0 for Sunday. */
    abstract int firstWeekday();

    /**
     * The number of day cells that follow the padding, counted from 1.
     */
    abstract int daysInMonth();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar_month, container, false);
        ((TextView) view.findViewById(R.id.tvMonth)).setText(monthTitle());
        ((TextView) view.findViewById(R.id.tvToday)).setText(today());

        // Cells go in order: the header names, then firstWeekday() blanks, then 1 to
        // daysInMonth(). For example, a month that starts on a Tuesday (2) gets two empty cells
        // before "1".
        List<String> cells = new ArrayList<>();
        for (String weekday : getResources().getStringArray(R.array.weekdays)) cells.add(weekday);
        // Both loop bounds call their hook again on every test, so the BS subclass runs a date
        // conversion for each padding cell.
        for (int i = 0; i < firstWeekday(); i++) cells.add("");
        for (int day = 1; day <= daysInMonth(); day++) cells.add(String.valueOf(day));
        ((GridView) view.findViewById(R.id.gvDays)).setAdapter(new ArrayAdapter<>(requireContext(), R.layout.item_calendar_day, cells));

        Button switchButton = view.findViewById(R.id.btnSwitchCalendar);
        switchButton.setText(getString(R.string.switch_calendar, otherFormat()));
        // otherFormat() is read when the click happens. The stored boolean is true only when
        // switching to BS, so the AD screen writes true and the BS screen writes false.
        switchButton.setOnClickListener(v -> {
            // the saved choice: true for BS, as CalendarFragment reads it
            PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                    .putBoolean("selectedDateFormat", otherFormat().equals("BS")).apply();
            ((CalendarFragment) requireParentFragment()).toggleFragment(otherFormat());
        });
        return view;
    }
}
