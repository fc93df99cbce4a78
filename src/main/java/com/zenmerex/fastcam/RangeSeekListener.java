/*
 * Values arrive as plain Object, so a listener casts them to the number type of the bar's bounds.
 */
package com.zenmerex.fastcam;

/**
 * Callback of RangeSeekBar: selected values while (tracking true) and after a drag, and the start
 * and stop of each drag.
 */
public interface RangeSeekListener {
    void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue, boolean tracking);

    void onTrackingStarted();

    void onTrackingStopped();
}
