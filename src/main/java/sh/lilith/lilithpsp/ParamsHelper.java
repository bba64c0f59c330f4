package sh.lilith.lilithpsp;

import android.os.Build;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds the SDK's side of the context to the game's ext info for the customer-service page.
 */
public class ParamsHelper {

    /**
     * extInfo is a JSON object (anything else is kept under "game_ext"); the region and device
     * fields are added to it.
     */
    public static String addSdkInfo(String extInfo, String bbxRegion) {
        JSONObject obj;
        try {
            obj = TextUtils.isEmpty(extInfo) ? new JSONObject() : new JSONObject(extInfo);
        } catch (JSONException e) {
            obj = new JSONObject();
            try {
                obj.put("game_ext", extInfo);
            } catch (JSONException ignored) {
            }
        }
        try {
            obj.put("bbx_region", bbxRegion == null ? "" : bbxRegion);
            obj.put("os_name", "android");
            obj.put("os_version", Build.VERSION.RELEASE);
            obj.put("device_model", Build.MODEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
