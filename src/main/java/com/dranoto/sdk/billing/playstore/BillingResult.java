/*
 * Holds an immutable response code and message. isSuccess tests the code alone, so any nonzero
 * code, positive or negative, is a failure whatever the message says.
 */
package com.dranoto.sdk.billing.playstore;

/**
 * A billing response code (0 is success) with its message.
 */
public final class BillingResult {

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }
}
