/*
 * Shows a web page full screen inside the app, extending into the display cutout on Android 9 and
 * later. onCreate fixes the orientation, builds the page through BrowserController, then loads the
 * title and URL from the launching intent or from saved state. The controller hands back
 * file-chooser callbacks, which are kept until onActivityResult answers them. NotchHelper reports
 * the notch height, which becomes a left or top margin on the web container depending on the
 * orientation. Back steps through the page history first, and on destroy the controller is
 * released and a close broadcast is sent.
 */
package com.galnotra.sdk.base.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.NotchHelper;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.BrowserController;

public class SDKBrowserActivity extends BaseActivity implements View.OnClickListener {
  public static final String EXTRA_ORIENTATION = "extra_orientation";
  public static final String EXTRA_TITLE = "extra_title";
  public static final String EXTRA_URL = "extra_url";
  public static final String TAG = "SDKBrowserActivity";
  public static final int FILE_CHOOSER_REQUEST_CODE = 12345;
  public BrowserController sdkBrowser;
  public ImageButton backButton;
  public FrameLayout webSafeContainer;
  /**
   * Set by the controller through setFilePathCallback and answered at most once in
   * onActivityResult.
   */
  public ValueCallback<Uri[]> filePathCallback;
  /**
   * Stays -1 until onCreate sets it; applyTopMargin reads it to choose which margin gets the notch
   * height.
   */
  public int orientation = -1;

  public void onPageFinished(WebView view, String url) {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A failure in window setup is only printed, so the activity still opens.
    try {
      if (Build.VERSION.SDK_INT >= 28) {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
        );
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams
                .LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        getWindow().setAttributes(lp);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    Intent intent = getIntent();
    // Returning here leaves sdkBrowser and backButton null, so no page is built.
    if (null == intent) {
      return;
    }
    if (intent.hasExtra(EXTRA_ORIENTATION)) {
      int orientation = intent.getIntExtra(EXTRA_ORIENTATION, -1);
      setRequestedOrientation(orientation);
      this.orientation = orientation;
    } else {
      // Without an orientation extra, the current one is recorded so that the notch margin still
      // follows the screen.
      this.orientation = BaseActivity.getScreenOrientation();
    }

    // This must run before applyExtras, which gives up while sdkBrowser is null.
    initBrowserView();

    Bundle data;
    // After a recreate, the saved bundle holds the last URL and title from onSaveInstanceState, so
    // that page reloads instead of the first one.
    if (null == savedInstanceState) {
      data = intent.getExtras();
    } else {
      data = savedInstanceState;
    }

    applyExtras(data);

    backButton = (ImageButton) findViewById(R.id.ib_back);
    backButton.setOnClickListener(this);

  }

  private void applyExtras(Bundle data) {
    // With no bundle or no controller, the error is logged and no URL is loaded.
    if (null == data || null == sdkBrowser) {
      LLog.e(TAG, "bundle or mSDKBrowser is null");
      return;
    }
    sdkBrowser.setTitle(data.getString(EXTRA_TITLE));
    sdkBrowser.loadUrl(data.getString(EXTRA_URL));
  }

  private void setFilePathCallback(ValueCallback vc) {
    this.filePathCallback = vc;
  }

  private void onNotchHeight(int height) {
    LLog.d("lilith_notch", "BaseDialogActivity height is " + height);
    applyTopMargin(height);
  }

  private void initBrowserView() {
    View rootView = getLayoutInflater().inflate(R.layout.lilith_sdk_browser, null);
    webSafeContainer = (FrameLayout) rootView.findViewById(R.id.ll_common_web_safe);
    sdkBrowser = new BrowserController(this, rootView);
    sdkBrowser.setFileChooserListener(this::setFilePathCallback);
    sdkBrowser.setPageListener(this::onPageFinished);
    setContentView(rootView);
    // The height comes back through onNotchHeight; webSafeContainer is already set just above, so
    // applyTopMargin can use it.
    NotchHelper.requestNotchHeight(this, this::onNotchHeight);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (null != sdkBrowser) {
      sdkBrowser.destroy();
      // Nulling the field makes later onBackPressed or onSaveInstanceState calls skip the released
      // controller.
      sdkBrowser = null;
    }
    // The broadcast is sent even when no controller was ever built.
    sendCloseBroadcast();
  }

  private void sendCloseBroadcast() {
    Intent request = new Intent(Constants.BroadcastConstants.getRequiredAction(SDKRuntime.getInstance().getApplicationContext()));
    request.putExtra("type", 33);
    SDKRuntime.getInstance().getApplicationContext().sendBroadcast(request);
  }

  public void applyTopMargin(int top) {
    // Negative heights are treated as zero.
    if (top <= 0) {
      top = 0;
    }
    if (webSafeContainer == null) {
      return;
    }
    try {
      FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) webSafeContainer.getLayoutParams();
      if (p == null) {
        p = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        );
      }
      // The values 6, 0 and 2 put the height on the left; 7 and 1 put it on the top; any other
      // value, including -1, clears both. For example, a height of 80 with orientation 1 gives
      // topMargin 80 and leftMargin 0.
      if (orientation == 6 || orientation == 0 || orientation == 2) {
        p.leftMargin = top;
        p.topMargin = 0;
      } else if (orientation == 7 || orientation == 1 || orientation == 1) {
        p.leftMargin = 0;
        p.topMargin = top;
      } else {
        p.leftMargin = 0;
        p.topMargin = 0;
      }
      // Right and bottom are reset each time, so only one side ever carries the offset.
      p.rightMargin = 0;
      p.bottomMargin = 0;
      webSafeContainer.setLayoutParams(p);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
      if (filePathCallback != null) {
        try {
          // A null intent or missing data, as when the chooser is cancelled, delivers null so the
          // page is released from waiting.
          Uri result = intent == null ? null : intent.getData();
          // A single picked file is wrapped in a one-element array, since the callback expects
          // Uri[].
          filePathCallback.onReceiveValue(result == null ? null : new Uri[]{result});
          // Clearing the callback keeps a later result from answering it a second time.
          filePathCallback = null;
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  @Override
  public void onBackPressed() {
    if (sdkBrowser != null) {
      // When goBack returns true, the press was used for page history, so the activity stays open.
      if (sdkBrowser.goBack()) {
        return;
      } else {
        super.onBackPressed();
      }
    }
  }

  @Override
  public void onClick(View v) {
    if (v == backButton) {
      finish();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (sdkBrowser != null) {
      // The state is saved under the same keys as the intent extras, so applyExtras reads either
      // bundle the same way.
      outState.putString(EXTRA_URL, sdkBrowser.getUrl());
      outState.putString(EXTRA_TITLE, sdkBrowser.getTitle());
    }
  }
}
