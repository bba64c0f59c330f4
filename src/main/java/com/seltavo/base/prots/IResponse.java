/*
 * Callback that receives either an untyped success result or an error code and message.
 */
package com.seltavo.base.prots;

public interface IResponse {
    void onSuccess(Object ret);
    void onError(int err, String msg);
}
