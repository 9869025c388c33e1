// Stand-in for Fast Android Networking's ANError (library not served by any registry here): a
// failed request, with the answer's body and code when the server answered.
package com.androidnetworking.error;

public class ANError extends Exception {
    private static final long serialVersionUID = 1L;

    private final String errorBody;
    private final String errorDetail;
    private final int errorCode;

    public ANError(String errorDetail, String errorBody, int errorCode, Throwable cause) {
        super(errorDetail, cause);
        this.errorDetail = errorDetail;
        this.errorBody = errorBody;
        this.errorCode = errorCode;
    }

    /** The answer's body text, or null when no answer came. */
    public String getErrorBody() {
        return errorBody;
    }

    /** "connectionError", "responseFromServerError" or "parseError". */
    public String getErrorDetail() {
        return errorDetail;
    }

    /** The HTTP status code, or 0 when no answer came. */
    public int getErrorCode() {
        return errorCode;
    }
}
