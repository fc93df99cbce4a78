/*
 * Immutable pair of a response code and a message; isSuccess and isFailure both depend on the code
 * alone, and toString puts both on one line for logs.
 */
package com.zenmerex.fastcam.billing;

/**
 * Outcome of a billing call: the response code and a message. Code 0 is success, every other code
 * a failure (7, for example, means the item is already owned).
 */
public class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(final int response, final String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Only 0 succeeds, so negative codes count as failures too.
     */
    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response " + response + ")";
    }
}
