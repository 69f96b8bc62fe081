/*
 * Fetches the Play install referrer once per install and forwards it to MdotmReceiver.
 * checkInstallReferrer returns at once if the shared-preferences flag is set. Otherwise it starts
 * a client connection on a single worker thread. On an OK response, the listener stores the
 * install version and begin timestamp in fields, posts trackInstallReferrer, sets the flag and
 * ends the connection. Other responses leave the flag unset, so a later call tries again.
 */
package com.galtator;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PlayCampaignAttribution {

    /**
     * Serves as both the SharedPreferences file name and the boolean key inside it.
     */
    private static final String prefKey = "isInstallReferrerUpdated";
    /**
     * A single worker thread, so connections requested by repeated calls are started one after
     * another.
     */
    private final Executor backgroundExecutor = Executors.newSingleThreadExecutor();
    String installVersion;
    long installBeginTimestampSeconds ;

    public void checkInstallReferrer() {
        // Once a referrer has been tracked, later calls do nothing; until then every call connects
        // again.
        if (isUpdated()) {
            return;
        }

        InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(Sdk.getApplicationContext()).build();
        backgroundExecutor.execute(() -> {
            getInstallReferrerFromClient(referrerClient);
        });
    }

    private static boolean isUpdated() {
        return Sdk.getApplicationContext().getSharedPreferences(prefKey, Context.MODE_PRIVATE).getBoolean(prefKey, false);
    }

    private static void updateReferrer()
    {
        Sdk.getApplicationContext()
                .getSharedPreferences(prefKey, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(prefKey, true)
                .apply();
    }

    void getInstallReferrerFromClient(final InstallReferrerClient referrerClient) {

        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {

                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:

                        ReferrerDetails response = null;
                        try {
                            // On RemoteException the break skips tracking and the flag, but
                            // endConnection below still runs.
                            response = referrerClient.getInstallReferrer();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            break;
                        }


                        final String referrerUrl = response.getInstallReferrer();


                        // Kept in fields because the Runnable posted by trackInstallReferrer reads
                        // them later.
                        installVersion = response.getInstallVersion();
                        installBeginTimestampSeconds = response.getInstallBeginTimestampSeconds();


                        trackInstallReferrer(referrerUrl);
                        // The flag is set only on this path; unsupported, unavailable and any
                        // other codes leave it false, so the next checkInstallReferrer retries.
                        updateReferrer();
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app.
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection could not be established.
                        break;
                    default:
                }
                referrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    private void trackInstallReferrer(final String referrerUrl) {
        // Posts to the looper of the thread running the setup callback, so the Runnable runs only
        // after this callback has set the flag and ended the connection.
        final Handler handler = new Handler(Looper.myLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

                MdotmReceiver receiver = new MdotmReceiver();
                Intent i = new Intent("com.android.vending.INSTALL_REFERRER");
                i.putExtra("referrer",referrerUrl);
                i.putExtra("installVersion",installVersion);
                // The value is in seconds and reaches the postback's installBeginTimes parameter
                // unchanged.
                i.putExtra("installBeginTimes",installBeginTimestampSeconds);
                // onReceive is called directly rather than broadcast, so only this new receiver
                // handles the intent.
                receiver.onReceive(Sdk.getApplicationContext(), i);
            }
        });
    }
}
