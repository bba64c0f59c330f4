/*
 * Callback that combines integer progress updates with completion and error notifications.
 */
package com.seltavo.base.prots;

public interface IProgress {
    void onProgress(int progress);
    void onComplete(Object ret);
    void onError(int err, String msg);
}
