/*
 * Callback contract for reporting numeric progress and completion.
 */
package com.zenmerex.fastcam;

public interface ProgressListener {
	public void onProgress(int progress);
	public void onDone();
}
