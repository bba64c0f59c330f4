/*
 * Builds key/value maps for the login-flow events and hands each one to
 * LLog.uploadLogWithRootNewFormat under the "Account" category. getNewSessionId hands out an id
 * that callers pass to the request, result, switch and end events so that events from one login
 * attempt can be grouped. The last login type is read from SharedPreferences on every call and is
 * compared against the requested type when a request is reported. Each sender catches any
 * exception and only prints it, so a reporting failure never reaches the caller.
 */
package com.galnotra.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**登陆数据打点工具类*/
public class CommonReportUtils {
    /**
     * Process-wide counter that starts at 1 and is not persisted, so the numbering restarts
     * whenever the process restarts.
     */
    private static int session_id = 1;

    /**
     * 本地获取上次保存的登陆类型
     * */
    public static String getLastLoginType(){
        Context context = SDKConfig.INSTANCE.getContext();
        // Without an SDK context this returns "-1", the same value as the preference default, so
        // callers cannot tell "no context" from "nothing saved".
        if (context == null){
            return "-1";
        }
        SharedPreferences preferences = context.getSharedPreferences(Constants.SPConstants.SP_NAME_LAST_LOGINTYPE, Context.MODE_PRIVATE);
        return preferences.getString("last_login_type", "-1");
    }

    /**每次登陆SDK获取一个新的session_id，用于记录登陆的整个过程*/
    public static int getNewSessionId(){
        // Post-increment returns the current value before raising it: the first call gives 1, the
        // next gives 2.
        return session_id++;
    }

    /**
     * 增加账号结束action
     * @param session_id 用于根据key来区分登录事件的session
     * @param result 登陆结果
     * */
    public static void sendSessionEndLog(int session_id,int result){
           try {
               HashMap<String, String> params = new HashMap<>();
               params.put("session_id", String.valueOf(session_id));
               params.put("result", String.valueOf(result));
               LLog.uploadLogWithRootNewFormat("account_session_end","info","Account",params);
           }catch (Exception e){
               e.printStackTrace();
           }
    }

    /**
     * 增加发送登陆请求action
     * @param params session_id - 登陆过程中使用的session，用于一个session中判断登陆结果
     *               type - 待登录的账号类型，根据LoginType.java具体定义
     *               player_id - 玩家id
     * */
    public static void sendLoginRequestLog(Map<String, String> params){
        if(params != null){
            try{
                String account = params.get("player_id");
                int type_name = ParamsUtils.safeParseInteger(params.get("type"));
                String session_id = params.get("session_id");

                HashMap<String, String> report_params = new HashMap<>();
                // The session id is copied as the caller's string and may be null if the key is
                // absent, since HashMap accepts null values.
                report_params.put("session_id", session_id);
                report_params.put("last_login_type",getLastLoginType());
                report_params.put("login_type", String.valueOf(type_name));

                JSONObject loginParams = new JSONObject();
                // player_id is wrapped in a JSON object and stored as its serialized text, so the
                // report carries it as one nested string field.
                loginParams.put("player_id", account);
                report_params.put("login_params", loginParams.toString());
                LLog.uploadLogWithRootNewFormat("login_request","info","Account",report_params);
                // 请求类型与上次保存的登陆类型不同且不是自动登陆时，额外上报切换action
                if(!getLastLoginType().equals(String.valueOf(type_name))
                   && type_name != LoginType.TYPE_AUTO_LOGIN.getLoginType()) {
                    sendSwitchActionLog(session_id, type_name);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 增加登陆结果action
     * @param session_id 用于根据key来区分登录事件的session
     * @param type_name 登陆方式
     * @param result 登陆结果
     * */
    public static void sendLoginResultLog(int session_id,int type_name,int result){
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("session_id", String.valueOf(session_id));
            params.put("login_type", String.valueOf(type_name));
            params.put("result", String.valueOf(result));
            LLog.uploadLogWithRootNewFormat("login_result","info","Account",params);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 增加账号提示action
     * @param session_id 用于根据key来区分登录事件的session
     * @param type_name 登陆方式
     * */
    public static void sendSwitchActionLog(String session_id, int type_name){
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("session_id", session_id);
            params.put("login_type", String.valueOf(type_name));
            params.put("last_login_type", getLastLoginType());
            // This is the only event in the class sent at "warning" level, and it reads the saved
            // type again rather than reusing the caller's value.
            LLog.uploadLogWithRootNewFormat("confused_switch_action","warning","Account",params);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 异常登陆打点
     * @param session_id 用于根据key来区分登录事件的session
     * */
    public static void sendUnexpectedLoginType(int session_id){
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("session_id", String.valueOf(session_id));
            // Both login-type fields are fixed values; only session_id varies between calls.
            params.put("last_login_type", String.valueOf(7));
            params.put("login_type", String.valueOf(0));
            LLog.uploadLogWithRootNewFormat("unexpected_login_type","error","Account",params);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
