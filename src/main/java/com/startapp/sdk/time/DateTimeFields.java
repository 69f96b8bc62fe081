package com.startapp.sdk.time;

// calendar fields of a timestamp, month from 1 to 12
public class DateTimeFields {

	public int year;
	/**
	 * Not zero-based like Calendar.MONTH; toFields adds one.
	 */
	public int month;
	public int day;
	public int hour;
	public int minute;
	public int second;
	public int millisecond;

}
