/*
 * Exception that wraps a BillingResult. Every constructor ends in the (result, cause) form, which
 * uses the result's message as the exception message.
 */
package com.zenmerex.fastcam.billing;

public class BillingResultException extends Exception {
	BillingResult result;

    public BillingResultException(final BillingResult result) {
        this(result, null);
    }

    /**
     * Builds the BillingResult from a response code and a message, with no cause.
     */
    public BillingResultException(final int response, final String message) {
        this(new BillingResult(response, message));
    }

    public BillingResultException(final BillingResult result, final Exception e) {
        super(result.getMessage(), e);
        this.result = result;
    }

    public BillingResultException(final int response, final String message, final Exception e) {
        this(new BillingResult(response, message), e);
    }

    public BillingResult getResult() { return result; }
}
