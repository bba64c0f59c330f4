/*
 * Resolver that builds its text from the error code alone through CommonWidgetUtils. accountName
 * is not used.
 */
package com.galnotra.sdk;

import android.content.Context;

import com.galnotra.sdk.common.util.CommonWidgetUtils;

/**
 * 默认的错误提示文字：服务器错误码文案，没有时为连接错误，附带错误码
 */
public class DefaultErrorMessageResolver implements ErrorMessageResolver {
    @Override
    public String getErrorMessage(Context context, int errCode, String accountName) {
        return CommonWidgetUtils.getFinalErrorMsg(context, errCode, null, null);
    }
}
