/*
 * Measures how long the forum is visible and reports it. onStart records the start time, and
 * onStop sends a user_logout event with the elapsed whole seconds. onStart must precede onStop,
 * because otherwise the start time stays 0.
 */
package sh.lilith.lilithforum.common.web;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithforum.common.LilithForumInternal;

public class ReportManager {
    private long mOpenForumTime;

    public void onStart() {
        mOpenForumTime = System.currentTimeMillis();
    }

    public void onStop() {
        reportOnlineTime();
    }

    private void reportOnlineTime(){
        long currentTime = System.currentTimeMillis();
        long time = currentTime - mOpenForumTime;
        // Integer division truncates, so 90,500 ms is reported as "90"; event_time is the stop
        // time in milliseconds.
        String[] content = {String.valueOf(time / 1000)};
        JSONArray contentArray = new JSONArray();
        contentArray.put(content[0]);
        JSONObject dataObject = new JSONObject();
        try {
            dataObject.put("event_time", String.valueOf(currentTime));
            dataObject.put("event", "user_logout");
            dataObject.put("content", contentArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LilithForumInternal.getInstance().reportOnlineTime(dataObject);
    }
}
