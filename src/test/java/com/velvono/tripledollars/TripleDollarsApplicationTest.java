/*
 * Robolectric creates the application class named in the manifest and runs its onCreate before the
 * test body runs. The test checks that this object is a TripleDollarsApplication and that Sdk
 * holds that exact object as its context.
 */
package com.velvono.tripledollars;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galtator.Sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TripleDollarsApplicationTest {

    @Test
    public void startCreatesTheManifestApplicationAndHandsItsContextToSdk() {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof TripleDollarsApplication);
        // assertSame holds because an Application's getApplicationContext here returns the
        // application itself, which onCreate passed straight to Sdk.
        assertSame(application, Sdk.getApplicationContext());
    }
}
