/*
 * Stand-in for Play Games Services v2 AchievementBuffer (see ../PlayGames.java): only the members
 * this app calls.
 */
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.List;

public class AchievementBuffer {
    private List<Achievement> items;

    public AchievementBuffer(List<Achievement> items) {
        this.items = new ArrayList<>(items);
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public Achievement get(int position) {
        return items.get(position);
    }

    public void release() {
        items = null;
    }
}
