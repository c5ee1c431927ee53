package com.alridex.veda.services;

/** A library book reminder: shown as LogOutValidationService shows its alarm's extras. */
public class LibraryBookReminderService extends LogOutValidationService {
}
