/*
 * Callback that receives an untyped result object when an operation completes.
 */
package com.seltavo.base.prots;

public interface IComplete {
    void onComplete(Object ret);
}
