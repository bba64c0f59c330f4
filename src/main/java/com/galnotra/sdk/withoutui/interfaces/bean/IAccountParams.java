package com.galnotra.sdk.withoutui.interfaces.bean;

/**
 * 无UI账号操作参数
 */
public interface IAccountParams {
}
