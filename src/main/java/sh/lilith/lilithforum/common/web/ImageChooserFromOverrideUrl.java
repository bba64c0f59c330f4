/*
 * Runs image selection for ForumBridge and reports the picks as JSON. selectImage clears the map,
 * checks permissions and opens the picker with request code 20001; onActivityResult then fills
 * resultUriList with each picked URI, keyed by its decoded string. The callback receives
 * {"data":{"selected":true,"files":[...]}} with size, dimensions, extension and key for each file.
 * The page sends a key back as "uri" to ForumBridge.uploadImage, which takes that Uri out of the
 * public map.
 */
package sh.lilith.lilithforum.common.web;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sh.lilith.lilithforum.utils.ImageUtil;
import sh.lilith.lilithforum.utils.Size;

public class ImageChooserFromOverrideUrl extends BaseImageChooser<JSONObject> {
    /**
     * The key is the Uri string after Uri.decode. Entries live until the next selectImage clears
     * the map or until uploadImage removes them.
     */
    public final Map<String, Uri> resultUriList = new HashMap<>();

    public void selectImage(Activity activity,
                            ImageResultCallback<JSONObject> callback) {
        resultUriList.clear();
        final String[] needPermissions = getRequiredPermissions();
        if (needPermissions.length == 0) {
            openImageChooser(activity, 20001, callback);
        } else {
            // Request code 2003. If the first permission is not granted, the caller gets
            // {"data":{"selected":false}} at once.
            checker.checkPermission(activity, 2003, needPermissions, (requestCode, grantResults) -> {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openImageChooser(activity, 20001, callback);
                } else {
                    callback.onResult(notSelectedResult());
                }
            });
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        // resultCode is not checked here; only a null intent marks the result as not selected.
        if (requestCode == 20001) {
            handleOpenImageResultFromOverrideUrl(activity, data);
        }
    }

    private void handleOpenImageResultFromOverrideUrl(Activity activity, Intent intent) {
        JSONObject result = new JSONObject();
        try {
            JSONObject data = new JSONObject();

            if (intent == null) {
                data.put("selected", false);
            } else {
                ClipData clipData = intent.getClipData();
                // ClipData holds multi-select results; otherwise a single pick is read from
                // getData.
                if (clipData != null) {
                    for (int i = 0; i < clipData.getItemCount(); ++i) {
                        Uri uri = clipData.getItemAt(i).getUri();
                        String key = Uri.decode(uri.toString());
                        resultUriList.put(key, uri);
                    }

                } else {
                    Uri uri = intent.getData();
                    if (uri != null) {
                        String key = Uri.decode(uri.toString());
                        resultUriList.put(key, uri);
                    }
                }
                JSONArray files = new JSONArray();
                // This iterates a HashMap, so the files array need not follow the pick order.
                for (String key : resultUriList.keySet()) {
                    Uri uri = resultUriList.get(key);
                    JSONObject image = new JSONObject();
                    String fileName = ImageUtil.getFileName(activity, uri);
                    Pair<Long, Size> imageSize = ImageUtil.getImageSize(uri);
                    image.put("width", imageSize.second.width);
                    image.put("height", imageSize.second.height);
                    image.put("size", imageSize.first);
                    // ext_name is set only when the file name contains a dot. The regex keeps the
                    // dot plus the letters and digits after it, so "photo.jpg" gives ".jpg" and
                    // "a.png(1)" gives ".png".
                    int idx = fileName.lastIndexOf(".");
                    if (idx != -1) {
                        String subName = fileName.substring(idx);
                        String ext = subName.replaceAll("(\\.[0-9a-zA-Z]+).*$", "$1");
                        image.put("ext_name", ext);
                    }
                    image.put("uri", key);
                    files.put(image);
                }
                data.put("files", files);
                data.put("selected", true);
            }

            result.put("data", data);

            // Any exception while building the result is reported as {"data":{"selected":false}}.


        } catch (Exception e) {
            e.printStackTrace();
            result = notSelectedResult();
        }
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * Shared payload for permission denial and for failures while building the result.
     */
    private static JSONObject notSelectedResult() {
        JSONObject result = new JSONObject();
        try {
            result.put("data", new JSONObject().put("selected", false));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
