/*
 * Base screen that shows protocol links and can open them in an embedded web view. initViews sets
 * the orientation and finds the safe-area, close-button and web-container views. It then calls
 * setupWindow, which goes edge-to-edge on Android P and above, creates the BrowserController over
 * the safe-area layout and asks NotchHelper for the notch height. openUrl either hands the link to
 * an external activity or shows the embedded web view. Showing and closing the web view both go
 * through updateLayout, which sets margins from notchHeight. Subclasses must set a content view
 * with these ids before calling initViews.
 */
package com.galnotra.sdk.abroad.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.galnotra.sdk.BrowserController;
import com.galnotra.sdk.NotchHelper;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.common.util.LLog;

public class ProtocolBaseActivity extends BaseActivity{
  /**
   * Created in setupWindow, so it is null until initViews runs; every use checks for that.
   */
  public BrowserController webController;
  public FrameLayout safeAreaLayout;
  public FrameLayout webContainer;
  public View privacyView;
  /**
   * Zero until NotchHelper reports a height through onNotchHeightChanged.
   */
  public int notchHeight;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * Stores the height, then refreshes with web type false, which only resets privacyView.
   * safeAreaLayout picks up the new height the next time showWebView runs.
   */
  private void onNotchHeightChanged(int height) {
    LLog.d("sdk_notch", "height is " + height);
    notchHeight = height;
    updateLayout(false);
  }

  private void setupWindow(Context context){
    privacyView = findViewById(R.id.rl_privacy_view);
    try {
      // 适配全面屏手机
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        // 全屏布局并隐藏状态栏
        View decorView = getWindow().getDecorView();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(option);
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        // Short-edges mode lets the window draw into the cutout area. That is why showWebView
        // pushes safeAreaLayout in by notchHeight.
        wl.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        getWindow().setAttributes(wl);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Needs safeAreaLayout to be assigned already, which is why initViews looks it up before
    // calling setupWindow.
    webController = new BrowserController(this, safeAreaLayout);
    NotchHelper.requestNotchHeight(this, new NotchHelper.Listener() {
      @Override
      public void onNotchHeightChanged(final int height) {
        ProtocolBaseActivity.this.onNotchHeightChanged(height);
      }
    });
  }

  public void initViews(Context context,int orientation) {
    setRequestedOrientation(orientation);
    safeAreaLayout = (FrameLayout) findViewById(R.id.ll_common_web_safe);

    ImageButton btnClose = (ImageButton) findViewById(R.id.ib_back);
    webContainer = (FrameLayout) findViewById(R.id.ll_web_view);

    btnClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (webController != null) {
          // Loading about:blank clears the page before the container is hidden, so the old content
          // does not flash when it is shown again.
          webController.loadUrl(true, "about:blank");
        }
        updateLayout(false);
        webContainer.setVisibility(View.GONE);
      }
    });

    setupWindow(context);
  }

  /**
   * Applies the two insets along the long axis of the screen. In landscape they become the left
   * and right margins; in portrait they become the top and bottom margins. For example,
   * notchHeight 80 in portrait gives topMargin 80 and zero elsewhere. Any other orientation zeroes
   * all four margins. Negative inputs are clamped to 0, a null target is ignored, and a failed
   * cast is caught and logged.
   */
  public void applyMargins(View target, int left, int right) {
    if (left <= 0) {
      left = 0;
    }

    if (right <= 0) {
      right = 0;
    }

    if (target == null) {
      return;
    }

    try {
      FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) target.getLayoutParams();
      if (layoutParams == null) {
        // With no existing params, a match-parent set is created so the margins have somewhere to
        // go.
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
      }

      int orientation = BaseActivity.getScreenOrientation();
      if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
          || orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
        //横屏
        layoutParams.leftMargin = left;
        layoutParams.rightMargin = right;
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = 0;
      } else if (orientation
          == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
          || orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
        // 竖屏
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        layoutParams.topMargin = left;
        layoutParams.bottomMargin = right;
      } else {
        // 其他方向
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = 0;
      }

      target.setLayoutParams(layoutParams);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void openUrl(String weburl,String protocolHtmlTitle) {
    PackageManager packageManager = getPackageManager();
    // Only when the device reports this system feature does it try an external ACTION_VIEW intent.
    // Otherwise, or when no activity can handle the intent, the link opens in the embedded web
    // view.
    if (packageManager.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE")) {
      Uri uri = Uri.parse(weburl);
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);

      if (intent.resolveActivity(packageManager) != null) {
        startActivity(intent);
      } else {
        showWebView(weburl,protocolHtmlTitle);
        LLog.e("startBrowserActivity", "activity.getPackageManager == null");
      }
    } else {
      showWebView(weburl,protocolHtmlTitle);
    }
  }

  private void showWebView(String url,String htmlTitle) {
    if (this.webContainer != null) {
      webContainer.setVisibility(View.VISIBLE);
      updateLayout(true);
      if (webController != null) {
        webController.setTitle(htmlTitle);
        webController.loadUrl(true, url);
      }
    }
  }

  /**
   * true: privacyView margins are reset and safeAreaLayout is inset by notchHeight. false: only
   * privacyView is reset, and safeAreaLayout keeps whatever margins it last had.
   */
  public void updateLayout(boolean isWebType) {
    if (isWebType) {
      applyMargins(privacyView, 0, 0);
      applyMargins(safeAreaLayout,notchHeight, 0);
    } else {
      applyMargins(privacyView, 0, 0);
    }
  }

  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    // With the web view open, the controller first tries to go back in its own history. If it has
    // nowhere to go, the page is cleared and hidden and the key is consumed; if it did go back,
    // the key falls through to super.
    if (keyCode == KeyEvent.KEYCODE_BACK && webContainer.getVisibility() == View.VISIBLE) {
      if (webController != null && !webController.handleBack()) {
        if (webController != null) {
          webController.loadUrl(true, "about:blank");
        }
        webContainer.setVisibility(View.GONE);
        updateLayout(false);
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The controller is released after the base teardown; it is null if initViews never ran.
    if (webController != null) {
      webController.destroy();
    }
  }
}
