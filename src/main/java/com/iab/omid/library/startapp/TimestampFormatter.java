/*
 * Turns epoch milliseconds into local time in the JVM's default time zone, either as text in one
 * of two fixed patterns or as separate calendar fields. Each text call builds its own formatter,
 * so the methods share no state and can be called from any thread.
 */
package com.iab.omid.library.startapp;

import com.startapp.sdk.time.DateTimeFields;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

// formats timestamps in the default time zone
public final class TimestampFormatter {

	private TimestampFormatter() {}

	// timestamp as text for Tableau
	public static String formatTableau(long millis) {
		return format("yyyy-MM-dd HH:mm:ss", millis);
	}

	// ISO 8601 date-time with milliseconds and the zone's offset
	public static String formatDateTime(long millis) {
		return format("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", millis);
	}

	/**
	 * Reads the fields through a Calendar in the default zone and locale, so the same millis give
	 * different hours on devices in different zones.
	 */
	public static DateTimeFields toFields(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		DateTimeFields fields = new DateTimeFields();
		fields.year = calendar.get(Calendar.YEAR);
		// Calendar months count from 0, so adding 1 gives the 1 to 12 range that DateTimeFields
		// uses; for example, March is 2 in Calendar and 3 here.
		fields.month = calendar.get(Calendar.MONTH) + 1;
		fields.day = calendar.get(Calendar.DAY_OF_MONTH);
		fields.hour = calendar.get(Calendar.HOUR_OF_DAY);
		fields.minute = calendar.get(Calendar.MINUTE);
		fields.second = calendar.get(Calendar.SECOND);
		fields.millisecond = calendar.get(Calendar.MILLISECOND);
		return fields;
	}

	private static String format(String pattern, long millis) {
		// A new SimpleDateFormat per call avoids sharing one, since that class is not thread-safe;
		// Locale.US keeps the digits ASCII whatever the device locale.
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
	}

}
