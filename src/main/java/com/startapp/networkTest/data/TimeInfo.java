package com.startapp.networkTest.data;

import com.startapp.networkTest.enums.TimeSources;

public class TimeInfo {

	public boolean IsSynced;
	public long DeviceDriftMillis;
	public long MillisSinceLastSync;
	public TimeSources TimeSource;

	public String TimestampTableau;
	public String TimestampDateTime;
	public float TimestampOffset;
	public long TimestampMillis;

	public int year;
	public int month;
	public int day;
	public int hour;
	public int minute;
	public int second;
	public int millisecond;

}
