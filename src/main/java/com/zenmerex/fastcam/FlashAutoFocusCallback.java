/*
 * Autofocus callback that FlashlightController passes when the camera lacks torch mode;
 * onAutoFocus is empty, so the focus outcome never changes flash state.
 */
package com.zenmerex.fastcam;

import android.hardware.Camera;

final class FlashAutoFocusCallback implements Camera.AutoFocusCallback {
    final FlashlightController controller;

    FlashAutoFocusCallback(final FlashlightController controller) {
        this.controller = controller;
    }

    @Override
    public void onAutoFocus(final boolean success, final Camera camera) {
    }
}
