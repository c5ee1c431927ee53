package com.alridex.veda.services;

/** A calendar event reminder: shown as LogOutValidationService shows its alarm's extras. */
public class CalendarServices extends LogOutValidationService {
}
