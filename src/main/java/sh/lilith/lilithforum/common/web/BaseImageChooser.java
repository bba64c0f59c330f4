package sh.lilith.lilithforum.common.web;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import sh.lilith.lilithforum.utils.PermissionCheck;

/**
 * Opens the system image picker and keeps the callback for the result, which the subclass builds
 * in onActivityResult.
 */
public abstract class BaseImageChooser<T> {
    private static final String TAG = "BaseImageChooser";

    protected final PermissionCheck checker = PermissionCheck.getInstance();
    protected ImageResultCallback<T> callback;

    /**
     * Reading images needs READ_MEDIA_IMAGES from Android 13, READ_EXTERNAL_STORAGE before; the
     * system photo picker of newer releases needs none, but GET_CONTENT is used here.
     */
    protected String[] getRequiredPermissions() {
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    public void openImageChooser(Activity activity, int requestCode, ImageResultCallback<T> callback) {
        this.callback = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        try {
            activity.startActivityForResult(Intent.createChooser(intent, null), requestCode);
        } catch (Exception e) {
            Log.d(TAG, "openImageChooser " + e);
            onActivityResult(activity, requestCode, Activity.RESULT_CANCELED, null);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
