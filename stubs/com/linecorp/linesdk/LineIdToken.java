/*
 * Stand-in for the LINE SDK for Android (com.linecorp.linesdk:linesdk), which no registry here
 * serves: only the members this app calls. Login is done by LINE (the app, or LINE's web login in
 * a browser) and comes back as an activity result read by LineLoginApi.
 */
package com.linecorp.linesdk;

public class LineIdToken {
    private final String rawString;

    public LineIdToken(String rawString) {
        this.rawString = rawString;
    }

    public String getRawString() {
        return rawString;
    }
}
