/*
 * Checked exception for billing errors, carrying either no detail or a plain message.
 */
package com.zenmerex.fastcam.billing;

public class BillingException extends Exception {
	
	public BillingException() {
		super();
	}
	
	public BillingException(final String message) {
		super(message);
	}
}
