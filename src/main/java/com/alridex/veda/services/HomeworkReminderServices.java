package com.alridex.veda.services;

/** A homework reminder: shown as LogOutValidationService shows its alarm's extras. */
public class HomeworkReminderServices extends LogOutValidationService {
}
