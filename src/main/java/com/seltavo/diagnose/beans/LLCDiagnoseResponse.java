/*
 * Gathers the results of one diagnosis request and serializes them into a report JSON string. The
 * constructor copies the request's description and checksum and stamps the creation time.
 * getQosBuilderByType hands out a result builder for each supported check type and keeps it. build
 * later asks every kept builder for its JSON and writes all of them in one list, so callers fill
 * device, uid and the builders' fields before calling build.
 */
package com.seltavo.diagnose.beans;

import com.seltavo.diagnose.prots.LLCDiagnoseConstants;
import com.seltavo.diagnose.prots.LLCDiagnoseResultBuilder;
import com.seltavo.util.RandomUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LLCDiagnoseResponse {

    private final static String TAG = LLCDiagnoseResponse.class.getSimpleName();


    public String device;

    public long uid;

    private String desc;    // 获取描述
    private String md5; // 获取校验码
    private long timestamp; //时间戳

    /**
     * A HashMap keyed by RandomUtil.random(8), so the output list does not follow the order in
     * which builders were created. Two equal keys would make the later builder replace the earlier
     * one.
     */
    private final Map<String, LLCDiagnoseResultBuilder> _results = new HashMap<>();

    public LLCDiagnoseResponse(LLCDiagnoseRequest belongsTo) {
        this.desc = belongsTo.desc;
        this.md5 = belongsTo.md5;
        // Milliseconds since the epoch, taken when the response is created rather than when it is
        // built.
        this.timestamp = new Date().getTime();
    }


    public LLCQosResultBuilder getQosBuilderByType(String type, String addr){
        LLCQosResultBuilder builder = null;
        // Maps the type to 0 for https, 1 for http, 2 for tcp and 3 for udp; any other text keeps
        // -1, so no builder is made and null is returned. A null type throws NullPointerException
        // from the switch.
        int case_type = -1;
        switch (type){
            case LLCDiagnoseConstants.HTTPS:
                case_type=0;
                break;
            case LLCDiagnoseConstants.HTTP:
                case_type=1;
                break;
            case LLCDiagnoseConstants.TCP:
                case_type=2;
                break;
            case LLCDiagnoseConstants.UDP:
                case_type=3;
                break;
            default:
                break;
        }
        switch (case_type){
            case 0://https
            case 1://http
            case 2://tcp
            case 3:{//udp
                builder = new LLCQosResultBuilder();
                builder.addr = addr;
                builder.type = type;
            }
            default:
                break;
        }
        if(builder != null) {
            // The registered instance is the one returned, so fields the caller sets on it
            // afterwards appear in build.
            _results.put(RandomUtil.random(8), builder);
        }
        return builder;
    }

    public String build() {
        JSONObject object = new JSONObject();
        try {
            object.put(LLCDiagnoseConstants.DESC, desc);
            object.put(LLCDiagnoseConstants.MD5, md5);
            object.put(LLCDiagnoseConstants.UID, uid);
            object.put(LLCDiagnoseConstants.TIMESTAMP, timestamp);
            object.put(LLCDiagnoseConstants.DEVICE, device);

            JSONArray jsonArray = new JSONArray();
            // If a put throws, the remaining keys are skipped and the partly filled object is
            // still returned as text.
            Iterator<Map.Entry<String, LLCDiagnoseResultBuilder>> ii = _results.entrySet().iterator();
            while (ii.hasNext()) {
                Map.Entry<String, LLCDiagnoseResultBuilder> e = ii.next();
                JSONObject build = e.getValue().build();
                jsonArray.put(build);
            }

            object.put(LLCDiagnoseConstants.LIST, jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

}
