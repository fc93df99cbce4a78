/*
 * Result callback of GifSettingsDialog, which delivers either the saved values or a cancel.
 */
package com.zenmerex.fastcam;

public interface GifSettingsListener {
    void onSettingsSaved(int delay, int step, int startIndex, int endIndex, boolean reverse, int resolution);
    void onSettingsCancelled();
}
