/*
 * Builds a two-level frame: a root layout taken from either a titled or a fullscreen layout
 * resource, and a content frame inside it that receives whatever subclasses pass to
 * setContentView. Subclasses steer the build by overriding createContentLayoutParams and
 * isFullscreen, which onCreate reads once. An optional float extra scales the root view, and
 * updateScale caches the root's scale for getScaleX and getScaleY. Back presses go through
 * handleBack so subclasses can intercept them.
 */
package com.galnotra.sdk.base.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galnotra.sdk.R;

/**
 * Activity with a title layout and a content area. Subclasses pass their own layout
 * to {@link CommonTitleActivity#setContentView}, which places it in the content area.
 */
public class CommonTitleActivity extends com.galnotra.sdk.base.BaseDialogActivity {

    public static final String EXTRA_APPENDED_SCALE = "appended_scale";

    public FrameLayout rootLayout;
    public FrameLayout contentLayout;
    public float scaleX = 1;
    public float scaleY = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once, during super.onCreate. Overrides must not depend on fields that a subclass
        // sets later in its own onCreate.
        ViewGroup.LayoutParams layoutParams = createContentLayoutParams();
        if (layoutParams == null){
            if (!isFullscreen()){
                super.setContentView(R.layout.lilith_sdk_dialog_activity_common_title);
            } else {
                super.setContentView(R.layout.lilith_sdk_dialog_activity_common_fullscreen);
            }
        } else {
            if (!isFullscreen()){
                // The layout is inflated with a null parent, so these params, not the XML root's
                // attributes, set its size.
                super.setContentView(LayoutInflater.from(this).inflate(R.layout.lilith_sdk_dialog_activity_common_title, null), layoutParams);
            } else {
                // The fullscreen branch ignores the params.
                super.setContentView(R.layout.lilith_sdk_dialog_activity_common_fullscreen);
            }
        }
        // The background setters below use rootLayout without a null check, and setContentView
        // uses contentLayout the same way.
        rootLayout = findViewById(R.id.root);
        contentLayout = findViewById(R.id.content);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(EXTRA_APPENDED_SCALE)) {
            // The extra multiplies the current scale. A root at 1.0 with an extra of 0.8 ends at
            // 0.8 on both axes.
            float examineRectScale = intent.getFloatExtra(EXTRA_APPENDED_SCALE, 1);
            if (rootLayout != null) {
                float scaleX = rootLayout.getScaleX() * examineRectScale;
                float scaleY = rootLayout.getScaleY() * examineRectScale;
                rootLayout.setScaleX(scaleX);
                rootLayout.setScaleY(scaleY);
            }
        }

        // Caches the scale after the extra has been applied.
        updateScale();

        // Default background. BaseDialogActivity sets white after super.onCreate, which overrides
        // this.
        setRootBackgroundColor(getResources().getColor(R.color.lilith_sdk_common_background));
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * If you take over this function, you're supposed to call super.onBackPressed()
     * if you want to let the system handle the remaining logic.
     */
    public void handleBack() {
        super.onBackPressed();
    }

    /**
     * Inflates the layout and places it in the content area.
     */
    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent, so the root's layout_ attributes are dropped. addView then
        // gives it FrameLayout's default match_parent params.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        // null is ignored. Otherwise earlier content is replaced rather than stacked. This needs
        // onCreate to have run, because that is where contentLayout is found.
        if (view == null) {
            return;
        }
        contentLayout.removeAllViews();
        contentLayout.addView(view);
    }

    public void setContentMargins(Rect margins) {
        if (margins == null) {
            return;
        }
        if (contentLayout == null) {
            return;
        }

        // Assumes the content frame's params are FrameLayout params. If it has none yet,
        // match_parent on both axes is used.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(-1, -1);
        }
        // All four sides are written, so each call replaces the earlier margins instead of adding
        // to them.
        layoutParams.leftMargin = margins.left;
        layoutParams.topMargin = margins.top;
        layoutParams.rightMargin = margins.right;
        layoutParams.bottomMargin = margins.bottom;
        contentLayout.setLayoutParams(layoutParams);
    }

    public void setRootBackground(Drawable drawable) {
        rootLayout.setBackgroundDrawable(drawable);
    }

    public void setRootBackgroundColor(int color) {
        rootLayout.setBackgroundColor(color);
    }

    public void setRootBackgroundResource(int resId) {
        rootLayout.setBackgroundResource(resId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateScale();
    }

    public void updateScale() {
        // Only reads the root's scale and never changes the view; until rootLayout exists, the
        // values stay at 1.
        if (rootLayout != null) {
            scaleX = rootLayout.getScaleX();
            scaleY = rootLayout.getScaleY();
        }
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    /**
     * The default null makes onCreate use the layout resource's own size.
     */
    public ViewGroup.LayoutParams createContentLayoutParams() {
        return null;
    }
    public boolean isFullscreen() {
        return false;
    }

    public boolean isTitleHidden() {
        return false;
    }
}
