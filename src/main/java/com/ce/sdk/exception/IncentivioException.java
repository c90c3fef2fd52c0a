package com.ce.sdk.exception;

import android.content.Context;

/**
 * IncentivioException
 * <p/>
 * The error that SDK services hand to their listeners. The status code tells where it came from:
 * 1002 a call the SDK refused (no listener, no request), 1003 an empty or unreadable reply,
 * 1004 an error the backend reported, with its code as the error message and its message as
 * the description.
 */
public class IncentivioException extends Exception {

    private int statusCode;
    private String errorMessage;
    private String errorDescription;

    public IncentivioException(int statusCode, String errorMessage, String errorDescription) {
        super(errorMessage);
        this.statusCode = statusCode;
        this.errorMessage = errorMessage;
        this.errorDescription = errorDescription;
    }

    /**
     * This constructor leaves the status code at 0, so callers cannot tell it apart by code from
     * the 1002, 1003 and 1004 errors.
     */
    public IncentivioException(String errorMessage, Throwable cause) {
        super(errorMessage, cause);
        this.errorMessage = errorMessage;
        // The cause's message becomes the description; without a cause the description is null.
        this.errorDescription = cause != null ? cause.getMessage() : null;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    /**
     * Returns the description to show the user.
     *
     * @param context any context of the app
     * @return the description to show
     */
    public String getErrorDescription(Context context) {
        // This returns the same text as getErrorDescription().
        return errorDescription;
    }
}
