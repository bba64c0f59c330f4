/*
 * Serves the WebView's file-chooser request: it checks storage permissions, opens the image picker
 * under request code 20000, and hands the picked URIs to the ValueCallback the WebView supplied.
 * onActivityResult must be forwarded from the activity; it turns the returned intent into a URI
 * array and passes it to the base chooser's callback. A non-null WebView callback is always
 * answered with an array, never null, and that array is empty on cancel or denial.
 */
package sh.lilith.lilithforum.common.web;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.webkit.ValueCallback;

import java.util.Arrays;

public class ImageChooserFromJsWidget extends BaseImageChooser<Uri[]> {
    private static final String TAG = "ImageChooser";


    public void onShowFileChooser(Activity activity,
                                  ValueCallback<Uri[]> filePathCallback) {
        String[] needPermissions = getRequiredPermissions();
        if (needPermissions.length == 0) {
            openImageChooser(activity, 20000, new ImageResultCallback<Uri[]>() {
                @Override
                public void onResult(Uri[] data) {
                    Log.d(TAG, "onResult " + filePathCallback + ", data = " + Arrays.toString(data));
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(data == null ? new Uri[0] : data);
                    }
                }
            });
        } else {
            // Permission request code 2006. Only the first grant result decides, and a denial
            // still answers the WebView with an empty array.
            checker.checkPermission(activity, 2006, needPermissions, (requestCode, grantResults) -> {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openImageChooser(activity, 20000, new ImageResultCallback<Uri[]>() {
                        @Override
                        public void onResult(Uri[] data) {
                            Log.d(TAG, "onResult " + filePathCallback + ", data = " + Arrays.toString(data));
                            if (filePathCallback != null) {
                                filePathCallback.onReceiveValue(data == null ? new Uri[0] : data);
                            }
                        }
                    });
                } else {
                    Log.d(TAG, "onResult denied");
                    if (filePathCallback != null) {
                        try {
                            filePathCallback.onReceiveValue(new Uri[]{});
                        } catch (Exception e) {
                            Log.e(TAG, "onShowFileChooser: exception" + e.getMessage());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        if (requestCode == 20000) {
            Log.d(TAG, "onActivityResult " + data);
            handleOpenImageResultFromJsWidget(resultCode, data);
        }
    }

    private void handleOpenImageResultFromJsWidget(int resultCode, Intent data) {
        Log.d(TAG, "resultCode = " + resultCode);
        Uri[] resultData = null;
        // Anything other than RESULT_OK with an intent leaves resultData null, which the callbacks
        // above turn into an empty array.
        if (resultCode == Activity.RESULT_OK && data != null) {
            String uriString = data.getDataString();
            ClipData clipData = data.getClipData();
            // Multiple picks arrive as ClipData with one URI per item; for example, three images
            // give a three-element array.
            if (clipData != null) {
                resultData = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    resultData[i] = clipData.getItemAt(i).getUri();
                    Log.d(TAG, "result uri = " + resultData[i]);
                }
            }
            // A data string, when present, replaces the ClipData array with a single parsed URI.
            if (uriString != null) {
                resultData = new Uri[]{Uri.parse(uriString)};
            }
        }
        // callback is the field inherited from the base chooser; if it is null, the result is
        // dropped.
        if (callback != null) {
            callback.onResult(resultData);
        }
    }
}
