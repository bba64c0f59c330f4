/*
 * Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2), which
 * no registry here serves: only the members this app calls. Play Games work is done by the Play
 * Games app (the host); the clients check for it and answer the way PGS answers without it.
 */
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {

    /** Package of the Play Games app that hosts sign-in and achievements. */
    static final String HOST_PACKAGE = "com.google.android.play.games";

    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient(activity);
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient(activity);
    }

    static boolean isHostInstalled(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo(HOST_PACKAGE, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
