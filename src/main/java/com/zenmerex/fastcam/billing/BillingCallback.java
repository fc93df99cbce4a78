/*
 * Hooks the billing code calls once it decides the app is unlocked or locked.
 */
package com.zenmerex.fastcam.billing;

public abstract class BillingCallback {
	public abstract void onUnlocked();
	public abstract void onLocked();
}
