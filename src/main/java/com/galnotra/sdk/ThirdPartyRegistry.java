/*
 * Static helpers that split the configured manual third-party login types into the Play Games type
 * and all the others. Both keep the order LoginOrderManager returns. Three methods return the same
 * list without Play Games under different names.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.login.LoginOrderManager;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧版界面列出的第三方登录方式，按 {@link LoginOrderManager} 的顺序；Play Games 单列
 */
public class ThirdPartyRegistry {

    private ThirdPartyRegistry() {
    }

    public static List<LoginType> getThirdPartyItems() {
        List<LoginType> items = new ArrayList<>();
        // Each call builds a new list, so callers may change it without affecting later calls.
        for (LoginType type : LoginOrderManager.getOrderedManualThirdPartyLoginTypes()) {
            if (type != LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN) {
                items.add(type);
            }
        }
        return items;
    }

    public static List<LoginType> getThirdPartyList() {
        return getThirdPartyItems();
    }

    public static List<LoginType> getLoginItems() {
        return getThirdPartyItems();
    }

    public static List<LoginType> getPlayGamesItems() {
        List<LoginType> items = new ArrayList<>();
        // The result holds only the Play Games type when it is configured and is empty otherwise.
        if (LoginOrderManager.getOrderedManualThirdPartyLoginTypes().contains(LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN)) {
            items.add(LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN);
        }
        return items;
    }
}
