package com.alridex.veda.services;

/** The birthday wish: shown as LogOutValidationService shows its alarm's extras. */
public class BirthdayReminderServices extends LogOutValidationService {
}
