/*
 * Stand-in for Play Games Services v2 AchievementsClient (see PlayGames.java): only the members this
 * app calls. Achievements live in the Play Games app; without a signed-in player every call fails
 * with SIGN_IN_REQUIRED, as PGS does.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
    private final Activity activity;

    AchievementsClient(Activity activity) {
        this.activity = activity;
    }

    private <T> Task<T> signInRequired() {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }

    private boolean hostAvailable() {
        return PlayGames.isHostInstalled(activity);
    }

    public Task<Void> unlockImmediate(String id) {
        return signInRequired();
    }

    public Task<Boolean> setStepsImmediate(String id, int numSteps) {
        return signInRequired();
    }

    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        return signInRequired();
    }

    public Task<Intent> getAchievementsIntent() {
        if (!hostAvailable()) {
            return signInRequired();
        }
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS")
                .setPackage(PlayGames.HOST_PACKAGE));
    }
}
