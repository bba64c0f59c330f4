/*
 * Hands a GoogleAidTask's finished device info to its callback under get_device_info, doing
 * nothing when the callback is null.
 */
package com.galnotra.sdk.base.js;

public class MainThreadCallback implements Runnable {

    public final GoogleAidTask task;

    public MainThreadCallback(GoogleAidTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.callback != null) {
            task.callback.onResult("get_device_info", task.owner.getWebView(), task.info);
        }
    }

}
