// Stand-in for the WindMill SDK error: a code and a message; noFill builds the only error the stand-in
// reports, since it never has an ad to serve.
package com.windmill.sdk;

public class WindMillError {

    public static final int NO_FILL = 204;

    private final int errorCode;
    private final String message;

    public WindMillError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public static WindMillError noFill(String placementId) {
        return new WindMillError(NO_FILL, "no fill for placement " + placementId);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "WindMillError{errorCode=" + errorCode + ", message='" + message + "'}";
    }
}
