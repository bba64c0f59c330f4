/*
 * Passes the game's extra info to ParamsHelper.addSdkInfo with an empty second argument and
 * returns its result unchanged.
 */
package com.galnotra.sdk;

import sh.lilith.lilithpsp.ParamsHelper;

/**
 * 打开客服页面时的附加信息：游戏给的内容（JSON 或普通文字）加上设备信息，转成 JSON 字符串
 */
public final class ExtInfoConverter {

    private ExtInfoConverter() {
    }

    public static String convert(String extInfo) {
        return ParamsHelper.addSdkInfo(extInfo, "");
    }
}
