package com.galnotra.sdk.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.galnotra.sdk.common.error.AbroadError;
import com.galnotra.sdk.common.error.IComplexError;
import com.galnotra.sdk.common.widget.CommonToast;

/**海外SDK用于处理错误提示信息的工具类*/
public class AbroadWidgetUtils{

    /**接口请求错误时,提示提示信息
     * @param context 上下文
     * @param errCode 错误码
     * @param errDescription 错误描述
     */
    public static void handleCommonError(Context context, int errCode, String errDescription, boolean showToast){
        handleCommonError(context, errCode, errDescription, showToast, null);
    }

    /**接口请求错误时,提示提示信息
     * @param context 上下文
     * @param errCode 错误码
     * @param errDescription 错误描述
     * @param errorPrompt 错误提示实体,为空或未得到信息时使用默认的AbroadError
     */
    public static void handleCommonError(Context context, int errCode, String errDescription, boolean showToast, IComplexError errorPrompt) {
            // A null context returns at once and nothing is shown, so callers may pass null.
            if (context == null){
                return;
            }
            String errMsg ="";
            // The caller's prompt is tried first. If it is null or gives an empty message, the
            // default AbroadError below is asked with the same code and description.
            if (errorPrompt != null) {
                errMsg = CommonWidgetUtils.getFinalErrorMsg(context, errCode, errDescription, errorPrompt);
            }
            if (TextUtils.isEmpty(errMsg)) {
                AbroadError defaultErrorPrompt = new AbroadError();
                errMsg = CommonWidgetUtils.getFinalErrorMsg(context, errCode, errDescription, defaultErrorPrompt);
            }
            // A toast appears only if showToast is true and one of the two lookups gave a non-empty message.
            if (showToast && !TextUtils.isEmpty(errMsg)){
                CommonToast.makeCommonText(context, errMsg, Toast.LENGTH_SHORT).showAtCenter();
            }
        }

    /**接口请求错误时,提示提示信息
     * @param context 上下文
     * @param errCode 错误码
     */
    public static void handleCommonError(Context context, int errCode) {
        // Uses an empty description and showToast false.
        handleCommonError(context, errCode, "", false);
    }
}
