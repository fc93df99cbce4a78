/*
 * Static helpers that turn app events, exceptions, shot timings and a purchase into Google
 * Analytics hits through EasyTracker. Every method that sends checks the enabled flag and a
 * non-null tracker first, so a missing tracker just drops the hit. The thin event wrappers fix the
 * category and action strings and pass their argument on as the label or value of sendEvent.
 */
package com.zenmerex.fastcam;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.StandardExceptionParser;

public class Analytics {

    /**
     * Master switch read before any hit is built; nothing in this class changes it, so every send
     * goes ahead.
     */
    private static boolean enabled = true;
    
    /**
     * Builds one event hit from the four fields; value carries the number that the wrappers below
     * fill with counts or sizes.
     */
    public static void sendEvent(Context context, String category, String action, String label, long value) {
        if (enabled) {
            EasyTracker easyTracker = EasyTracker.getInstance(context);
            if (easyTracker != null)
                easyTracker.send(MapBuilder.createEvent(category, action, label, value).build());
        }
    }

    public static void sendShareEvent(Context context, String androidApp) {
        sendEvent(context, "ui_action", "share_intent", androidApp, 1);
    }

    /**
     * A stop with no shots sends no event.
     */
    public static void sendCaptureStopEvent(Context context, int shotCount) {
        if (shotCount >= 1) 
            sendEvent(context, "ui_action", "capture_stop", "shots", shotCount);
    }

    public static void sendResolutionEvent(Context context, long cameraResolution) {
        sendEvent(context, "ui_action", "settings", "resolution", cameraResolution);
    }

    public static void sendCameraError(Context context, String where) {
        sendEvent(context, "ui_action", "camera_error", where, 1);
    }
    public static void sendMemoryEvent(Context context, long largeMemoryClass) {
        sendEvent(context, "sys_memory", "largeMemoryClass", "size", largeMemoryClass);
    }

    /**
     * Describes the exception with StandardExceptionParser, using the current thread's name; with
     * appendMessage the message follows after a space, and a null message becomes the text null.
     */
    public static void sendException(Context context, Exception e, boolean appendMessage) {
        if (enabled) {
            EasyTracker easyTracker = EasyTracker.getInstance(context);
            if (easyTracker != null) {
                StandardExceptionParser exceptionParser = new StandardExceptionParser(context, null);

                String exceptionDescription = exceptionParser.getDescription(Thread.currentThread().getName(), e);
                if (appendMessage) {
                    exceptionDescription += " " + e.getMessage();
                }

                easyTracker.send(MapBuilder.createException(exceptionDescription, false).build());
            }
        }
    }

    /**
     * Fewer than two shots send nothing; otherwise 4 shots with end minus start equal to 2000 give
     * 2000 / 4 * 1000 = 500000, sent as the timing value.
     */
    public static void sendShotTiming(Context context, int shotCount, long start, long end) {
        if (enabled) {
            EasyTracker easyTracker = EasyTracker.getInstance(context);
            if (easyTracker != null) {
                if (shotCount >= 2) {
                    long duration = end - start;
                    double avgShotTime = ((double)duration / (double)shotCount) * 1000;

                    easyTracker.send(MapBuilder.createTiming("camera", (long) avgShotTime, "avg_ms_per_shot", null).build());
                }
            }
        }
    }

    /**
     * Sends a transaction hit and then an item hit that share orderId; revenue, tax, price and
     * currency are fixed, only the order and product IDs vary.
     */
    public static void sendPurchase(Context context, String orderId, String productId) {
        if (enabled) {
            EasyTracker easyTracker = EasyTracker.getInstance(context);
            if (easyTracker != null) {
                //Send transaction
                easyTracker.send(MapBuilder
                        .createTransaction(orderId,      // (String) Transaction ID
                                "In-app Purchase",   // (String) Affiliation
                                12.5,                // (Double) Order revenue
                                2.5,                 // (Double) Tax
                                0.0,                 // (Double) Shipping
                                "NOK")               // (String) Currency code
                        .build()
                );

                //Send item
                easyTracker.send(MapBuilder
                        .createItem(orderId,            // (String) Transaction ID
                                "Full Version",      // (String) Product name
                                productId,           // (String) Product SKU
                                "Upgrade",           // (String) Product category
                                10.0,                // (Double) Product price
                                1L,                  // (Long)   Product quantity
                                "NOK")               // (String) Currency code
                        .build()
                );
            }
        }
    }
}
