package com.galnotra.sdk;

/**
 * 网络变化事件，参数为 [事件码, 之前的网络信息, 当前的网络信息]
 */
public interface NetworkEventListener {
    void onEvent(Object[] event);
}
