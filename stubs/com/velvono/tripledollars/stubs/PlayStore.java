// Stand-in for the Play Store app: puts com.android.vending with its install-referrer service into Robolectric's
// package manager and binds that service to a stub answering with the details of the install it was given.
package com.velvono.tripledollars.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.robolectric.shadows.ShadowPackageManager;

public final class PlayStore {

    private static final String PACKAGE = "com.android.vending";
    private static final String SERVICE = "com.google.android.finsky.externalreferrer.GetInstallReferrerService";
    private static final String ACTION = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";

    private PlayStore() {}

    public static void install(Application application, String referrer, String installVersion, long installBeginSeconds) {
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = PACKAGE;
        playStore.versionCode = 80837300;
        ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
        packageManager.installPackage(playStore);
        ComponentName service = new ComponentName(PACKAGE, SERVICE);
        packageManager.addServiceIfNotPresent(service);
        packageManager.addIntentFilterForService(service, new IntentFilter(ACTION));

        final Bundle details = new Bundle();
        details.putString("install_referrer", referrer);
        details.putString("install_version", installVersion);
        details.putLong("install_begin_timestamp_seconds", installBeginSeconds);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ACTION).setComponent(service), service, new IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle c(Bundle request) {
                        return details;
                    }
                });
    }
}
