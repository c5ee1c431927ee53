package com.alridex.veda.helper;

/** The library book reminders (LibraryBookReminderService), kept like every alarm of AlarmUtils. */
public class LibraryAlarmUtils extends AlarmUtils {
}
