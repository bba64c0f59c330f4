/*
 * Stand-in for the LINE SDK for Android (com.linecorp.linesdk:linesdk), which no registry here
 * serves: only the members this app calls. Login is done by LINE (the app, or LINE's web login in
 * a browser) and comes back as an activity result read by LineLoginApi.
 */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LineAuthenticationParams {
    private final List<Scope> scopes;
    private final Locale uiLocale;

    private LineAuthenticationParams(Builder builder) {
        scopes = builder.scopes;
        uiLocale = builder.uiLocale;
    }

    public List<Scope> getScopes() {
        return scopes;
    }

    public Locale getUILocale() {
        return uiLocale;
    }

    public static class Builder {
        private List<Scope> scopes = new ArrayList<>();
        private Locale uiLocale;

        public Builder scopes(List<Scope> scopes) {
            this.scopes = new ArrayList<>(scopes);
            return this;
        }

        public Builder uiLocale(Locale locale) {
            this.uiLocale = locale;
            return this;
        }

        public LineAuthenticationParams build() {
            return new LineAuthenticationParams(this);
        }
    }
}
