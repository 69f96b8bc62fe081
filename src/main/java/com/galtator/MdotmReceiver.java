/*
 * Turns install-referrer data into a single HTTP GET postback. onReceive moves itself off the main
 * thread if needed, then reads the referrer, install version and install-begin extras, using
 * placeholder values when they are missing. It also looks up the advertising ID and its
 * limit-tracking flag. From these it builds postBackUrl and starts makePostBack, which requests
 * that URL. The public fields are the state shared with that thread, so postBackUrl must be set
 * before the thread starts. PlayCampaignAttribution calls onReceive directly with an intent it
 * builds itself.
 */
package com.galtator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;

public class MdotmReceiver extends BroadcastReceiver {
    public String postBackUrl = "";
    public String deviceId = "0";
    public String androidId = "0";
    public String gaid = "";
    public String ate = "";
    /**
     * The thread reads postBackUrl only when it runs; any exception while building or opening the
     * URL is swallowed, so a failed postback is neither retried nor logged.
     */
    private Thread makePostBack = new Thread(){
        @Override
        public void run() {
            try {
                URL url = new URL(postBackUrl);
                // Opening the stream sends the GET request; the response body is closed unread, so
                // only the request itself matters.
                url.openStream().close();
                Log.i("MdotmReceiver-url", postBackUrl);
            } catch (Exception e) {
            }
        } 
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        // the advertising id lookup throws on the main thread
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The new thread re-enters onReceive, where this check is false, so everything below,
            // including starting the postback thread, runs off the main thread.
            new Thread(() -> onReceive(context, intent)).start();
            return;
        }
        String referrer;
        try{
            referrer = intent.getStringExtra("referrer");
            // Placeholder strings stand in for missing extras, so the query string always carries
            // every parameter.
            if (referrer==null) referrer = "null_referrer_found";
        }catch(Exception e){
            referrer = "exception_found_retrieving_referrer";
        }
        String installVersion;
        try{
            installVersion = intent.getStringExtra("installVersion");
            if (installVersion==null) installVersion = "null_installVersion_found";
        }catch(Exception e){
            installVersion = "exception_found_retrieving_installVersion";
        }
        Long installBeginMillis;
        try {
            // A missing extra yields the default 0, which is sent as is.
            installBeginMillis = intent.getLongExtra("installBeginTimes", 0);
            if (installBeginMillis==null) installBeginMillis = 0L;
        }catch(Exception e){
            installBeginMillis = 0L;
        }

        AdvertisingIdClient.Info adInfo = null;

        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
        } catch (GooglePlayServicesNotAvailableException | IOException | IllegalStateException | GooglePlayServicesRepairableException exception) {
        }

        boolean limitAdTrackingEnabled = false;

        if (adInfo != null) {
            gaid = adInfo.getId();
            limitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
        }

        // ate is "1" only when the lookup succeeded and tracking is limited; a failed lookup
        // leaves gaid at its previous value ("" on a new receiver) and ate at "0".
        if (limitAdTrackingEnabled) {
            ate = "1";
        } else {
            ate = "0";
        }

        Context applicationContext = context.getApplicationContext();
        String packageName = applicationContext == null ? "null_package" : applicationContext.getPackageName();

        // Example: referrer "utm_source=a b" becomes "utm_source%3Da+b"; ate and installBeginTimes
        // are appended unencoded because they are digits only.
        postBackUrl = "https://postback.example/slots/receiver.php?referrer=" + URLEncoder.encode(referrer) + "&package=" + URLEncoder.encode(packageName) + "&gaid=" + URLEncoder.encode(gaid) + "&ate=" + ate + "&installVersion="+URLEncoder.encode(installVersion)+"&installBeginTimes="+installBeginMillis;

        // postBackUrl is assigned before start(), so the thread sees the finished URL.
        makePostBack.start();
    }
}
