/*
 * Stand-in for Facebook Audience Network (AdError). Ad services are not rebuilt here: nothing goes
 * to a network; a load answers "loaded" on the main thread and a show puts up a plain placeholder
 * that reads "Ad".
 */
package com.facebook.ads;

public class AdError {
    private int code;
    private String message;

    /**
     * These fields are never set here, so the getters give 0 and null. The SDK's AdError holds the
     * code and message of a failure.
     */
    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }
}
