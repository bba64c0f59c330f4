package com.galnotra.sdk.base;

import android.os.Bundle;

/**
 * Base for dialog-style activities; touching outside does not finish them.
 */
public abstract class BaseDialogActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Touches outside the window are ignored, so only code or a button press can close the
        // dialog.
        super.onCreate(savedInstanceState);
        // Set after super.onCreate so the window already exists when the flag is applied.
        setFinishOnTouchOutside(false);
    }

}
