/*
 * Maps each verification-code scene to the string value sent for it; fromString scans every entry
 * and returns null when no value matches exactly.
 */
package com.galnotra.sdk.common.constant

enum class SendCodeScene(val scene: String) {
    GAME_AUTH("game_authentication"),
    MAIN_DEVICE("set_main_device"),
    LOGIN("login"),
    BIND("bind"),
    LOGIN_BIND("login_bind"),
    RESET_PWD("reset_password"),
    RESET_TOKEN("reset_token"),
    VIP_AUTH("vip_auth");

    companion object {
        fun fromString(value: String): SendCodeScene? {
            for (scene in values()) {
                if (scene.scene == value) {
                    return scene
                }
            }
            return null
        }
    }
}
