/*
 * Receives text output piece by piece; the traceroute code appends each piece to its result
 * buffer.
 */
package com.seltavo.diagnose.utils;

public interface LOutput {
    void write(String text);
}
