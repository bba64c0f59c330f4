// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView, not served by any registry):
// only the members the SDK uses.
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * A date picker shown as a dialog, starting at today. The submit button reports the picked day
 * (at 00:00 local time) to the listener; cancel closes it without a callback.
 */
public class TimePickerView {

    private final Context context;
    private final OnTimeSelectListener listener;
    private final String cancelText;
    private final String submitText;

    public TimePickerView(Context context, OnTimeSelectListener listener, String cancelText, String submitText) {
        this.context = context;
        this.listener = listener;
        this.cancelText = cancelText;
        this.submitText = submitText;
    }

    public void show() {
        Calendar now = Calendar.getInstance();
        final DatePickerDialog dialog = new DatePickerDialog(context, null,
                now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, submitText != null ? submitText : context.getString(android.R.string.ok),
                (d, which) -> {
                    DatePicker picker = dialog.getDatePicker();
                    Calendar picked = Calendar.getInstance();
                    picked.clear();
                    picked.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                    if (listener != null) {
                        listener.onTimeSelect(picked.getTime(), picker);
                    }
                });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText != null ? cancelText : context.getString(android.R.string.cancel),
                (d, which) -> d.dismiss());
        dialog.show();
    }
}
