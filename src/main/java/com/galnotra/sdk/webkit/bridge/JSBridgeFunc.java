package com.galnotra.sdk.webkit.bridge;

import org.json.JSONObject;

/**
 * 注入到网页的原生方法：JS 以 {@code window.parkJSBridge.<name>(jsonString)} 调用，在主线程执行；
 * 结果经 msgSender 回给网页（可能为 null，网页尚未配置桥时）
 */
public interface JSBridgeFunc {
    void invoke(JSBridgeContext context, JSONObject params, JSBridgeMsgSender msgSender);
}
