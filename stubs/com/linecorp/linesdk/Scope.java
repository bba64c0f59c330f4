/*
 * Stand-in for the LINE SDK for Android (com.linecorp.linesdk:linesdk), which no registry here
 * serves: only the members this app calls. Login is done by LINE (the app, or LINE's web login in
 * a browser) and comes back as an activity result read by LineLoginApi.
 */
package com.linecorp.linesdk;

public class Scope {
    public static final Scope PROFILE = new Scope("profile");
    public static final Scope OC_EMAIL = new Scope("email");
    public static final Scope OPENID_CONNECT = new Scope("openid");

    private final String code;

    private Scope(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return code;
    }
}
