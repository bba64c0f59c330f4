/*
 * Stand-in for Play Games Services v2 GamesSignInClient (see PlayGames.java): only the members this
 * app calls. A player is signed in only through the Play Games app; without it the answer is "not
 * authenticated".
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class GamesSignInClient {
    private final Activity activity;

    GamesSignInClient(Activity activity) {
        this.activity = activity;
    }

    public Task<AuthenticationResult> isAuthenticated() {
        TaskCompletionSource<AuthenticationResult> source = new TaskCompletionSource<>();
        // The host keeps the signed-in state; it answers through its sign-in activity.
        boolean signedIn = PlayGames.isHostInstalled(activity)
                && activity.getPackageManager().resolveActivity(
                new Intent("com.google.android.gms.games.SIGN_IN").setPackage(PlayGames.HOST_PACKAGE), 0) != null;
        source.setResult(new AuthenticationResult(signedIn));
        return source.getTask();
    }
}
