package com.alridex.veda.helper;

/** The account-validity reminder (LogOutValidationService), kept like every alarm of AlarmUtils. */
public class LoginValidateAlarmUtils extends AlarmUtils {
}
