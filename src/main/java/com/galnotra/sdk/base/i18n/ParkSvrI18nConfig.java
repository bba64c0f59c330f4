package com.galnotra.sdk.base.i18n;

/**
 * 服务端错误码多语言配置的来源
 */
public interface ParkSvrI18nConfig {

    /**
     * assets 中内置的默认配置文件名，格式 {lang:[{key,value}]}
     */
    String getAssetsConfigName();

    /**
     * 远端配置所在目录，其下为 &lt;lang&gt;.json
     */
    String getCdnPath(boolean isForeign);
}
