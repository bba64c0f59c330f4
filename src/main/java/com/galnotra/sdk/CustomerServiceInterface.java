package com.galnotra.sdk;

/**
 * 客服相关接口
 */
public interface CustomerServiceInterface {

    /**
     * 客服消息通知
     */
    interface CustomerServiceListener {

        /**
         * @param count 新消息（红点）数量
         */
        void onReceiveNotification(int count);
    }
}
