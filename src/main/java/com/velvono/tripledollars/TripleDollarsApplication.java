/*
 * On start, stores the application context in Sdk and then runs the install-referrer check.
 */
package com.velvono.tripledollars;

import android.app.Application;

import com.galtator.PlayCampaignAttribution;
import com.galtator.Sdk;

public class TripleDollarsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Sdk.setApplicationContext(getApplicationContext());
        new PlayCampaignAttribution().checkInstallReferrer();
    }
}
