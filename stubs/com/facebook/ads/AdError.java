/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which this build does not
 * use: an ad that never fills.
 */
package com.facebook.ads;

/**
 * Why an ad load failed.
 */
public class AdError {
    private final String errorMessage;

    public AdError(String errorMessage) {
        // The SDK's AdError also carries an error code.
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
