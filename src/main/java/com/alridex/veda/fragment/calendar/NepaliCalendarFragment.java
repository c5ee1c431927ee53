/*
 * Answers the month hooks for the Bikram Sambat month that contains today, using the converter
 * library in both directions. Today's AD date becomes BS for the title and the day count, and the
 * BS first of the month goes back to AD to find its weekday.
 */
package com.alridex.veda.fragment.calendar;

import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.github.binodnme.dateconverter.converter.DateConverter;
import com.github.binodnme.dateconverter.utils.CalendarBS;
import com.github.binodnme.dateconverter.utils.DateBS;

import java.util.Calendar;
import java.util.Date;

/** This month in the BS (Bikram Sambat) calendar, converted from today's AD date. */
public class NepaliCalendarFragment extends MonthCalendarFragment {
    /**
     * Fixed when the fragment object is built. Every hook reads this one value, so the title,
     * padding and day count all describe the same month.
     */
    private final DateBS today = DateConverter.convertADToBS(new Date());

    @Override
    String otherFormat() {
        return "AD";
    }

    @Override
    String monthTitle() {
        return monthName() + " " + today.getYear();
    }

    @Override
    String today() {
        return today.getDay() + " " + monthTitle();
    }

    @Override
    int firstWeekday() {
        Calendar first = Calendar.getInstance();
        first.setTime(DateConverter.convertBSToAD(new DateBS(today.getYear(), today.getMonth(), 1)));
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so subtracting SUNDAY gives 0 to 6. A
        // month starting on a Wednesday gives 4 - 1 = 3 blank cells.
        return first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    @Override
    int daysInMonth() {
        // The day count comes from the library's BS month table, since BS months have no fixed
        // length.
        return CalendarBS.getDaysInMonth(today.getYear(), today.getMonth());
    }

    /** The month's name; the converter counts months from 0 (Baisakh). */
    private String monthName() {
        return getResources().getStringArray(R.array.bs_months)[today.getMonth()];
    }
}
