/*
 * Handle to a running job; stop ends it, as the traceroute code does when its wait times out.
 */
package com.seltavo.diagnose.utils;

public interface LLHTask {
    void stop();
}
