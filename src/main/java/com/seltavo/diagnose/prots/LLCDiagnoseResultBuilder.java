/*
 * Contract for one check's result: build returns the JSON object that LLCDiagnoseResponse adds to
 * its report list.
 */
package com.seltavo.diagnose.prots;

import org.json.JSONObject;

public interface LLCDiagnoseResultBuilder {
    JSONObject build();
}
