// Stand-in for the Aliyun SLS Android producer (com.aliyun.sls.android.producer.LogProducerResult): only the members the SDK calls.
package com.aliyun.sls.android.producer;

/**
 * Result of adding or sending logs.
 */
public enum LogProducerResult {
    LOG_PRODUCER_OK(0),
    LOG_PRODUCER_INVALID(1),
    LOG_PRODUCER_WRITE_ERROR(2),
    LOG_PRODUCER_DROP_ERROR(3),
    LOG_PRODUCER_SEND_NETWORK_ERROR(4),
    LOG_PRODUCER_SEND_QUOTA_ERROR(5),
    LOG_PRODUCER_SEND_UNAUTHORIZED(6),
    LOG_PRODUCER_SEND_SERVER_ERROR(7),
    LOG_PRODUCER_SEND_DISCARD_ERROR(8),
    LOG_PRODUCER_SEND_TIME_ERROR(9),
    LOG_PRODUCER_SEND_EXIT_BUFFERED(10),
    LOG_PRODUCER_PARAMETERS_INVALID(11);

    private final int value;

    LogProducerResult(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public boolean isLogProducerResultOk() {
        return this == LOG_PRODUCER_OK;
    }

    /**
     * Unknown codes read as LOG_PRODUCER_INVALID.
     */
    public static LogProducerResult fromInt(int value) {
        for (LogProducerResult result : values()) {
            if (result.value == value) {
                return result;
            }
        }
        return LOG_PRODUCER_INVALID;
    }
}
