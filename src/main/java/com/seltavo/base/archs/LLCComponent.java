/*
 * Abstract subtype of LLCModule that adds nothing beyond the inherited logger setter.
 */
package com.seltavo.base.archs;

public abstract class LLCComponent extends LLCModule {
}
