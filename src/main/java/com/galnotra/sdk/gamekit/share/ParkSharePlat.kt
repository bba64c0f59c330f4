/*
 * Share target platforms, each tied to a fixed integer value from 1 to 11.
 */
package com.galnotra.sdk.gamekit.share

enum class ParkSharePlat(val value: Int) {
    QQ(1),

    QQ_ZONE(2),

    WECHAT(3),

    WECHAT_TIMELINE(4),

    DOUYIN_PUBLISH(5),

    DOUYIN(6),

    WEIBO(7),
    
    WEIBO_STORE(8),
    
    TIKTOK(9),

    XIAOHONGSHU(10),
    
    TAPTAP(11);
}
