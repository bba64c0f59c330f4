/*
 * Callback that receives an integer error code and a message on failure.
 */
package com.seltavo.base.prots;

public interface IFailure {
    void onError(int err, String msg);
}
