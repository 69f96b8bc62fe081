/*
 * Polls a view's visibility on the main thread every 100 ms and hands VisibilityChecker's result
 * to a callback. Polling continues until the callback returns false or stop is called. Only a weak
 * reference to the view is held; once the view is collected, null is passed to isVisible.
 */
package com.startapp.sdk.adsbase.visibility;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;

public final class VisibilityPoller {

    private final Handler handler;
    private final WeakReference<View> viewRef;
    private final int minVisiblePercent;

    public VisibilityPoller(View view, int minPercent, final VisibilityCallback callback) {
        this.handler = new Handler(Looper.getMainLooper());
        this.viewRef = new WeakReference<>(view);
        this.minVisiblePercent = minPercent;

        // poll every 100 ms for as long as the callback asks for more updates
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // The Runnable reschedules itself only when the callback returns true, so
                // returning false ends the chain.
                if (callback.onUpdate(VisibilityChecker.isVisible(viewRef.get(), minVisiblePercent))) {
                    handler.postDelayed(this, 100);
                }
            }
        }, 100);
    }

    public final void stop() {
        // A null token removes every pending callback on this handler, which only this poller
        // posts to.
        handler.removeCallbacksAndMessages(null);
    }

    public interface VisibilityCallback {
        boolean onUpdate(boolean visibility);
    }
}
