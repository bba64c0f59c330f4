/*
 * Parses one diagnosis configuration message, given as JSON text, into a description, a checksum
 * and a list of check entries, and exposes those entries through an iterator. All parsing happens
 * in the constructor. isValid reports whether parsing got through every field without a
 * JSONException, so callers should check it before using the data.
 */
package com.seltavo.diagnose.beans;

import android.util.Log;

import com.seltavo.diagnose.prots.LLCDiagnoseConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LLCDiagnoseRequest {
    public static final String TAG = LLCDiagnoseRequest.class.getSimpleName();

    public String md5;  // 网络诊断配置数据校验码
    public String desc; // 网络诊断检测描述
    private List<JSONObject> list = new ArrayList<>(); //诊断内容
    /**
     * Becomes true only after desc, md5 and every list element were read; it stays false for the
     * no-argument constructor.
     */
    private boolean parsed;

    public LLCDiagnoseRequest(){}

    public LLCDiagnoseRequest(String receivedMessage){
        try{
            JSONObject object = new JSONObject(receivedMessage);
            // getString throws when a key is missing. A message without desc therefore leaves
            // every field null and parsed false, while one missing only list keeps desc and md5
            // but still reports invalid.
            desc = object.getString(LLCDiagnoseConstants.DESC);
            md5 = object.getString(LLCDiagnoseConstants.MD5);

            JSONArray arrayList = object.getJSONArray(LLCDiagnoseConstants.LIST);
            if(arrayList != null){
                for(int i = 0; i < arrayList.length(); i++){
                    list.add((JSONObject) arrayList.get(i));
                }
            }

            parsed = true;
        }catch(JSONException e){
            Log.e(TAG, e.toString());
        }

    }

    public boolean isValid(){
        return parsed;
    }

    public Iterator<JSONObject> each() {
        return list.iterator();
    }

}
