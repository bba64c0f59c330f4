/*
 * Turns command 40 events into a success or failure callback for payment signing data. The params
 * hold a Boolean outcome, a String map, a Bundle and a fourth element whose type depends on the
 * outcome: a JSONObject on success and an Integer result code on failure. onUpdate is final, so
 * subclasses override onSuccess or onFail, where the success hook may put fields into the Bundle.
 */
package com.galnotra.sdk.base.observer;

import android.os.Bundle;

import java.util.Map;

import org.json.JSONObject;

/**
 * 参与到支付签名中
 * 谨慎使用：容易将业务逻辑放在SDK中
 */
@Deprecated
public class PaySignObserver extends BaseObserver {

    @Override
    public final void onUpdate(int cmd, Object[] params) {
        switch (cmd){
            // 支付签名数据消息
            case 40:

                // Events with fewer than four parameters are dropped.
                if(params == null || params.length < 4){
                    return ;
                }
                boolean isSuccess = (Boolean) params[0];
                // A parameter of the wrong type makes these casts throw, and BaseObserver's
                // updateInternal logs the error.
                Map<String, String> cpInfo = (Map<String, String>) params[1];
                Bundle signBundle = (Bundle) params[2];
                if(isSuccess){
                    //进行发送前的数据修改

                    onSuccess(cpInfo, signBundle, (JSONObject) params[3]);
                }else{
                    //进行错误的处理

                    onFail(cpInfo, signBundle, (Integer)params[3]);
                }

                break;
        }
    }


    /**
     * 成功填充了签名需要的数据，这里返回的signBundle可以将必要的字段填充进去
     * @param cpDataMap
     * @param signBundle
     * @param result 返回的数据
     */
    protected void onSuccess(Map<String, String> cpDataMap, Bundle signBundle, JSONObject result){

    }

    /**
     * 填充签名需要的参数失败，这里返回的是failBundle
     * @param cpDataMap
     * @param failBundle
     * @param resultCode 错误码
     */
    protected void onFail(Map<String, String> cpDataMap, Bundle failBundle, int resultCode){

    }
}
