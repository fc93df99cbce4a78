/*
 * Robolectric tests that call Analytics and MainActivity and then read the hit maps collected by
 * the shared EasyTracker instance, checking each hit's type, its field values, and which calls
 * send nothing at all. Hits are read by index in send order, so each test relies on the list being
 * empty when it starts, which setUp ensures.
 */
package com.zenmerex.fastcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * What reaches the tracker (the Google Analytics stand-in keeps the hits it was sent), and the
 * rules Analytics applies before sending.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private Application app;
    private List<Map<String, String>> hits;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The tracker instance is shared across tests, so its list is cleared in place rather than
        // replaced.
        hits = EasyTracker.getInstance(app).hits;
        hits.clear();
    }

    /**
     * The value is compared as the decimal text of the long, so a value of 1 must be stored as
     * "1".
     */
    private void assertEvent(Map<String, String> hit, String category, String action, String label, long value) {
        assertEquals("event", hit.get("&t"));
        assertEquals(category, hit.get("&ec"));
        assertEquals(action, hit.get("&ea"));
        assertEquals(label, hit.get("&el"));
        assertEquals(String.valueOf(value), hit.get("&ev"));
    }

    @Test
    public void appSendsFirstStartAndCameraErrorEvents() {
        // No camera feature or camera info is registered here, unlike the capture tests.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Started but not resumed: no camera is connected yet.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().get();
        // The first hit on creation carries MemoryUtils.getLargeMemoryClass as its value; the list
        // is cleared so the touch's hits are counted from zero.
        assertEvent(hits.get(0), "sys_memory", "largeMemoryClass", "size", MemoryUtils.getLargeMemoryClass(app));
        hits.clear();

        View capture = activity.findViewById(R.id.button_capture);
        long now = SystemClock.uptimeMillis();
        // The button is driven by raw touch events, down and then up at the same time and point,
        // not by a click.
        capture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        capture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));

        // The press reports the camera error; the release with no shots sends no stop and no timing.
        assertEquals(1, hits.size());
        assertEvent(hits.get(0), "ui_action", "camera_error", "captureButton", 1);
    }

    @Test
    public void captureStopNeedsAShotAndTimingTwo() {
        Analytics.sendCaptureStopEvent(app, 0);
        Analytics.sendShotTiming(app, 1, 1000, 2000);
        // Zero shots sends no stop event and a timing over one shot sends no timing hit, so
        // nothing reaches the list.
        assertEquals(0, hits.size());

        Analytics.sendCaptureStopEvent(app, 1);
        Analytics.sendShotTiming(app, 4, 1000, 3000);
        assertEquals(2, hits.size());
        assertEvent(hits.get(0), "ui_action", "capture_stop", "shots", 1);
        Map<String, String> timing = hits.get(1);
        assertEquals("timing", timing.get("&t"));
        assertEquals("camera", timing.get("&utc"));
        assertEquals("avg_ms_per_shot", timing.get("&utv"));
        // (3000 - 1000) / 4 * 1000
        assertEquals("500000", timing.get("&utt"));
    }

    @Test
    public void settingsAndSharesCarryTheirFields() {
        Analytics.sendResolutionEvent(app, 5);
        Analytics.sendShareEvent(app, "GIF");
        assertEvent(hits.get(0), "ui_action", "settings", "resolution", 5);
        // A share is an event labelled with the shared format and carrying the value 1.
        assertEvent(hits.get(1), "ui_action", "share_intent", "GIF", 1);
    }

    @Test
    public void exceptionIsNonFatalWithMessageOnlyWhenAsked() {
        Analytics.sendException(app, new IOException("disk full"), true);
        Analytics.sendException(app, new IOException("disk full"), false);
        Analytics.sendException(app, new IllegalStateException(), true);

        Map<String, String> first = hits.get(0);
        assertEquals("exception", first.get("&t"));
        // Sent as non-fatal: the fatal flag is "0".
        assertEquals("0", first.get("&exf"));
        String described = first.get("&exd");
        // The description starts with the exception's simple class name and the caller's class and
        // method; the method is matched only by a prefix.
        assertTrue(described, described.startsWith("IOException (@AnalyticsTest:exceptionIsNonFatal"));
        // It ends with the current thread's name in braces, then a space and the message when the
        // flag is true.
        assertTrue(described, described.endsWith(" {" + Thread.currentThread().getName() + "} disk full"));
        // With the flag false nothing follows the closing brace.
        assertTrue(hits.get(1).get("&exd").endsWith("}"));
        // A true flag with a null message appends the text null.
        assertTrue(hits.get(2).get("&exd").endsWith("} null"));
    }

    @Test
    public void purchaseSendsTransactionAndItemWithOneOrderId() {
        Analytics.sendPurchase(app, "order-7", "full_version");

        // A purchase makes exactly two hits, transaction first, joined by the same order id.
        assertEquals(2, hits.size());
        Map<String, String> transaction = hits.get(0);
        assertEquals("transaction", transaction.get("&t"));
        assertEquals("order-7", transaction.get("&ti"));
        assertEquals("In-app Purchase", transaction.get("&ta"));
        // Amounts compare as text in the form a double prints, such as 0.0 and 10.0, while the
        // quantity below is the whole number "1".
        assertEquals("12.5", transaction.get("&tr"));
        assertEquals("2.5", transaction.get("&tt"));
        assertEquals("0.0", transaction.get("&ts"));
        assertEquals("NOK", transaction.get("&cu"));
        Map<String, String> item = hits.get(1);
        assertEquals("item", item.get("&t"));
        assertEquals("order-7", item.get("&ti"));
        assertEquals("Full Version", item.get("&in"));
        assertEquals("full_version", item.get("&ic"));
        assertEquals("Upgrade", item.get("&iv"));
        assertEquals("10.0", item.get("&ip"));
        assertEquals("1", item.get("&iq"));
        assertEquals("NOK", item.get("&cu"));
    }
}
