// Stand-in for Fast Android Networking's ANError (com.androidnetworking, not on Maven Central).
package com.androidnetworking.error;

public class ANError extends Exception {
    private final String errorDetail;
    private final int errorCode;
    private final String errorBody;

    public ANError(Throwable cause) {
        super(cause);
        this.errorDetail = "connectionError";
        this.errorCode = 0;
        this.errorBody = null;
    }

    public ANError(String errorDetail, int errorCode, String errorBody) {
        super(errorDetail + " " + errorCode);
        this.errorDetail = errorDetail;
        this.errorCode = errorCode;
        this.errorBody = errorBody;
    }

    /**
     * Fast Android Networking's ANError also has getErrorCode() and getErrorBody(); this stub does
     * not.
     */
    public String getErrorDetail() {
        return errorDetail;
    }
}
