/*
 * Tests VisibilityPoller on a real view in a Robolectric activity, recording each visibility the
 * callback hears. The callback keeps polling while the view is visible, and once it hears false it
 * asks for no more. Time moves only on the paused main looper, so the delays of 100 to 300 ms run
 * without real waiting.
 */
package com.startapp.sdk.adsbase.visibility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VisibilityPollerTest {

    /**
     * Records every callback value in the order the poller reports them.
     */
    private final List<Boolean> heard = new ArrayList<>();

    // a 100 x 100 view in an activity, shifted left by the given pixels
    private View showView(int leftMargin) {
        // setup drives the activity to resumed, so views added to it get a window token and can
        // count as shown.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View view = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 100);
        params.leftMargin = leftMargin;
        root.addView(view, params);
        activity.setContentView(root);
        // Idling runs layout, so the view has its 100 by 100 size and position before polling
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    // asks for more updates for as long as the view is visible
    private VisibilityPoller poll(View view) {
        // Returning the heard value means true asks for another check and false ends polling.
        return new VisibilityPoller(view, 50, visible -> {
            heard.add(visible);
            return visible;
        });
    }

    private static void waitMillis(long millis) {
        // Moves the looper's clock forward and runs every task that falls due within the span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void hearsTrueWhileShownThenFalseOnceGoneAndNoMore() {
        View view = showView(0);
        poll(view);
        waitMillis(200);
        // While the view stays fully on screen, 200 ms yields exactly two true results.
        assertEquals(Arrays.asList(true, true), heard);

        view.setVisibility(View.GONE);
        waitMillis(300);
        // After GONE, exactly one false is added over 300 ms, because the callback's false return
        // stops further checks.
        assertEquals(Arrays.asList(true, true, false), heard);
    }

    @Test
    public void hearsFalseWhenLessThanThePercentIsOnScreen() {
        // A margin of -60 leaves 40 of the view's 100 columns on screen, which is 40% of its area,
        // and the test expects that to fall below the poller's threshold.
        poll(showView(-60));
        waitMillis(100);
        assertEquals(Collections.singletonList(false), heard);
    }

    @Test
    public void hearsNothingAfterStop() {
        VisibilityPoller poller = poll(showView(0));
        waitMillis(100);
        // After one true, stop must drop any check still pending, so 300 more ms add nothing.
        poller.stop();
        waitMillis(300);
        assertEquals(Collections.singletonList(true), heard);
    }
}
