/*
 * Checks that install-referrer data reaches the attribution server as a query on one postback
 * path. It tests two routes: a referrer broadcast, and a start-up query of the Play Store referrer
 * service. After the start-up query succeeds, the app records a flag that stops a second post.
 * Each test gets a fresh local server, and awaitPostback runs pending main-thread work while
 * waiting for a request.
 */
package com.galtator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.velvono.tripledollars.TripleDollarsApplication;
import com.velvono.tripledollars.stubs.AttributionServer;
import com.velvono.tripledollars.stubs.PlayStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URI;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerAttributionTest {

    /**
     * The request URI that the server records holds only the path and raw query, so the expected
     * values compare against this prefix with no host.
     */
    private static final String POSTBACK = "/slots/receiver.php?referrer=";

    // the app started on a device where the Play Store knows the install
    public static class StartWithPlayStore extends TripleDollarsApplication {
        @Override
        public void onCreate() {
            // Must come before super.onCreate, because that method starts the referrer check, and
            // the check has to find the service already installed.
            PlayStore.install(this, "utm_source=play", "3.4", 1700000100L);
            super.onCreate();
        }
    }

    private AttributionServer server;

    /**
     * A new server is started for each test on a fixed port, and stopping it after each test frees
     * that port for the next one.
     */
    @Before
    public void startServer() throws Exception {
        server = new AttributionServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Each round first runs any queued main-looper tasks and then waits up to 50 ms for a request.
     * The do-while always makes at least one round, and a request is caught even when it arrives
     * up to 50 ms past the deadline. The method returns null only when every round comes back
     * empty.
     */
    private URI awaitPostback(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            URI request = server.nextRequest(50);
            if (request != null) {
                return request;
            }
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /**
     * The preferences file and the key share one name, and a flag that was never written reads as
     * false.
     */
    private static boolean referrerRecorded() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("isInstallReferrerUpdated", Context.MODE_PRIVATE)
                .getBoolean("isInstallReferrerUpdated", false);
    }

    @Test
    public void broadcastPostsItsExtrasBack() throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=mail&utm_medium=cpc")
                .putExtra("installVersion", "1.2")
                .putExtra("installBeginTimes", 1700000000L));
        // The referrer is URL-encoded into a single parameter: "utm_source=mail&utm_medium=cpc"
        // becomes "utm_source%3Dmail%26utm_medium%3Dcpc". gaid comes out empty and ate as 0, while
        // the other two extras pass through unchanged.
        assertEquals(POSTBACK + "utm_source%3Dmail%26utm_medium%3Dcpc&package=com.velvono.tripledollars"
                + "&gaid=&ate=0&installVersion=1.2&installBeginTimes=1700000000", awaitPostback(5000).toString());
    }

    @Test
    public void broadcastWithoutExtrasPostsPlaceholders() throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
        // With no extras, the referrer and the version become fixed placeholder strings and the
        // install time becomes 0.
        assertEquals(POSTBACK + "null_referrer_found&package=com.velvono.tripledollars"
                + "&gaid=&ate=0&installVersion=null_installVersion_found&installBeginTimes=0", awaitPostback(5000).toString());
    }

    @Test
    @Config(application = StartWithPlayStore.class)
    public void startPostsThePlayStoreReferrerOnce() throws Exception {
        // The Play Store stub was given 1700000100 as seconds, and the same number is posted
        // unchanged as installBeginTimes.
        assertEquals(POSTBACK + "utm_source%3Dplay&package=com.velvono.tripledollars"
                + "&gaid=&ate=0&installVersion=3.4&installBeginTimes=1700000100", awaitPostback(5000).toString());
        assertTrue(referrerRecorded());

        // Running onCreate a second time stands for a later start; because the flag is set, no
        // request may arrive within one second.
        RuntimeEnvironment.getApplication().onCreate();
        assertNull(awaitPostback(1000));
    }

    @Test
    public void startWithoutPlayStoreSendsAndRecordsNothing() throws Exception {
        // The default application installs no Play Store into the package manager, so nothing is
        // posted and the flag stays unset.
        assertNull(awaitPostback(1000));
        assertFalse(referrerRecorded());
    }
}
