/*
 * Supplies the two string values an identification request is built from.
 */
package com.galnotra.sdk.compliance.identify.interfaces;

/**
 * 实名认证参数：姓名与身份证号
 */
public interface IIdentifyParams {

    String getName();

    String getIdNumber();
}
