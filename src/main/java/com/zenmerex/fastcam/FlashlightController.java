/*
 * Uses one Camera and its Parameters object as a flashlight; setCamera can swap in a new pair at
 * any time. toggleFlash picks on or off from the cached flashOn flag. Turning on prefers torch
 * mode; otherwise it sets flash mode ON and requests an autofocus pass with
 * FlashAutoFocusCallback. Every path does nothing without a camera, and exceptions are printed
 * rather than thrown. Callers should hand over the live camera through setCamera after reopening
 * it, because every change goes through the stored instance.
 */
package com.zenmerex.fastcam;

import android.content.Context;
import android.hardware.Camera;

import java.util.List;

public class FlashlightController {
    /**
     * Records what this class last requested, not a reading from the hardware; it becomes true
     * only after setParameters returns without throwing.
     */
    private boolean flashOn = false;
    private Camera camera = null;
    private Camera.Parameters parameters;

    public FlashlightController(final Camera camera, final Camera.Parameters parameters) {
        this.camera = camera;
        this.parameters = parameters;
    }

    public boolean isFlashOn() {
        return flashOn;
    }

    /**
     * The choice rests only on the cached flag, so two calls in a row turn the flash on and then
     * off again.
     */
    public void toggleFlash(final Context context) {
        if (!flashOn) {
            turnOnFlash();
        } else {
            turnOffFlash();
        }
    }

    private void turnOnFlash() {
        if (camera != null) {
            try {
                final List<String> modes = parameters.getSupportedFlashModes();
                // A null mode list means the camera reports no flash, so nothing changes. If torch
                // is already the current mode, the block is skipped and flashOn keeps its value.
                if (modes != null && !Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())) {
                    // Use torch mode where supported, otherwise flash mode with an autofocus
                    if (modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                        // Turn on the flash
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(parameters);
                    } else {
                        // Fallback for cameras without torch: flash mode ON, then an autofocus
                        // request. A failure of that request is printed but the flash still counts
                        // as on.
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                        camera.setParameters(parameters);

                        try {
                            // The inner try keeps an autofocus failure from skipping the flashOn
                            // assignment below.
                            camera.autoFocus(new FlashAutoFocusCallback(this));
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Set only once the camera took the parameters.
                    flashOn = true;
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void turnOffFlash() {
        if (camera != null) {
        	try {
	            // The flag is cleared before setParameters, so even if the call throws, the next
	            // toggle will try to turn the flash on.
	            flashOn = false;
	            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	            camera.setParameters(parameters);
        	} catch (final Exception e) {
        		e.printStackTrace();
        	}
        }
    }
    
    /**
     * Unlike turnOffFlash, this skips the setParameters call entirely when the flag already reads
     * off.
     */
    public void turnOffFlashIfOn() {
    	if (camera != null) {
    		if (flashOn) {
    			try {
    				flashOn = false;
		            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		            camera.setParameters(parameters);
    			} catch (final Exception e) {
            		e.printStackTrace();
            	}
    		}
        }
    }

    /**
     * Replaces both camera and parameters but keeps flashOn as it was; passing a null camera makes
     * all later flash calls no-ops.
     */
    public void setCamera(final Camera camera, final Camera.Parameters parameters) {
        this.camera = camera;
        this.parameters = parameters;
    }

    /**
     * True when parameters exist and list any flash modes at all; torch support is not checked
     * here.
     */
    public static boolean supportsFlash(final Camera.Parameters parameters) {
        return parameters != null && parameters.getSupportedFlashModes() != null;
    }
}
