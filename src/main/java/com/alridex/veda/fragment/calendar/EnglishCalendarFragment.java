/*
 * Gives the parent calendar fragment the current Gregorian month: its title, today's date, the
 * weekday the month starts on and its length. All of these come from one Calendar taken when the
 * fragment is created.
 */
package com.alridex.veda.fragment.calendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** This month in the AD (Gregorian) calendar. */
public class EnglishCalendarFragment extends MonthCalendarFragment {
    /**
     * Taken once, so a fragment kept past midnight or past the month's end still shows the day it
     * was created.
     */
    private final Calendar now = Calendar.getInstance();

    @Override
    String otherFormat() {
        return "BS";
    }

    @Override
    String monthTitle() {
        return new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(now.getTime());
    }

    @Override
    String today() {
        return new SimpleDateFormat("d MMMM yyyy", Locale.ENGLISH).format(now.getTime());
    }

    @Override
    int firstWeekday() {
        Calendar first = (Calendar) now.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so subtracting SUNDAY gives 0 to 6. A
        // month that starts on a Wednesday (4) returns 3.
        return first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    @Override
    int daysInMonth() {
        return now.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
