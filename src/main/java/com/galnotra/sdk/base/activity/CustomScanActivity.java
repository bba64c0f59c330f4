/*
 * Full-screen barcode capture screen built on the zxing-android-embedded CaptureManager, plus a
 * path that reads a QR code from a picked image. onCreate sizes the framing rectangle to the
 * display, wires the close button and starts decoding; the lifecycle and permission callbacks pass
 * straight to the capture manager. A picked image reaches handleImageUri either from the photo
 * picker callback or, where that picker is unavailable, from onActivityResult with
 * REQUEST_CODE_PICK_IMAGE. A decoded image result is returned in the same intent format as a
 * camera scan, with an extra "album" flag added.
 */
package com.galnotra.sdk.base.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.Size;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.ui.R;
import com.galnotra.sdk.base.ui.Toasts;
import com.galnotra.sdk.common.util.BitmapUtils;
import com.galnotra.sdk.common.util.PhotoPickUtil;
import com.galnotra.sdk.common.util.QRCodeDecoder;

public class CustomScanActivity extends BaseActivity {
    /**
     * Used only on the legacy picker path, and matched again in onActivityResult.
     */
    public static final int REQUEST_CODE_PICK_IMAGE = 10023458;

    private CaptureManager capture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The framing rectangle takes the full display size, so the whole preview is the scan
        // area.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        Size scanViewSize = new Size(width, height);

        setContentView(R.layout.activity_custom_scanner);
        DecoratedBarcodeView barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);
        BarcodeView barcodeView = findViewById(R.id.zxing_barcode_surface);
        try {
            barcodeView.setFramingRectSize(scanViewSize);

            ImageView closeButton = findViewById(R.id.zxing_close);
            closeButton.setFocusable(true);
            closeButton.setOnClickListener(v -> {
                // Closing returns result code -2 with no data intent.
                setResult(-2, null);
                finish();
            });

            capture = new CaptureManager(this, barcodeScannerView);
            Intent intent = getIntent();
            // The flag is written onto the launch intent before initializeFromIntent reads it,
            // which turns the scan beep off.
            intent.putExtra("BEEP_ENABLED", false);
            capture.initializeFromIntent(intent, savedInstanceState);
            // A missing camera permission does not make CaptureManager show its own dialog.
            capture.setShowMissingCameraPermissionDialog(false);
            // Starts decoding; CaptureManager returns a camera scan result itself.
            capture.decode();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The picker callback is registered only when the photo picker exists, matching the branch
        // in the album click handler.
        if (ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable()) {
            PhotoPickUtil.INSTANCE.registerCallback(this, uri -> {
                if (uri != null) {
                    handleImageUri(uri);
                }
                // The callback is a Kotlin function type, so the Java lambda returns null in place
                // of Unit.
                return null;

            });
        }

        ImageView album = findViewById(R.id.iv_scan_login_album);
        album.setFocusable(true);
        album.setOnClickListener(v -> {
            if (ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable()) {
                PhotoPickUtil.INSTANCE.pickPhoto();
            } else {
                BitmapUtils.startImagePicker(CustomScanActivity.this, REQUEST_CODE_PICK_IMAGE);
            }
        });
    }

    private void handleImageUri(Uri uri) {
        // A null result means no QR code was found in the image; a toast is shown and the screen
        // stays open for another try.
        com.google.zxing.Result result = QRCodeDecoder.INSTANCE.decode(this, uri);
        if (result != null) {
            // The decoded result is wrapped with no source image so CaptureManager.resultIntent
            // builds the same extras as a camera scan. The "album" extra lets the caller tell the
            // two sources apart.
            BarcodeResult res = new BarcodeResult(result, null);
            Intent intent = CaptureManager.resultIntent(res, null);
            intent.putExtra("album", true);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Toasts.INSTANCE.show(CustomScanActivity.this, R.string.lilith_sdk_scan_login_no_qrcode_detected);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards straight to the capture manager without calling super.
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes get only the super call; a cancelled pick or empty data is ignored.
        if (requestCode == REQUEST_CODE_PICK_IMAGE) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                handleImageUri(data.getData());
            }
        }
    }
}
