/*
 * Stand-in for Play Games Services v2 AuthenticationResult (see PlayGames.java): only the members
 * this app calls.
 */
package com.google.android.gms.games;

public final class AuthenticationResult {
    private final boolean authenticated;

    AuthenticationResult(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
}
