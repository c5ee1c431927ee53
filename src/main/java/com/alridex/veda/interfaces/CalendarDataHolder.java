/*
 * Callback for the calendar settings reply, which arrives as raw text.
 */
package com.alridex.veda.interfaces;

public interface CalendarDataHolder {
    /** The calendar settings reply: a JSON array of the calendar categories with notifications on. */
    void setCalendarDataHolder(String calendarServerResponse);
}
