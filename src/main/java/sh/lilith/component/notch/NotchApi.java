package sh.lilith.component.notch;

import android.graphics.Rect;

import java.util.List;
import java.util.Set;

import sh.lilith.component.base.ComponentListener;

public interface NotchApi {

    interface NotchComponentListener extends ComponentListener {
        /**
         * Build.BRAND values for which the vendor notch mode is not applied below API 28.
         */
        Set<String> getDisabledBrands();

        /**
         * The safe insets in pixels and the notch rectangles (null when none are known).
         */
        void onSafeAreaInsetsChanged(Rect safeAreaInsets, List<Rect> notchAreas);
    }
}
