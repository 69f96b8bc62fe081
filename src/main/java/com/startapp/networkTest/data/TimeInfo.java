package com.startapp.networkTest.data;

import com.startapp.networkTest.enums.TimeSources;
import com.startapp.sdk.time.DateTimeFields;

// the time from the best source, with its calendar fields
public class TimeInfo extends DateTimeFields {

	public boolean IsSynced;
	public long DeviceDriftMillis;
	public long MillisSinceLastSync;
	public TimeSources TimeSource;

	public String TimestampTableau;
	public String TimestampDateTime;
	public float TimestampOffset;
	/**
	 * Epoch milliseconds; both text timestamps format this same instant.
	 */
	public long TimestampMillis;

}
