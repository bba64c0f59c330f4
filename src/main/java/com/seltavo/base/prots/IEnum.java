/*
 * Supplies an error code and message, which LLCResult.failure copies into a result.
 */
package com.seltavo.base.prots;

public interface IEnum {
    int getErr();
    String getMsg();
}
