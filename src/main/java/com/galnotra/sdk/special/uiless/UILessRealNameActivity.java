/*
 * Collects real-name details on a full-screen dialog: name, an ID number, a birth date, sex, place
 * of origin, a second date and, when a feature flag is on, email and phone. A text watcher on the
 * five edit fields keeps the clear icons, the error notices and the enabled state of the next
 * button in step with the input. Both date fields open a shared picker, and each field supplies
 * its own callback for the chosen date. On submit, the input is validated, dates are converted,
 * and the data goes to a runtime handler. The result returns through a callback that is registered
 * only while the activity is resumed.
 */
package com.galnotra.sdk.special.uiless;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.galnotra.sdk.R;
import com.galnotra.sdk.ResultCallback;
import com.galnotra.sdk.RealNameHandler;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.common.util.ParamsUtils;
import com.galnotra.sdk.FeatureFlag;
import com.galnotra.sdk.CommonUtils;
import com.galnotra.sdk.LoginStrategyFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class UILessRealNameActivity extends BaseDialogActivity implements View.OnClickListener, TextWatcher {
    /**
     * Closes the activity on success and shows the error for the returned error code on failure;
     * both methods ignore the request code and the data map.
     */
    public final ResultCallback resultListener = new ResultCallback() {

        @Override
        public void onSuccess(int requestCode, int resultCode, Map<String, String> data) {

            finish();

        }

        @Override
        public void onFail(int requestCode, int errorCode, Map<String, String> data) {

            CommonUtils.showError(UILessRealNameActivity.this, errorCode);
        }


    };
    public EditText nameEdit;
    public EditText idNumberEdit;
    public TextView birthdayText;
    /**
     * Holds the spinner position as a decimal string, such as "1" for position 1; it stays null
     * until the spinner reports a selection.
     */
    public String sex;
    public EditText placeEdit;
    /**
     * Holds the second date, in dd-MM-yyyy form, which is submitted as personDate; the next button
     * does not require it.
     */
    public TextView birthdayDateText;
    /**
     * Shown for an ID number that fails the rule and also for any exception thrown during
     * submission.
     */
    public TextView idNoticeText;
    public TextView emailNoticeText;
    public TextView phoneNoticeText;
    public EditText emailEdit;
    public EditText phoneEdit;

    public Button nextButton;

    public ImageView nameCloseIcon;

    public ImageView idNumberCloseIcon;

    public ImageView placeCloseIcon;

    public ImageView emailCloseIcon;
    public ImageView phoneCloseIcon;


    @Override
    public boolean isFullscreen() {
        return true;
    }

    @Override
    public boolean isTitleHidden() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int Default;
        // Landscape uses its own layout and passes 2 to queryNotchHeight; portrait passes 1.
        if (isLandscape()) {
            setContentView(R.layout.lilith_park_sdk_uiless_realname_landscape);
            Default = 2;
        } else {
            setContentView(R.layout.lilith_park_sdk_uiless_realname_portrait);
            Default = 1;
        }
        queryNotchHeight(Default);
        TextView titleContext = findViewById(R.id.tv_common_title_context);
        ImageView titleImgMainpage = findViewById(R.id.iv_common_title_left_btn);
        titleContext.setText(getString(R.string.lilith_sdk_new_real_name));
        titleImgMainpage.setVisibility(View.VISIBLE);
        // The title's left button closes the activity through the shared onClick.
        titleImgMainpage.setOnClickListener(new SingleClickListener(this));

        LinearLayout emailLayout = findViewById(R.id.ll_lilith_park_abroad_rn_email);
        LinearLayout phoneLayout = findViewById(R.id.ll_lilith_park_abroad_rn_phone);
        // The email and phone rows are hidden unless the flag is on; submission reads those fields
        // under the same flag, so otherwise both are sent as empty strings.
        if (!LoginStrategyFactory.getInstance().isEnabled(FeatureFlag.TYPE_IS_VIETNAM_PB)) {
            emailLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.GONE);
        }
        nameEdit = findViewById(R.id.et_lilith_park_abroad_rn_name);
        idNumberEdit = findViewById(R.id.et_lilith_park_abroad_rn_id_number);
        birthdayText = findViewById(R.id.tv_lilith_park_abroad_rn_birthday);
        Spinner sexText = findViewById(R.id.et_lilith_park_abroad_rn_sex);
        placeEdit = findViewById(R.id.et_lilith_park_abroad_rn_place);
        birthdayDateText = findViewById(R.id.tv_lilith_park_abroad_rn_birthday_date);
        idNoticeText = findViewById(R.id.tv_lilith_park_abroad_rn_notice_id);
        emailNoticeText = findViewById(R.id.tv_lilith_park_abroad_rn_notice_email);
        phoneNoticeText = findViewById(R.id.tv_lilith_park_abroad_rn_notice_phone);
        emailEdit = findViewById(R.id.et_lilith_park_abroad_rn_email);
        phoneEdit = findViewById(R.id.et_lilith_park_abroad_rn_phone);
        nextButton = findViewById(R.id.btn_lilith_park_abroad_real_name_next);

        // Both date views and the next button route through SingleClickListener to this class's
        // onClick.
        birthdayText.setOnClickListener(new SingleClickListener(this));
        birthdayDateText.setOnClickListener(new SingleClickListener(this));
        nextButton.setOnClickListener(new SingleClickListener(this));
        //Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.lilith_sdk_new_real_name_sex, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        sexText.setAdapter(adapter);
        sexText.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                sex = pos + "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // All five edit fields share one watcher, so an edit in any of them rechecks every field.
        idNumberEdit.addTextChangedListener(this);
        nameEdit.addTextChangedListener(this);
        placeEdit.addTextChangedListener(this);
        emailEdit.addTextChangedListener(this);
        phoneEdit.addTextChangedListener(this);

        // Binds the close icons, which afterTextChanged and onClick expect to be non-null.
        resetToastLock();
    }

    // Validates the form input and submits the real-name information.
    private void dismissLoadingDialog() {
        // A date without two dashes makes the array indexing below throw, and the catch then shows
        // the ID notice instead of submitting.
        try {
            String realName = nameEdit.getText().toString().trim();
            String personNumber = idNumberEdit.getText().toString().trim();
            String birthday = birthdayText.getText().toString().trim();
            String placeOfOrigin = placeEdit.getText().toString().trim();
            String personNumberDate = birthdayDateText.getText().toString().trim();

            String email = "";
            String phone = "";
            if (LoginStrategyFactory.getInstance().isEnabled(FeatureFlag.TYPE_IS_VIETNAM_PB)) {
                email = emailEdit.getText().toString().trim();
                phone = phoneEdit.getText().toString().trim();
                // Email is checked before phone, so only one notice shows at a time; an empty
                // email or phone passes, and an email only needs to contain "@".
                if (!TextUtils.isEmpty(email) && !email.contains("@")) {
                    emailNoticeText.setVisibility(View.VISIBLE);
                    return;
                } else if (!TextUtils.isEmpty(phone) && !ParamsUtils.isNumeric(phone)) {
                    phoneNoticeText.setVisibility(View.VISIBLE);
                    return;
                }
            }
            // Dates are shown as dd-MM-yyyy and sent as yyyyMMdd
            String[] birthdayArray = birthday.split("-");
            // Reverses the displayed parts, for example "05-03-1990" splits into
            // ["05","03","1990"] and becomes "19900305".
            String birthDay = birthdayArray[2] + birthdayArray[1] + birthdayArray[0];
            String[] dateArray = personNumberDate.split("-");
            String personDate = dateArray[2] + dateArray[1] + dateArray[0];
            // The ID must be all digits and exactly 9 or 12 characters long; for example, an
            // 11-digit value shows the notice and stops here.
            if (!ParamsUtils.isNumeric(personNumber) ||
                    !(personNumber.length() == 9 || personNumber.length() == 12)) {
                idNoticeText.setVisibility(View.VISIBLE);
                return;
            } else {
                idNoticeText.setVisibility(View.GONE);
                // The handler is looked up under key 14 and cast; its outcome comes back to
                // resultListener, which is registered in onResume.
                RealNameHandler nameHandler = (RealNameHandler) SDKRuntime.getInstance().getHandler(14);
                nameHandler.submitRealName(realName, birthDay, personNumber, sex, placeOfOrigin, personDate, email, phone);
            }
        } catch (Exception e) {
            // Any failure, including a date that cannot be split, is shown as an ID notice.
            idNoticeText.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }

    }

    // Binds the clear buttons of the input fields.
    private void resetToastLock() {
        // Every clear icon uses the same click path as the other views; onClick tells them apart
        // by view id.
        nameCloseIcon = findViewById(R.id.iv_lilith_park_abroad_rn_name_close);
        idNumberCloseIcon = findViewById(R.id.iv_lilith_park_abroad_rn_id_number_close);
        placeCloseIcon = findViewById(R.id.iv_lilith_park_abroad_rn_place_close);
        emailCloseIcon = findViewById(R.id.iv_lilith_park_abroad_rn_email_close);
        phoneCloseIcon = findViewById(R.id.iv_lilith_park_abroad_rn_phone_close);
        nameCloseIcon.setOnClickListener(new SingleClickListener(this));
        idNumberCloseIcon.setOnClickListener(new SingleClickListener(this));
        placeCloseIcon.setOnClickListener(new SingleClickListener(this));
        emailCloseIcon.setOnClickListener(new SingleClickListener(this));
        phoneCloseIcon.setOnClickListener(new SingleClickListener(this));

    }

    /**
     * Not used; all the work is done in afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit hides all three notices, so a notice stays visible only until the user changes
        // something.
        idNoticeText.setVisibility(View.GONE);
        emailNoticeText.setVisibility(View.GONE);
        phoneNoticeText.setVisibility(View.GONE);
        // Each clear icon appears only while its own field has text.
        if (!TextUtils.isEmpty(nameEdit.getText().toString())) {
            nameCloseIcon.setVisibility(View.VISIBLE);
        } else {
            nameCloseIcon.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(idNumberEdit.getText().toString())) {
            idNumberCloseIcon.setVisibility(View.VISIBLE);
        } else {
            idNumberCloseIcon.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(placeEdit.getText().toString())) {
            placeCloseIcon.setVisibility(View.VISIBLE);
        } else {
            placeCloseIcon.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(emailEdit.getText().toString())) {
            emailCloseIcon.setVisibility(View.VISIBLE);
        } else {
            emailCloseIcon.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(phoneEdit.getText().toString())) {
            phoneCloseIcon.setVisibility(View.VISIBLE);
        } else {
            phoneCloseIcon.setVisibility(View.GONE);
        }

        // Next needs a name, an ID number and birthday text; birthdayText has no watcher, so the
        // date callback enables the button itself.
        nextButton.setEnabled(!TextUtils.isEmpty(nameEdit.getText().toString())
                && !TextUtils.isEmpty(idNumberEdit.getText().toString()) && !TextUtils.isEmpty(birthdayText.getText().toString()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered with request code 0 and removed in onPause, so results arrive only while the
        // activity is in the foreground.
        registerResultCallback(resultListener, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterResultCallback(resultListener);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Stays null for every branch that returns early; only the two date branches fall through
        // to the picker.
        DateSelectListener listener = null;
        if (id == R.id.tv_lilith_park_abroad_rn_birthday) {
            listener = new DateSelectListener() {
                @Override
                public void onDateSelected(Date date) {
                    // Formats the date in the dd-MM-yyyy pattern that the submit step splits on
                    // dashes.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                    String text = dateFormat.format(date);
                    birthdayText.setText(text);
                    birthdayText.setTextColor(getResources().getColor(R.color.lilith_sdk_font_content_black));

                    // Applies the same rule as afterTextChanged, because picking a date fires no
                    // watcher; this path only enables the button, never disables it.
                    if (!TextUtils.isEmpty(nameEdit.getText().toString())
                            && !TextUtils.isEmpty(idNumberEdit.getText().toString())) {
                        nextButton.setEnabled(true);
                    }
                }
            };
        } else if (id == R.id.tv_lilith_park_abroad_rn_birthday_date) {
            listener = new DateSelectListener() {
                @Override
                public void onDateSelected(Date date) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                    String text = dateFormat.format(date);
                    // Unlike the birthday branch, this date does not affect the next button.
                    birthdayDateText.setText(text);
                    birthdayDateText.setTextColor(getResources().getColor(R.color.lilith_sdk_font_content_black));
                }
            };
        } else if (id == R.id.btn_lilith_park_abroad_real_name_next) {
            // Runs validation and submission; the method name does not describe what it does.
            dismissLoadingDialog();
            return;
        } else if (id == R.id.iv_common_title_left_btn) {
            finish();
            return;
        } else if (id == R.id.iv_lilith_park_abroad_rn_name_close) {
            nameEdit.setText("");
            return;
        } else if (id == R.id.iv_lilith_park_abroad_rn_id_number_close) {
            idNumberEdit.setText("");
            idNoticeText.setVisibility(View.GONE);
            return;
        } else if (id == R.id.iv_lilith_park_abroad_rn_place_close) {
            placeEdit.setText("");
            return;
        } else if (id == R.id.iv_lilith_park_abroad_rn_email_close) {
            emailEdit.setText("");
            emailNoticeText.setVisibility(View.GONE);
            return;
        } else if (id == R.id.iv_lilith_park_abroad_rn_phone_close) {
            phoneEdit.setText("");
            phoneNoticeText.setVisibility(View.GONE);
            return;
        } else {
            return;
        }
        // Reached only from the two date branches, so the listener passed here is never null.
        showDatePicker(listener);
    }

    private void showDatePicker(final DateSelectListener listener) {
        // Hides the soft keyboard first so that it does not stay over the picker.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = getWindow().getDecorView();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View view) {
                // Forwards the picked date to the callback supplied by the clicked field, which
                // formats and displays it.
                listener.onDateSelected(date);
            }
        }).setCancelText(getResources().getString(R.string.lilith_sdk_hint_cancel))//取消按钮文字
                .setSubmitText(getResources().getString(R.string.lilith_sdk_phone_action_btn_submit))//确定按钮文字
                .setLabel("", "", "", "", "", "")
                .build().show();
    }

    /**
     * Lets each date field decide how a picked date is shown and what else it updates.
     */
    public interface DateSelectListener {
        void onDateSelected(Date date);
    }
}
