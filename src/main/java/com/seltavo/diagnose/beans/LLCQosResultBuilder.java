/*
 * Holds the measured values of one network check and turns them into a JSON object: DNS timing and
 * error, HTTP or TCP connect results, reply data and an optional trace route. Callers set the
 * public fields directly. build then chooses which groups to write from type.
 */
package com.seltavo.diagnose.beans;

import android.util.Log;

import com.seltavo.diagnose.prots.LLCDiagnoseConstants;
import com.seltavo.diagnose.prots.LLCDiagnoseResultBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class LLCQosResultBuilder implements LLCDiagnoseResultBuilder{

    private static final String TAG = LLCQosResultBuilder.class.getSimpleName();
    public String sendType;
    public int httpCode;
    public String httpData;

    public String connectRet;
    public long connectTime;
    public String traceRouteData = "";
    /**
     * traceRouteData is written only while this is true.
     */
    public boolean isTraceRouteTag = false;

    public String addr; // 主机
    public String dnsRet; // 错误码
    public String type; // 类型
    public long dnsTime;
    public String respType = LLCDiagnoseConstants.TXT;
    public String respData; // ACCEPT_TEXT 回复的数据
    public String respErr; // 请求http的错误码
    public long respTime;

    @Override
    public JSONObject build() {
        JSONObject object = new JSONObject();
        try {
            if (isTraceRouteTag) {
                object.put(LLCDiagnoseConstants.TRACE_ROUTE, traceRouteData);
            }
        } catch (Exception tribleForever){}
        try {
            // 域名解析错误码
            object.put(LLCDiagnoseConstants.DNS_TIME, dnsTime);
            // With org.json, putting a null value leaves the key out, so unset string fields such
            // as dnsRet are absent rather than null.
            object.put(LLCDiagnoseConstants.DNS_RET, dnsRet);
            Log.d(TAG, "type = " + type);

            object.put(LLCDiagnoseConstants.ADDR, addr);
            object.put(LLCDiagnoseConstants.TYPE, type);
            if (sendType != null) {
                object.put(LLCDiagnoseConstants.SEND_TYPE, sendType);
            }
            // type must be non-null, because these equals calls would throw NullPointerException,
            // which the JSONException handler does not catch. http and https add the status code
            // and data, tcp adds the connect result and time, and udp adds neither group.
            if (type.equals(LLCDiagnoseConstants.HTTP) || type.equals(LLCDiagnoseConstants.HTTPS)) {
                object.put(LLCDiagnoseConstants.HTTP_CODE, httpCode);
                object.put(LLCDiagnoseConstants.HTTP_DATA, httpData);
            } else if (type.equals(LLCDiagnoseConstants.TCP)) {
                // 服务器连接的错误码
                object.put(LLCDiagnoseConstants.CONN_RET, connectRet);
                object.put(LLCDiagnoseConstants.CONN_TIME, connectTime);
            }
            object.put(LLCDiagnoseConstants.RESP_TYPE, respType);
            // 请求http的错误码
            object.put(LLCDiagnoseConstants.RESP_ERR, respErr);
            // 请求http回复的数据保存
            object.put(LLCDiagnoseConstants.RESP_TIME, respTime);
            object.put(LLCDiagnoseConstants.RESP_DATA, respData);

        } catch (JSONException e) {
            e.printStackTrace();
            // Keys written before the failure stay in the object, and resp_error is overwritten
            // with the exception text.
            try {
                object.put(LLCDiagnoseConstants.RESP_ERR, e.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        return object;
    }

}
