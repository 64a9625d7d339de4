package com.obrator.knownall.alarm.bean;

/**
 * A daily alert time kept by AlarmProvider.
 */
public class Alarm {
	public int id;
	public boolean enabled;
	/**
	 * The hour is in 24-hour form, as Calendar.HOUR_OF_DAY takes it.
	 */
	public int hour;
	public int minutes;
}
