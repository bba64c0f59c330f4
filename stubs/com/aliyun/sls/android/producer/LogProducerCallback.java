// Stand-in for the Aliyun SLS Android producer (com.aliyun.sls.android.producer.LogProducerCallback): only the members the SDK calls.
package com.aliyun.sls.android.producer;

/**
 * Told the outcome of each send: result code, request id, error message, raw and compressed size.
 */
public interface LogProducerCallback {
    void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes);
}
