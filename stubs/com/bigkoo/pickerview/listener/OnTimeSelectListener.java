// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView, not served by any registry):
// only the members the SDK uses.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/**
 * Receives the date the user confirmed in the picker.
 */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
