/*
 * Tests where NetworkTimeSync gets its time. With NTP off, it must report the device clock, with
 * all timestamp formats agreeing. With NTP on, it must first sync by NTP, and a later location fix
 * must then take over. A last test checks that NtpClient reports failure for a host name that
 * cannot be resolved.
 */
package com.startapp.networkTest.timing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;

import com.startapp.networkTest.NetworkTestSdk;
import com.startapp.networkTest.data.TimeInfo;
import com.startapp.networkTest.enums.TimeSources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NetworkTimeSyncTest {

	/**
	 * The lazily created instance lives in a static field and would otherwise carry over between
	 * tests, so reflection clears it and NTP is switched back on.
	 */
	@Before
	public void freshSdk() throws Exception {
		Field timeSync = NetworkTestSdk.class.getDeclaredField("timeSync");
		timeSync.setAccessible(true);
		timeSync.set(null, null);
		NetworkTestSdk.getConfig().setNtpSyncEnabled(true);
	}

	@Test
	public void withNtpSyncOffItGivesTheDeviceClockAndAsksNoServer() throws Exception {
		NetworkTestSdk.getConfig().setNtpSyncEnabled(false);
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1)); // past the pause between retries

		TimeInfo info = NetworkTimeSync.getTimeInfo();
		assertEquals(TimeSources.Device, info.TimeSource);
		assertFalse(info.IsSynced);

		// The ISO string must parse to the same instant as TimestampMillis. The Tableau text must
		// show the same local fields without millis or offset, month is 1-based, and the
		// millisecond field equals the nanoseconds divided by one million.
		OffsetDateTime dateTime = OffsetDateTime.parse(info.TimestampDateTime);
		assertEquals(info.TimestampMillis, dateTime.toInstant().toEpochMilli());
		assertEquals(String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", dateTime.getYear(), dateTime.getMonthValue(),
				dateTime.getDayOfMonth(), dateTime.getHour(), dateTime.getMinute(), dateTime.getSecond()), info.TimestampTableau);
		assertEquals(dateTime.getMonthValue(), info.month);
		assertEquals(dateTime.getNano() / 1000000, info.millisecond);

		// Half a second of real time plus an idle main looper gives any background work time to
		// run, yet the source must still be the device clock.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TimeSources.Device, NetworkTimeSync.getTimeInfo().TimeSource);
	}

	@Test
	public void syncsByNtpThenTakesALaterLocationFix() throws Exception {
		// Creating the instance starts the first sync. The loop then polls for up to ten seconds
		// of real time until NTP is reported, running main-looper tasks between polls.
		NetworkTestSdk.getTimeSync();
		TimeInfo info = NetworkTimeSync.getTimeInfo();
		for (long end = System.currentTimeMillis() + 10000; info.TimeSource != TimeSources.NTP && System.currentTimeMillis() < end; ) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			info = NetworkTimeSync.getTimeInfo();
		}
		assertEquals(TimeSources.NTP, info.TimeSource);
		assertTrue(info.IsSynced);
		// The NTP time is accepted if it lies within a minute of the host clock.
		assertTrue(Math.abs(info.TimestampMillis - System.currentTimeMillis()) < 60000);
		assertEquals(info.TimestampMillis, NetworkTimeSync.getCurrentTimeMillis());

		// Worked example: the fix says 1800000000000 and arrives five seconds after the sync. Two
		// more seconds pass on the shadow clock, so the expected time is 1800000002000. The fix
		// then wins over NTP, and only the time passed since the fix is added.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		Location fix = new Location("gps");
		fix.setTime(1800000000000L);
		NetworkTestSdk.getTimeSync().updateFromLocation(fix);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));

		info = NetworkTimeSync.getTimeInfo();
		assertEquals(TimeSources.GPS, info.TimeSource);
		assertEquals(1800000002000L, info.TimestampMillis);
	}

	@Test
	public void requestTimeFailsForANameThatDoesNotResolve() {
		// The .invalid domain never resolves, so InetAddress.getByName throws
		// UnknownHostException; that is an IOException, so requestTime catches it and returns
		// false.
		assertFalse(new NtpClient().requestTime("no-such-host.invalid"));
	}
}
