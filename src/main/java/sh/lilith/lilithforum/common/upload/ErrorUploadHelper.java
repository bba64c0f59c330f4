/*
 * Sends error reports as broadcasts limited to the host app's own package, with a static counter
 * that caps how many go out in each one-minute window. Each call either advances the count or
 * starts a new window. It then builds an intent whose action is the package name plus a fixed
 * suffix, with extras for the log type and a text holding the user id and the error.
 */
package sh.lilith.lilithforum.common.upload;

import android.content.Context;
import android.content.Intent;

import sh.lilith.lilithforum.common.LilithForumInternal;
import sh.lilith.lilithforum.utils.Config;

public class ErrorUploadHelper {


    public static final String ErrorUploadTypeLoadServerConfig   = "llf_log_type_load_server_config";

    /**
     * 上传错误日志的间隔时间
     */
    private static final long ERROR_TIME_INTERVAL = 60 * 1000L;//1分钟之内达到上传错误日志的最大次数后，不再上传错误日志
    /**
     * 上传错误日志的最大次数
     */
    private static final int ERROR_UPLOAD_MAX_TIMES = 5;

    private static int mUploadTimes = 0;
    /**
     * Set when the class loads, so the first window starts then rather than at the first call.
     */
    private static long mFirstTime = System.currentTimeMillis();

    /**
     * 上传错误日志
     * @param errorInfo 错误日志
     */
   public static void uploadError(String errorInfo ,String logType){
       //间隔时间内上传次数达到上限后，不再上传错误日志
       if(System.currentTimeMillis() - mFirstTime < ERROR_TIME_INTERVAL){
           // Trace: in the first window, calls counted 1 through 4 are sent and the fifth is
           // dropped; after a reset the count restarts at 0, so later windows allow five.
           mUploadTimes++;
       }else{
           mFirstTime = System.currentTimeMillis();
           mUploadTimes = 0;
       }
       if(mUploadTimes < ERROR_UPLOAD_MAX_TIMES){
           Intent intent = new Intent();
           Context mContext = LilithForumInternal.getInstance().getBaseActivity();
           // With no current activity or a null error, the call still counts toward the limit but
           // sends nothing.
           if (mContext != null && errorInfo != null) {
               String packageName = mContext.getPackageName();
               if(packageName != null){
                   String userId = Config.getInstance().appUid;
                   String info = String.format("userId=%s, errorInfo=%s", userId,errorInfo);
                   intent.setAction(packageName + ".lilith.error.log");
                   intent.putExtra("log_type",logType);
                   intent.putExtra("log_info",info);
                   intent.setPackage(mContext.getPackageName());
                   mContext.sendBroadcast(intent);
               }
           }
       }
   }


}
