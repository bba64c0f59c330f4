/*
 * Stand-in for the LINE SDK for Android (com.linecorp.linesdk:linesdk), which no registry here
 * serves: only the members this app calls. Login is done by LINE (the app, or LINE's web login in
 * a browser) and comes back as an activity result read by LineLoginApi.
 */
package com.linecorp.linesdk;

public class LineApiError {
    private final int httpResponseCode;
    private final String message;

    public LineApiError(int httpResponseCode, String message) {
        this.httpResponseCode = httpResponseCode;
        this.message = message;
    }

    @Override
    public String toString() {
        return "LineApiError{httpResponseCode=" + httpResponseCode + ", message='" + message + "'}";
    }
}
