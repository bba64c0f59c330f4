/*
 * Error codes and messages that diagnosis reports when its config file cannot be downloaded or
 * parsed.
 */
package com.seltavo.diagnose;

import com.seltavo.base.prots.IEnum;

/**
 * Errors that LLCDiagnose reports through IProgress.onError before any probe runs.
 */
public enum LLCDiagnoseEnum implements IEnum {
    /**
     * err values stay stable, because callers receive them through IEnum.getErr.
     */
    CDN_FILE_DOWNLOAD_FAILED(10, "diagnose config download failed"),
    CDN_FILE_PARSED_FAILED(20, "diagnose config parse failed");

    private final int err;
    private final String msg;

    LLCDiagnoseEnum(int err, String msg) {
        this.err = err;
        this.msg = msg;
    }

    @Override
    public int getErr() {
        return err;
    }

    @Override
    public String getMsg() {
        return msg;
    }
}
