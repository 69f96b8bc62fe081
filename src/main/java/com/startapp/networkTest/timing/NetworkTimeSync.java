package com.startapp.networkTest.timing;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;

import com.iab.omid.library.startapp.TimestampFormatter;
import com.startapp.networkTest.NetworkTestSdk;
import com.startapp.networkTest.data.TimeInfo;
import com.startapp.networkTest.enums.TimeSources;
import com.startapp.networkTest.threads.ThreadManager;

import java.util.TimeZone;

public class NetworkTimeSync {

	private static final String TAG = "NetworkTimeSync";

	// true while an NTP query is running
	private boolean syncInProgress = false;

	// set once an NTP query returned a plausible time
	private volatile boolean ntpSynced = false;

	// set once a location fix supplied a time
	private volatile boolean gpsSynced = false;

	// elapsed realtime at the last NTP sync
	private long ntpSyncElapsed = -1;

	// time in millis from the last NTP sync
	private long ntpTimeMillis = -1;

	// elapsed realtime at the last location fix
	private long gpsFixElapsed = -1;

	// time in millis from the last location fix
	private long gpsTimeMillis = -1;

	private NtpClient ntpClient = new NtpClient();

	// elapsed realtime of the last failed NTP query
	private long lastAttemptElapsed;

	public NetworkTimeSync() {
		if (NetworkTestSdk.getConfig().isNtpSyncEnabled()) {
			startSync();
		}
	}

	private void startSync() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			new NtpSyncTask().execute();
			return;
		}
		// From API 11 the task runs on the ThreadManager executor rather than on AsyncTask's
		// default one.
		new NtpSyncTask().executeOnExecutor(ThreadManager.getInstance().getExecutor());
	}

	private void refreshIfStale() {

		// only while NTP sync is enabled
		if (!NetworkTestSdk.getConfig().isNtpSyncEnabled()) {
			return;
		}

		// skip while a query runs, and retry at most every 30 seconds after a failure
		if (syncInProgress || SystemClock.elapsedRealtime() - lastAttemptElapsed <= 30000) {
			return;
		}

		// lastAttemptElapsed starts at 0, so no query starts here while uptime is 30 s or less.
		startSync();
	}

	// builds a TimeInfo from the best available time source
	public static TimeInfo getTimeInfo() {

		// determine best source of timestamp: GPS, NTP or the system clock

		NetworkTimeSync timeSync = NetworkTestSdk.getTimeSync();
		long timestampMillis;

		TimeInfo timeInfo = new TimeInfo();

		timeInfo.IsSynced = timeSync.ntpSynced || timeSync.gpsSynced;

		// GPS wins only when its fix is newer than the last NTP sync; both start at -1, so any fix
		// beats an NTP sync that never happened.
		if (timeSync.gpsSynced && timeSync.gpsFixElapsed > timeSync.ntpSyncElapsed) {

			// Extrapolates from the fix by elapsed realtime, so changes to the device clock do not
			// affect it.
			timestampMillis = timeSync.gpsTimeMillis + (SystemClock.elapsedRealtime() - timeSync.gpsFixElapsed);
			// Positive when the device clock is ahead of the synced time.
			timeInfo.DeviceDriftMillis = System.currentTimeMillis() - timestampMillis;
			timeInfo.MillisSinceLastSync = timestampMillis - timeSync.gpsTimeMillis;
			timeInfo.TimeSource = TimeSources.GPS;

			// 28,800,000 ms is 8 hours since the last NTP sync; refreshIfStale still applies its
			// own checks.
			if (SystemClock.elapsedRealtime() - timeSync.ntpSyncElapsed > 28800000) {
				timeSync.refreshIfStale();
			}

		} else if (timeSync.ntpSynced) {

			if (SystemClock.elapsedRealtime() - timeSync.ntpSyncElapsed > 28800000) {
				timeSync.refreshIfStale();
			}

			// An NTP time of 1,700,000,000,000 taken at elapsed 50,000 and read at elapsed 80,000
			// gives 1,700,000,030,000, and MillisSinceLastSync is 30,000.
			timestampMillis = timeSync.ntpTimeMillis + (SystemClock.elapsedRealtime() - timeSync.ntpSyncElapsed);
			timeInfo.DeviceDriftMillis = System.currentTimeMillis() - timestampMillis;
			timeInfo.MillisSinceLastSync = timestampMillis - timeSync.ntpTimeMillis;
			timeInfo.TimeSource = TimeSources.NTP;

		} else {

			timeSync.refreshIfStale();

			timestampMillis = System.currentTimeMillis();
			timeInfo.TimeSource = TimeSources.Device;

		}

		// time information for given timestamp
		timeInfo.TimestampTableau = TimestampFormatter.formatTableau(timestampMillis);
		timeInfo.TimestampDateTime = TimestampFormatter.formatDateTime(timestampMillis);
		// Offset in hours at that instant, so daylight saving is included: 19,800,000 ms gives
		// 5.5.
		timeInfo.TimestampOffset = TimeZone.getDefault().getOffset(timestampMillis) / 1000f / 60f / 60f;
		timeInfo.TimestampMillis = timestampMillis;

		com.startapp.sdk.time.DateTimeFields dateFields = TimestampFormatter.toFields(timestampMillis);
		timeInfo.year = dateFields.year;
		timeInfo.month = dateFields.month;
		timeInfo.day = dateFields.day;
		timeInfo.hour = dateFields.hour;
		timeInfo.minute = dateFields.minute;
		timeInfo.second = dateFields.second;
		timeInfo.millisecond = dateFields.millisecond;

		return timeInfo;

	}

	public static long getCurrentTimeMillis() {

		NetworkTimeSync timeSync = NetworkTestSdk.getTimeSync();

		if (timeSync.gpsSynced && timeSync.gpsFixElapsed > timeSync.ntpSyncElapsed) {

			if (SystemClock.elapsedRealtime() - timeSync.ntpSyncElapsed > 28800000) {
				timeSync.refreshIfStale();
			}

			return timeSync.gpsTimeMillis + (SystemClock.elapsedRealtime() - timeSync.gpsFixElapsed);

		} else if (timeSync.ntpSynced) {

			if (SystemClock.elapsedRealtime() - timeSync.ntpSyncElapsed > 28800000) {
				timeSync.refreshIfStale();
			}

			return timeSync.ntpTimeMillis + (SystemClock.elapsedRealtime() - timeSync.ntpSyncElapsed);

		} else {

			timeSync.refreshIfStale();

			return System.currentTimeMillis();

		}

	}

	/**
	 * Pairs the fix time with the moment of this call, and later reads extrapolate from here.
	 */
	public final void updateFromLocation(Location location) {

		gpsTimeMillis = location.getTime();
		gpsFixElapsed = SystemClock.elapsedRealtime();

		gpsSynced = true;

	}

	final class NtpSyncTask extends AsyncTask {

		@Override
		protected final Object doInBackground(Object[] params) {

			return queryNtp();

		}

		@Override
		protected final void onPreExecute() {

			syncInProgress = true;

		}

		@Override
		protected final void onPostExecute(Object result) {

			syncInProgress = false;

		}

		private Void queryNtp() {

			try {

				String NTP_SERVER = "0.de.pool.ntp.org";

				if (ntpClient.requestTime(NTP_SERVER)) {

					long milliseconds = ntpClient.getNtpTime();

					// reject results outside a plausible range (2016 to 2079)
					if (milliseconds > 1458564533202L && milliseconds < 3468524400000L) {

						ntpSyncElapsed = SystemClock.elapsedRealtime();
						ntpTimeMillis = milliseconds;

						ntpSynced = true;

					}

				} else {
					// Only a false result from requestTime records a failure; an exception or an
					// out-of-range time leaves the 30-second gate unchanged.
					lastAttemptElapsed = SystemClock.elapsedRealtime();
				}

			} catch (Exception ignored) {}

			return null;

		}

	}

}
