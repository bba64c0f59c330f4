/*
 * Lets the signed-in user change their password through three password fields, each with a
 * visibility toggle, and a submit button that is enabled only while all three fields are filled.
 * On submit, the fields are trimmed and validated locally, a loading dialog is shown, and the
 * request goes to a password handler taken from the SDK runtime. The result arrives through
 * changePassCallback, which is registered only between onResume and onPause. On success, any
 * returned token is written to the current user, the login snapshot, the login manager and the
 * logging parameters before the switch flow exits. The forgot-password link opens
 * UILessForgetPassActivity with the same account.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnotra.sdk.AccountSwitcher;
import com.galnotra.sdk.AbroadLoginManager;
import com.galnotra.sdk.ClickableTextBuilder;
import com.galnotra.sdk.CommonUtils;
import com.galnotra.sdk.base.database.AccountSQLiteHelper;
import com.galnotra.sdk.LoginSnapshot;
import com.galnotra.sdk.PasswordHandler;
import com.galnotra.sdk.R;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.VerifyCallback;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ParamsUtils;
import com.galnotra.sdk.common.widget.CommonToast;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;

import java.util.Map;

import org.json.JSONObject;

/**
 * Screen for changing the account password.
 */
@NotifyLifeCycle
public class UILessChangePassActivity extends BaseDialogActivity implements View.OnClickListener, TextWatcher {

    public EditText oldPassInput;

    public EditText newPassInput;

    public EditText newPassAgainInput;

    /**
     * Read from the "account" intent extra in onCreate. It is sent with the change request and
     * also passed to the forgot-password screen. It stays null if the intent has no such extra.
     */
    public String account;

    /**
     * No initial enabled state is set here, so the layout decides it until the first text change
     * runs afterTextChanged.
     */
    public Button changePassButton;

    public TextView oldPassEye;

    public TextView newPassEye;

    public TextView newPassAgainEye;

    /**
     * Records the state set by the most recent toggle of any of the three fields; each toggle
     * starts from its own field's input type. true matches the visible input type set on every
     * field in onCreate.
     */
    public boolean isPassVisible = true;

    private void togglePasswordVisible(EditText input, TextView eye, boolean setVisible) {
        // The text is read before the input type changes so it can be written back afterward.
        String editString = input.getText().toString();
        Resources resources = getResources();
        if (setVisible) {
            eye.setBackground(resources.getDrawable(R.drawable.lilith_sdk_sp_uiless_new_visible_passwords));
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            eye.setBackground(resources.getDrawable(R.drawable.lilith_sdk_sp_uiless_new_invisible_passwords));
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        isPassVisible = setVisible;

        // Re-set the text so the cursor stays at the end after the input type changed
        if (!editString.isEmpty()) {
            input.setText(editString);
            input.setSelection(editString.length());
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one toast is shown. Blank
     * and invalid values share the same format message. For example, old "abc123", new "abc123"
     * and confirm "xyz789" report the equal-password error, not the mismatch.
     */
    private boolean checkInputPassword(String oldPassContent, String newPassContent, String newPassAginContent) {
        // any field is blank
        if (TextUtils.isEmpty(oldPassContent) || TextUtils.isEmpty(newPassContent) || TextUtils.isEmpty(newPassAginContent)) {
            showToastResource(R.string.lilith_sdk_password_format_error);
            return false;
        }

        if (!ParamsUtils.isValidPassword(oldPassContent) || !ParamsUtils.isValidPassword(newPassContent) || !ParamsUtils.isValidPassword(newPassAginContent)) {
            showToastResource(R.string.lilith_sdk_password_format_error);
            return false;
        }
        // the new password must differ from the old one
        if (oldPassContent.equals(newPassContent)) {
            showToastResource(R.string.lilith_sdk_input_name_equal_error);
            return false;
        }

        // check the two new passwords
        if (!newPassContent.equals(newPassAginContent)) {
            showToastResource(R.string.lilith_sdk_input_password_inconsistent);
            return false;
        }

        return true;
    }

    /**
    * Receives the result of the change-password request
    */
    public final VerifyCallback changePassCallback = new VerifyCallback() {

        // Loading is hidden first, so it is dismissed even if storing the token throws.
        @Override
        public void onSuccess(int i, Map<String, String> map, JSONObject jsonObject) {
            hideLoading();

            // Save the returned token to the current login local user instance
            if (jsonObject != null) {
                try {
                    // optString returns "" for a missing key, so the isEmpty check skips the
                    // refresh. optLong returns 0 when "app_uid" is absent.
                    String token = jsonObject.optString("app_token");
                    long appUid = jsonObject.optLong("app_uid");
                    if (!TextUtils.isEmpty(token)){
                        refreshToken(token,appUid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The success toast and the exit always run, even when no token came back.
            CommonToast.makeCommonText(UILessChangePassActivity.this,
                    getString(R.string.lilith_sdk_new_pass_change_success),1)
                    .showAtCenter();

            AccountSwitcher.getInstance().exitFlow(UILessChangePassActivity.this);
        }

        @Override
        public void onFail(int i, int code, Map<String, String> map) {
            // On failure the screen stays open, so the user can edit the fields and submit again.
            hideLoading();
            CommonUtils.showErrorToast(UILessChangePassActivity.this, code);
        }
    };

    /**
     * The user manager is updated first. A fresh snapshot is then built from the updated user, and
     * after that the login manager and the logging parameters are updated. Any exception is caught
     * and logged, so the caller's success toast and exit still happen.
     */
    private void refreshToken(String appToken,long appUid) {
        try {
            AccountSQLiteHelper dbHelper = (AccountSQLiteHelper) SDKRuntime.getInstance().getDBHelper(0);
            UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(0);
            User user = userManager.getCurrentUser();
            if (user != null) {
                user.setAppToken(appToken);
                user.setAppUid(appUid);
                userManager.saveUser(user);

                LoginSnapshot loginSnapshot = userManager.getLoginSnapshot();
                // The new snapshot takes the updated token and uid from the user. Primary and
                // secondary info are copied from the previous snapshot, when one exists, so they
                // are not lost.
                LoginSnapshot temp = new LoginSnapshot(user);
                if (loginSnapshot != null) {
                    temp.setPrimaryInfo(loginSnapshot.getPrimaryInfo());
                    temp.setSecondaryInfo(loginSnapshot.getSecondaryInfo());
                }
                userManager.saveLoginSnapshot(temp);

                // Update the AppToken stored in AbroadLoginManager
                AbroadLoginManager.INSTANCE.updateAppToken(user.getAppUid(), appToken);

                // The uid is read back from the user after setAppUid, so it matches what was just
                // saved.
                AliLogerLocalParmsCenter.getInstance().setAppUid(String.valueOf(user.getAppUid()));
                AliLogerLocalParmsCenter.getInstance().setAppToken(appToken);

            }else {
                // With no current user, nothing is stored and only a trace log is reported.
                LLog.reportTraceLog("UILessChangePassActivity","ResetPassObserver onSuccess , response is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LLog.re("UILessChangePassActivity","=== refreshToken ==="+e);
        }
    }

    /**
     * Opens the forgot-password screen with the account under the "phone" key and FROM_TYPE 3.
     * This activity is not finished, so it stays underneath.
     */
    private void resetToastLock() {
        Intent intent = new Intent(this, UILessForgetPassActivity.class);
        intent.putExtra("FROM_TYPE", 3);
        intent.putExtra("phone", account);
        startActivity(intent);
    }

    /**
     * Values are trimmed before both validation and sending, so leading and trailing spaces never
     * reach the request.
     */
    private void submitChangePassword() {
        String oldPassContent = oldPassInput.getText().toString().trim();
        String newPassContent = newPassInput.getText().toString().trim();
        String newPassAginContent = newPassAgainInput.getText().toString().trim();
        if(!checkInputPassword(oldPassContent,newPassContent,newPassAginContent)){
            return;
        }
        // Loading is shown only after validation passes. Both callback paths hide it.
        showLoading(getString(R.string.lilith_sdk_abroad_connecting));
        ((PasswordHandler)SDKRuntime.getInstance().getHandler(5)).changePassword(account,oldPassContent,newPassContent);
    }


    @Override
    public boolean isTitleHidden() {
        return true;
    }

    @Override
    public boolean isFullscreen() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The value is 1 when the portrait layout is used and 2 when the landscape layout is used,
        // and it is passed on to queryNotchHeight.
        int orientation = 1;
        if (isLandscape()) {
            setContentView(R.layout.lilith_park_sdk_uiless_change_pwd_landscape);
            orientation = 2;
        } else {
            setContentView(R.layout.lilith_park_sdk_uiless_change_pwd_portrait);
        }
        queryNotchHeight(orientation);
        Intent intent = getIntent();
        if (intent != null) {
            account = intent.getStringExtra("account");
        }

        TextView title = (TextView) findViewById(R.id.tv_common_title_context);
        ImageView backView = (ImageView) findViewById(R.id.iv_common_title_left_btn);
        title.setText(getString(R.string.lilith_sdk_new_change_pass));
        backView.setVisibility(View.VISIBLE);  // Back button displays
        // Clicks are wrapped in SingleClickListener and routed to this activity's onClick, which
        // dispatches on the view id.
        backView.setOnClickListener(new SingleClickListener(this));

        oldPassInput = findViewById(R.id.et_lilith_park_abroad_change_passwords_old);
        oldPassEye = findViewById(R.id.tv_lilith_park_abroad_change_passwords_old);
        RelativeLayout oldPassRoot = findViewById(R.id.rl_lilith_park_abroad_change_passwords_old);

        newPassInput = findViewById(R.id.et_lilith_park_abroad_change_passwords_new);
        newPassEye = findViewById(R.id.tv_lilith_park_abroad_change_passwords_new);
        RelativeLayout newPassRoot = findViewById(R.id.rl_lilith_park_abroad_change_passwords_new);

        newPassAgainInput = findViewById(R.id.et_lilith_park_abroad_change_passwords_new_again);
        newPassAgainEye = findViewById(R.id.tv_lilith_park_abroad_change_passwords_new_again);
        RelativeLayout newPassAgainRoot = findViewById(R.id.rl_lilith_park_abroad_change_passwords_new_again);

        TextView passwordAlert = (TextView) findViewById(R.id.tv_lilith_park_abroad_change_pwd_alert);
        TextView toastLockTV = (TextView) findViewById(R.id.tv_lilith_park_abroad_changepwd_forget);
        changePassButton = (Button) findViewById(R.id.btn_lilith_park_abroad_changepwd_next);


        changePassButton.setOnClickListener(new SingleClickListener(this));

        toastLockTV.setOnClickListener(new SingleClickListener(this));
        // The toggles are wired to the row containers, not to the eye views, so tapping anywhere
        // on a row switches that field.
        oldPassRoot.setOnClickListener(new SingleClickListener(this));
        newPassRoot.setOnClickListener(new SingleClickListener(this));
        newPassAgainRoot.setOnClickListener(new SingleClickListener(this));


        // One watcher serves all three fields, and afterTextChanged rereads every field rather
        // than only the one that changed.
        oldPassInput.addTextChangedListener(this);
        newPassInput.addTextChangedListener(this);
        newPassAgainInput.addTextChangedListener(this);

        // All three fields start visible, which matches the initial isPassVisible value, so the
        // first tap on a row hides its text.
        oldPassInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        newPassAgainInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        newPassInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);


        String special_list = getResources().getString(R.string.lilith_sdk_abroad_special_characters);
        // The built clickable text is appended after the alert's existing text. LinkMovementMethod
        // is required for its clickable spans to respond to taps.
        ClickableTextBuilder builder = new ClickableTextBuilder(special_list, special_list, "!@#$%^&*()_+|~=`{}[]:\";'<>?,./-");
        passwordAlert.append(builder.build(this));
        passwordAlert.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.btn_lilith_park_abroad_changepwd_next) { // next
            submitChangePassword();
        } else if (id == R.id.rl_lilith_park_abroad_change_passwords_old) { // Click on the old password to display switch hide
            // The argument is true when the current variation is not VISIBLE_PASSWORD. For
            // example, the initial TYPE_CLASS_TEXT|VISIBLE_PASSWORD masks to VISIBLE_PASSWORD, so
            // false is passed and the field becomes hidden. The next tap then passes true.
            togglePasswordVisible(oldPassInput, oldPassEye, (oldPassInput.getInputType() & InputType.TYPE_MASK_VARIATION) != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else if (id == R.id.rl_lilith_park_abroad_change_passwords_new) { // Click on the new password to display switch hide
            togglePasswordVisible(newPassInput, newPassEye, (newPassInput.getInputType() & InputType.TYPE_MASK_VARIATION) != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else if (id == R.id.rl_lilith_park_abroad_change_passwords_new_again) { // Click the new password again to display switch hide
            togglePasswordVisible(newPassAgainInput, newPassAgainEye, (newPassAgainInput.getInputType() & InputType.TYPE_MASK_VARIATION) != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else if (id == R.id.tv_lilith_park_abroad_changepwd_forget) {  // Forgot password
            resetToastLock();
        } else if (id == R.id.iv_common_title_left_btn) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairing register here with unregister in onPause limits the callback to the time this
        // screen is in the foreground.
        registerCallback(changePassCallback,0);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterCallback(changePassCallback);
    }



    /**
     * Enables the submit button only when all three inputs are filled.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // These values are not trimmed, so spaces alone enable the button. Submit then trims them
        // and fails the blank check.
        String oldpass = oldPassInput.getText().toString();
        String newpass = newPassInput.getText().toString();
        String confirmnewpass = newPassAgainInput.getText().toString();
        if (TextUtils.isEmpty(oldpass) || TextUtils.isEmpty(newpass) || TextUtils.isEmpty(confirmnewpass)) {
            changePassButton.setEnabled(false);
        }else {

            changePassButton.setEnabled(true);
        }
    }

    /**
     * Closes the screen in the same way as the title-bar back button.
     */
    public void onBackAction(View view) {
        this.finish();
    }

    @Override
    public void handleBack() {
        finish();

    }

    /**
     * Left empty: the button state only needs the final text, which afterTextChanged handles.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Left empty for the same reason as beforeTextChanged.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }
}
