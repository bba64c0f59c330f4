/*
 * Drives a full-screen, back-proof dialog that makes a player bind an account or log in, either by
 * email or through a third-party provider. An email typed here is first checked through the
 * email-code handler. loginListener then reads the result and either shows the password row, opens
 * the register screen or starts a bind. Third-party taps go to one login strategy per provider,
 * which logs in for tourists (actionType 5) and binds otherwise. Login, bind and register results
 * come back through three observers that exist only between onResume and onPause. onLoginSuccess
 * and loginWithPassword keep loginStrategy and extraParams so captchaListener can resend the same
 * login with a captcha ticket.
 */
package com.galnotra.sdk.special.uiless;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.AccountCheckCallback;
import com.galnotra.sdk.AccountSwitcher;
import com.galnotra.sdk.BindObserver;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.listener.SingleItemClickListener;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.EmailCodeHandler;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.CommonReportUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ParamsUtils;
import com.galnotra.sdk.common.widget.CommonToast;
import com.galnotra.sdk.CommonUtils;
import com.galnotra.sdk.ThirdPartyAdapter;
import com.galnotra.sdk.CaptchaManager;
import com.galnotra.sdk.LoginObserver;
import com.galnotra.sdk.FeatureManager;
import com.galnotra.sdk.LoginErrorHandler;
import com.galnotra.sdk.LoginHandler;
import com.galnotra.sdk.ThirdPartyRegistry;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.CryptoUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@NotifyLifeCycle
public class UILessForceBindActivity extends BaseDialogActivity implements View.OnClickListener, AdapterView.OnItemClickListener, BaseLoginStrategy.LoginStateListener {
    public static final String LOG_TAG = "UILessForceBindActivity";
    /**
     * Sent as "type" to the register and forget-password screens; every path that sets it sets 0.
     */
    public int authType = 0;
    /**
     * 登录和注册状态
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOGIN = 1;
    public static final int STATE_REGISTER = 2;
    public static final int STATE_BIND = 3;
    public static final int STATE_FORGET_PASS = 4;
    public static final int STATE_TOURIST = 5;
    /**
     * Read from the ACTION_TYPE extra in onCreate. Besides these constants the code also branches
     * on 7, where the screen shows the bind title, the account-switch link and a has-bound toast.
     */
    public int actionType = STATE_IDLE;

    /**
     * Whether the account has a password. It is seeded from the current user in onCreate, then
     * overwritten by "has_pass" in a check reply, or set to false on server code 903.
     */
    public boolean hasPass = false;
    public boolean passwordVisible = false;
    /**
     * The last login request's parameters, from loginWithPassword or onLoginSuccess.
     * captchaListener copies this map and adds the captcha fields, so it must hold the full
     * request before a captcha retry.
     */
    public Map<String, String> extraParams = new HashMap<>();
    /**
     * Set by handleLoginItem (0 to 5) and loginWithPassword (6). reportLoginFailLog maps it to a
     * LoginType; 4 and 5 fall through to TYPE_NONE.
     */
    public int loginTypeIndex = 0;//0:Facebook, 1:Google, 2:Line, 3:Twitter
    /**
     * Strategy used for a captcha retry; it is replaced on each strategy success and each email
     * password login.
     */
    public BaseLoginStrategy loginStrategy;
    public BaseLoginStrategy googleStrategy;
    public BaseLoginStrategy facebookStrategy;
    public BaseLoginStrategy twitterStrategy;
    public BaseLoginStrategy lineStrategy;
    /**
     * Strategies for login types 15 and 16. Like the others, either stays null when FeatureManager
     * returns no strategy, and taps on that item are then ignored.
     */
    public BaseLoginStrategy strategy15;
    public BaseLoginStrategy strategy16;
    /**
     * Handles the account-check reply started by sendEmailCode and decides which screen comes
     * next.
     */
    public final AccountCheckCallback loginListener = new AccountCheckCallback() {
        @Override
        public void checkFail(int type, int errorCode, Map<String, String> params, JSONObject body) {
            UILessForceBindActivity.this.dismissLoading();
            try {
                // getInt throws JSONException when "code" is missing, so a non-null body without
                // it shows the connection-error dialog. Code 903 clears hasPass and goes straight
                // to the bind screen.
                if (body != null && body.getInt("code") == 903) {
                    hasPass = false;
                    sendBind();
                }else{
                    CommonUtils.showError(UILessForceBindActivity.this, errorCode);
                }
            } catch (JSONException e) {
                CommonUtils.showErrorDialog(UILessForceBindActivity.this, errorCode, getResources().getString(R.string.lilith_sdk_err_connection), null);
                e.printStackTrace();
            }
        }

        @Override
        public void checkSuccess(int type, int bindId, Map<String, String> params, JSONObject body) {
            dismissLoading();
            try {
                // A missing "has_app_uid" counts as false, which starts a bind. A null body would
                // throw NullPointerException, which the JSONException catch does not cover.
                boolean hasAppUid = body.has("has_app_uid") && body.getBoolean("has_app_uid");
                if (body.has("has_pass")) {
                    hasPass = body.getBoolean("has_pass");
                }

                // An account that already has an app uid is only handled for actionType 7 (toast)
                // and STATE_TOURIST (password row or register screen). For any other action type
                // nothing visible happens.
                if (hasAppUid) {
                    if (actionType == 7) {
                        CommonToast.makeCommonText(UILessForceBindActivity.this, UILessForceBindActivity.this.getString(R.string.lilith_sdk_new_bind_account_dialog_content_has_bind_tips), 1).show();
                    } else if(actionType == STATE_TOURIST){
                        if (hasPass)
                            showPasswordLayout();
                        else
                            showRegisterLayout();
                    }
                } else
                    sendBind();
            } catch (JSONException e) {
                showErrorMessage(getResources().getString(R.string.lilith_sdk_err_connection, String.valueOf(10021013)));
                e.printStackTrace();
            }
        }
    };
    
    /**
     * Handles bind/register results. On success it reports a login and closes every SDK activity,
     * ending the whole flow.
     */
    public final BindObserver registerListener = new BindObserver() {
        @Override
        public void onFail(int type, Map<String, String> params, JSONObject body) {
            dismissLoading();
            // 12006 only shows the has-bound toast. No bind-fail notice is sent, so the caller is
            // not told about this failure.
            if (type == 12006) {//设备已被其他账号绑定
                CommonToast.makeCommonText(UILessForceBindActivity.this, UILessForceBindActivity.this.getString(R.string.lilith_sdk_new_bind_account_dialog_content_has_bind_tips), 1).show();
            } else {
                AccountSwitcher.getInstance().notifyBindFail(UILessForceBindActivity.this, type, false);
                CommonUtils.showError(UILessForceBindActivity.this, type);
            }

        }

        @Override
        public void onSuccess(int type, Map<String, String> params, JSONObject body) {
            dismissLoading();
            AccountSwitcher.getInstance().notifyLoginSuccess(UILessForceBindActivity.this);
            BaseActivity.finishAllActivities();
        }
    };

    /**
     * Reruns the last login with the captcha answer attached.
     */
    public CaptchaManager.CaptchaCallback captchaListener = new CaptchaManager.CaptchaCallback() {
        @Override
        public void onFail(String url, int errorCode) {
            LLog.d(LOG_TAG, "captcha onFail");
            // On captcha failure the error for errorCode is shown and the user stays on this screen.
            dismissLoading();
            CommonUtils.showError(UILessForceBindActivity.this, errorCode);
        }

        @Override
        public void onSuccess(String url, String ticket, String randstr) {
            LLog.d(LOG_TAG, "captcha onSuccess: ticket = " + ticket + ", randStr = " + randstr);
            // Both ticket and randstr are needed. If either is empty the captcha is started again
            // with the same listener, which repeats until a complete answer arrives or onFail is
            // called.
            if (!TextUtils.isEmpty(ticket) && !TextUtils.isEmpty(randstr)) {
                // A copy is made so the captcha fields never leak into extraParams itself.
                Map<String, String> params = new HashMap<>(extraParams);
                params.put("captcha_ticket", ticket);
                params.put("captcha_randstr", randstr);
                ((LoginHandler) SDKRuntime.getInstance().getHandler(0)).login(params, null, loginStrategy);
            } else
                CaptchaManager.getInstance().startCaptcha(UILessForceBindActivity.this, "qq", "", "", "", false, captchaListener);
        }
    };

    /**
     * Handles login results, whether from a password login or from a captcha retry.
     */
    public final LoginObserver bindListener = new LoginObserver() {
        @Override
        public void onSuccess(int type, Map<String, String> params, JSONObject body) {
            dismissLoading();
            // Success is reported to the caller as a login and the session log is closed with code
            // 0. The activity itself stays open.
            sendLogIn();
            CommonReportUtils.sendSessionEndLog(sessionId, 0);
        }

        @Override
        public void onFail(int type, Map<String, String> param, JSONObject body) {
            dismissLoading();
            if (type == 11027) {
                // Captcha-required failures are handed to handleCaptcha with the saved
                // extraParams. LoginErrorHandler is still consulted afterwards for the same code.
                handleCaptcha(param,body, extraParams);
            }
            // The failure is reported and the session closed with the error code only when
            // LoginErrorHandler did not handle the code itself.
            if (!LoginErrorHandler.handleError(UILessForceBindActivity.this, type, param,captchaListener)) {
                reportLoginFailLog(type);
                CommonReportUtils.sendSessionEndLog(sessionId, type);
            }
        }
    };

    public Button nextButton;
    public RelativeLayout passwordToggleLayout;
    public LinearLayout passwordLayout;
    public RelativeLayout forgetPasswordLayout;
    public TextView passwordToggleIcon;
    public TextView codeLoginView;
    public TextView forgetPassView;
    public TextView accountSwitchView;
    public ThirdPartyAdapter loginListAdapter;
    public EditText emailOrPhoneInput;
    public EditText passwordInput;
    /**
     * Taken from the "session_id" extra, -1 when absent. It is passed on to every child screen and
     * to session start/end logs.
     */
    public int sessionId;
    /**
     * Logs the error code and strategy type only. The user gets no message from this callback.
     */
    @Override
    public void onLoginFail(int type, Map<String, String> params, BaseLoginStrategy strategy) {
        LLog.w(LOG_TAG, "errCode==" + type + "==" + (strategy != null ? strategy.getType() : ""));
    }

    @Override
    public void onLoginSuccess(int type, Map<String, String> params, BaseLoginStrategy strategy) {
        loginStrategy = strategy;
        extraParams = params;
    }

    @Override
    public boolean keepOrientation() {
        return true;
    }

    @Override
    public boolean isFullScreenDialog() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to CaptchaManager, which needs them for captcha screens started from
        // this activity.
        CaptchaManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Left empty so the back key cannot close the screen. The player must finish binding, log in
     * or switch accounts.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // ACTION_TYPE defaults to STATE_IDLE, which shows neither the bind title nor the
            // switch link.
            actionType = intent.getIntExtra("ACTION_TYPE", STATE_IDLE);
            sessionId = intent.getIntExtra("session_id", -1);
        }

        // The layout is chosen once from the current orientation; keepOrientation returns true for
        // this screen.
        int orientation = this.getResources().getConfiguration().orientation;
         if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.setContentView(R.layout.lilith_sdk_sp_uiless_new_force_bind_landscape);
             applyOrientation(Configuration.ORIENTATION_LANDSCAPE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.setContentView(R.layout.lilith_sdk_sp_uiless_new_force_bind_portrait);
            applyOrientation(Configuration.ORIENTATION_PORTRAIT);
        }

        View view;
        view = findViewById(R.id.rl_abroad_login_passwords);
        passwordToggleLayout = (RelativeLayout) view;
        view = findViewById(R.id.ll_abroad_login_passwords);
        passwordLayout = (LinearLayout) view;
        view = findViewById(R.id.ll_abroad_login_forget_passwords);
        forgetPasswordLayout = (RelativeLayout) view;
        view = findViewById(R.id.tv_abroad_login_view);
        passwordToggleIcon = (TextView) view;
        view = findViewById(R.id.et_abroad_login_passwords);
        passwordInput = (EditText) view;
        // Starts masked, which matches passwordVisible = false.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        view = findViewById(R.id.et_abroad_email_or_phone_normal);
        emailOrPhoneInput = (EditText) view;
        view = findViewById(R.id.tv_abroad_code_login);
        codeLoginView = (TextView) view;
        view = findViewById(R.id.tv_abroad_forget_pass);
        forgetPassView = (TextView) view;

        view = findViewById(R.id.bt_abroad_next);
        nextButton = (Button) view;

        TextView login_title = (TextView) findViewById(R.id.tv_abroad_login_title);
        TextView login_context = (TextView) findViewById(R.id.tv_abroad_login_context);
        ImageView anonymous_login_icon = (ImageView) findViewById(R.id.iv_login_icon);
        accountSwitchView = (TextView) findViewById(R.id.tv_abroad_account_switch);

        // The bind variant gets its own title, text and account-switch link. Other action types
        // keep the layout's texts, with the link hidden.
        if(actionType == 7){
            login_title.setText(R.string.lilith_sdk_new_bind_account);
            login_context.setText(getResources().getString(R.string.lilith_sdk_new_bind_account_content));
            accountSwitchView.setVisibility(View.VISIBLE);
            accountSwitchView.setOnClickListener(new SingleClickListener(this));
        }

        view = findViewById(R.id.lv_abroad_login);
        loginListAdapter = new ThirdPartyAdapter(this, ThirdPartyRegistry.getThirdPartyItems());
        ListView listView = (ListView) view;
        listView.setAdapter(loginListAdapter);
        // Must run after setAdapter, since it measures the adapter's items to size the list.
        setListViewHeight(listView);
        // Items are wrapped in SingleItemClickListener and views in SingleClickListener, both
        // pointing back to this activity's onItemClick and onClick.
        listView.setOnItemClickListener(new SingleItemClickListener(this));

        nextButton.setOnClickListener(new SingleClickListener(this));
        passwordToggleLayout.setOnClickListener(new SingleClickListener(this));
        codeLoginView.setOnClickListener(new SingleClickListener(this));
        forgetPassView.setOnClickListener(new SingleClickListener(this));

        emailOrPhoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            // Any edit to the email throws the screen back to "next" mode and hides the password
            // rows. A changed address must be checked again before a password login is possible.
            @Override
            public void afterTextChanged(Editable editable) {
                nextButton.setTag("next");
                // Enables the button whenever the email is non-empty. This runs after every
                // change, so emptying the field disables it.
                nextButton.setEnabled(!editable.toString().isEmpty());
                nextButton.setText(R.string.lilith_sdk_new_next);
                passwordLayout.setVisibility(View.GONE);
                forgetPasswordLayout.setVisibility(View.GONE);
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // In password mode the button stays disabled until a password is typed;
                // showPasswordLayout disables it first.
                nextButton.setEnabled(!editable.toString().isEmpty());
            }
        });

        // Hides the icon when the current user already has TYPE_LILITH_LOGIN among its login
        // types, and starts hasPass from the stored user.
        User user = ((UserManager) (SDKRuntime.getInstance().getManager(0))).getCurrentUser();
        if (user != null) {
            if (user.userInfo.containsLoginType(LoginType.TYPE_LILITH_LOGIN)) {
                anonymous_login_icon.setVisibility(View.GONE);
            }
            hasPass = user.userInfo.isHasPass();
        }

        // Numeric login types are turned into LoginType via parseValue, with -1 as the second
        // argument. Any call may return null, which handleLoginItem checks.
        facebookStrategy = FeatureManager.getInstance().createLoginStrategy(this, LoginType.parseValue(2, -1), this);
        googleStrategy = FeatureManager.getInstance().createLoginStrategy(this, LoginType.parseValue(9, -1), this);
        twitterStrategy = FeatureManager.getInstance().createLoginStrategy(this, LoginType.parseValue(11, -1), this);
        strategy15 = FeatureManager.getInstance().createLoginStrategy(this, LoginType.parseValue(15, -1), this);
        lineStrategy = FeatureManager.getInstance().createLoginStrategy(this, LoginType.parseValue(10, -1), this);
        strategy16 = FeatureManager.getInstance().createLoginStrategy(this, LoginType.parseValue(16, -1),  this);
        reportSessionStartLog(this);
        LLog.reportTraceLog(LOG_TAG,"ForceBind or DeviceUsed","actionType = "+actionType);
    }

    /**
     * Gives the list a fixed height that shows every item at once. Example: 3 items measured at
     * 120 px with a 2 px divider give 360 + 2 × 2 = 364 px.
     */
    private void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0; // 初始高度为0
        int count = adapter.getCount(); // 获取本身适配器中的条目数
        for (int i = 0; i < count; i++) {
            View listItem = adapter.getView(i, null, listView); // 获取每一个listItem
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural size.
            listItem.measure(0, 0); // 计算子项view 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // With zero items no divider height is added, so the height is 0.
        params.height = totalHeight
                + (listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    @Override
    public void onClick(View view) {
        // The email is trimmed and must contain "@". The button's tag, set by the text watcher or
        // showPasswordLayout, then picks a password login ("login") or an account check.
        if (view == nextButton) {
            String account = emailOrPhoneInput.getText().toString().trim();
            if (TextUtils.isEmpty(account) || !account.contains("@")) {
                showErrorToast(R.string.lilith_sdk_input_email_number_error);
            }else{
                if ("login".equals(nextButton.getTag().toString()))
                    loginWithPassword();
                else
                    sendEmailCode();
            }
        } else if (view == passwordToggleLayout) {
            showPassWord(!passwordVisible);
        } else if (view == codeLoginView) {
            showRegisterLayout();
        } else if (view == forgetPassView) {
            showForgetPassLayout();
        } else if (view == accountSwitchView) {
            // Before leaving for the login screen (ACTION_TYPE 10), asks for confirmation with a
            // cancellable dialog. This screen is not finished, so it is still there after the
            // login screen closes.
            showConfirmDialog(false, getString(R.string.lilith_sdk_new_bind_account_dialog_content_tourist_tips), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (dialogInterface != null) {
                        dialogInterface.dismiss();
                    }
                    Intent intent = new Intent(UILessForceBindActivity.this, UILessLoginActivity.class);
                    intent.putExtra("ACTION_TYPE", 10);
                    startActivity(intent);
                }
            });
        }
    }
    /**
     * isTips true gives a confirm-only notice; false adds a cancel button that just closes the
     * dialog.
     */
    public void showConfirmDialog(boolean isTips, String tips, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = CommonUtils.createDialogBuilder(this)
                .setCancelable(false)
                .setMessage(tips)
                .setPositiveButton(R.string.lilith_sdk_dialog_confirm, listener);
        if (!isTips) {
            builder.setNegativeButton(R.string.lilith_sdk_hint_cancel, (dialog, which) -> {
                if (dialog != null) {
                    dialog.dismiss();
                }
            });
        }
        final AlertDialog dialog = builder.create();
        // Dialog.setCanceledOnTouchOutside(true) also makes the dialog cancelable again, so it can
        // be closed by touching outside or pressing back despite setCancelable(false).
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Observers are live only while this screen is in front. Results that arrive while a child
        // screen is on top are not handled here.
        registerObserver(loginListener, 0);
        registerObserver(bindListener, 0);
        registerObserver(registerListener, 0);
        // Clears any loading state left from before a child screen was opened or the app was
        // paused.
        dismissLoading();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterObserver(loginListener);
        unregisterObserver(bindListener);
        unregisterObserver(registerListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy(); 
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object tag = view.getTag();
        handleLoginItem(tag);
    }
    private void handleLoginItem(Object tag) {
        // The tag must be an Integer login type set by ThirdPartyAdapter. Any other tag throws on
        // unboxing.
        int type = (int) tag;
        // Each case records loginTypeIndex and then returns early if that strategy is null.
        // Tourists get startThirdLogin with the session id; every other action type gets
        // startBind.
        switch (type) {
            case 2:
                loginTypeIndex = 0;
                if (facebookStrategy == null)
                    return;
                if (actionType == STATE_TOURIST) {
                    facebookStrategy.startThirdLogin(sessionId);
                } else {
                    facebookStrategy.startBind();
                }
                break;
            case 9:
                loginTypeIndex = 1;
                if (googleStrategy == null)
                    return;
                if (actionType == STATE_TOURIST) {
                    googleStrategy.startThirdLogin(sessionId);
                } else {
                    googleStrategy.startBind();
                }
                break;
            case 10:
                loginTypeIndex = 2;
                if (lineStrategy == null)
                    return;
                if (actionType == STATE_TOURIST) {
                    lineStrategy.startThirdLogin(sessionId);
                } else {
                    lineStrategy.startBind();
                }
                break;
            case 11:
                loginTypeIndex = 3;
                if (twitterStrategy == null)
                    return;
                if (actionType == STATE_TOURIST) {
                    twitterStrategy.startThirdLogin(sessionId);
                } else {
                    twitterStrategy.startBind();
                }
                break;
            case 15:
                loginTypeIndex = 4;
                if (strategy15 == null)
                    return;
                if (actionType == STATE_TOURIST) {
                    strategy15.startThirdLogin(sessionId);
                } else {
                    strategy15.startBind();
                }
                break;
            case 16:
                loginTypeIndex = 5;
                if (strategy16 == null)
                    return;
                if (actionType == STATE_TOURIST) {
                    strategy16.startThirdLogin(sessionId);
                } else {
                    strategy16.startBind();
                }
                break;
            default:
                // Logs under the UILessUserInfoActivity tag for types outside the six known ones.
                LLog.d("UILessUserInfoActivity","type wrong");
                break;
        }
    }

    private void sendLogIn() {
        LLog.reportTraceLog(LOG_TAG, "login", "login");
        // Tells the caller a login succeeded, without closing this screen.
        AccountSwitcher.getInstance().notifyLoginSuccess(UILessForceBindActivity.this);
    }

    private void sendEmailCode() {
        String account = emailOrPhoneInput.getText().toString();
        // Checked against the untrimmed text: surrounding spaces still pass, then are trimmed
        // before the check.
        if (TextUtils.isEmpty(account) || !account.contains("@")) {
            showErrorToast(R.string.lilith_sdk_input_email_number_error);
        } else {

            authType = 0;
            account = account.trim();
            showLoading(getString(R.string.lilith_sdk_abroad_connecting));
            ((EmailCodeHandler) SDKRuntime.getInstance().getHandler(15)).check(account, authType);
        }
    }
    private void loginWithPassword() {
        Map<String, String> params = new HashMap<>();
        String account = emailOrPhoneInput.getText().toString();
        // The email strategy is created before the input is validated. On a validation error it is
        // dropped and loginStrategy stays as it was.
        BaseLoginStrategy strategy = FeatureManager.getInstance().createLoginStrategy(UILessForceBindActivity.this, LoginType.TYPE_EMAIL_LOGIN, UILessForceBindActivity.this);
        if (TextUtils.isEmpty(account) || !account.contains("@")) {
            showErrorToast(R.string.lilith_sdk_input_email_number_error);
            return;
        } else {
            loginStrategy = strategy;
            loginTypeIndex = 6;
            authType = 0;
            params.put("type", String.valueOf(LoginType.TYPE_EMAIL_LOGIN.getLoginType()));
        }

        String passwords = passwordInput.getText().toString();
        // Password rules live in ParamsUtils.isValidPassword; a rejected password returns before
        // any request is sent.
        if (!ParamsUtils.isValidPassword(passwords)) {
            showErrorToast(R.string.lilith_sdk_password_format_error);
            return;
        }

        params.put("player_id", account.trim());
        // Only a hash of the password with a fixed suffix appended is sent, never the plain text.
        params.put("pass", CryptoUtils.hash(passwords + "PassHandler"));
        params.put("auth_type", String.valueOf(authType));
        params.put("account", account.trim());
        params.put("session_id", String.valueOf(sessionId));
        // Saved so a captcha required by this login can resend the same request.
        extraParams = params;
        showLoading(getString(R.string.lilith_sdk_abroad_connecting));
        ((LoginHandler) SDKRuntime.getInstance().getHandler(0)).login(params, null, strategy);
    }

    /**
     * Switches between masked and plain input and swaps the eye icon to match.
     */
    private void showPassWord(boolean visible) {
        String str = passwordInput.getText().toString();
        Resources resource = this.getResources();
        if (visible) {
            passwordToggleIcon.setBackground(resource.getDrawable(R.drawable.lilith_sdk_sp_uiless_new_visible_passwords));
            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        } else {
            passwordToggleIcon.setBackground(resource.getDrawable(R.drawable.lilith_sdk_sp_uiless_new_invisible_passwords));
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        passwordVisible = visible;
        // Writing the text back and moving the cursor to its end keeps the caret after the last
        // character once the input type has changed.
        if (!str.isEmpty()) {
            passwordInput.setText(str);
            passwordInput.setSelection(str.length());
        }
    }

    /**
     * Only indices 0 to 3 and 6 map to a real type; others, such as 4 and 5 from the type-15/16
     * items, are reported as TYPE_NONE.
     */
    private void reportLoginFailLog(int errCode) {
        LoginType type;
        switch (loginTypeIndex) {
            case 0:
                type = LoginType.TYPE_FACEBOOK_LOGIN;
                break;
            case 1:
                type = LoginType.TYPE_GOOGLE_LOGIN;
                break;
            case 2:
                type = LoginType.TYPE_LINE_LOGIN;
                break;
            case 3:
                type = LoginType.TYPE_TWITTER_LOGIN;
                break;
            case 6:
                type = LoginType.TYPE_EMAIL_LOGIN;
                break;
            default:
                type = LoginType.TYPE_NONE;
                break;
        }
        LLog.reportTraceLog(LOG_TAG, "sendLoginFailBroadcast: login");
        AccountSwitcher.getInstance().notifyLoginFail(UILessForceBindActivity.this, type, errCode);
    }

    private void showPasswordLayout() {
        // With no password the flow goes to the register screen instead. With one, the button
        // turns into a disabled "login" button that the password watcher enables.
        if (hasPass) {
            passwordLayout.setVisibility(View.VISIBLE);
            forgetPasswordLayout.setVisibility(View.VISIBLE);
            nextButton.setText(R.string.lilith_sdk_new_login);
            nextButton.setTag("login");
            nextButton.setEnabled(false);
        } else {
            showRegisterLayout();
        }
    }

    private void showRegisterLayout() {
        Intent intent = new Intent(UILessForceBindActivity.this, UILessRegisterActivity.class);
        // Always opens the register screen in STATE_LOGIN, whatever this screen's action type is.
        intent.putExtra("ACTION_TYPE", STATE_LOGIN);
        intent.putExtra("type", authType);
        intent.putExtra("phone", emailOrPhoneInput.getText().toString());
        intent.putExtra("session_id", sessionId);
        startActivity(intent);
    }

    private void showForgetPassLayout() {
        Intent intent = new Intent(UILessForceBindActivity.this, UILessForgetPassActivity.class);
        // Unlike showRegisterLayout, passes this screen's own action type through.
        intent.putExtra("ACTION_TYPE", actionType);
        intent.putExtra("type", authType);
        intent.putExtra("phone", emailOrPhoneInput.getText().toString());
        intent.putExtra("session_id", sessionId);
        startActivity(intent);
    }

    private void sendBind() {
        Intent intent = new Intent(UILessForceBindActivity.this, UILessRegisterActivity.class);
        intent.putExtra("type", authType);
        // The register screen gets this screen's action type only for STATE_TOURIST and 7. Any
        // other value becomes STATE_LOGIN, so actionType 3 is sent as 1.
        int tyep = STATE_LOGIN;
        switch (actionType) {
            case STATE_TOURIST:
            case 7:
                tyep = actionType;
                break;
            default:
            	break;
        }
        intent.putExtra("ACTION_TYPE", tyep);
        intent.putExtra("phone", emailOrPhoneInput.getText().toString());
        intent.putExtra("has_pass", hasPass);
        intent.putExtra("need_show_receive_news", true);
        intent.putExtra("session_id", sessionId);
        startActivity(intent);
        // Stops handling register results here once the register screen opens; onResume adds the
        // listener back when this screen returns.
        unregisterObserver(registerListener);
    }

    /**
     * Opens the user-info screen with this session and finishes this one, so back does not return
     * here.
     */
    private void startUserInfoActivity() {
        Intent intent = new Intent(UILessForceBindActivity.this, UILessUserInfoActivity.class);
        intent.putExtra("session_id", sessionId);
        startActivity(intent);
        finish();
    }



}
