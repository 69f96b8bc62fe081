package com.startapp.sdk.adsbase.visibility;

import android.graphics.Rect;
import android.view.View;

public final class VisibilityChecker {

    private VisibilityChecker() {}

    // true when the view is attached and shown, and at least minPercent of its area is on screen
    public static boolean isVisible(View view, int minPercent) {
        if (view == null || view.getWindowToken() == null || !view.isShown()) {
            return false;
        }
        Rect visible = new Rect();
        if (!view.getGlobalVisibleRect(visible)) {
            return false;
        }
        // Long products keep large views from overflowing int once they are multiplied by 100.
        long visibleArea = (long) visible.width() * visible.height();
        long area = (long) view.getWidth() * view.getHeight();
        // Cross-multiplied to avoid division: 4000 of 10000 pixels visible passes with minPercent
        // 40.
        return visibleArea * 100 >= area * minPercent;
    }
}
