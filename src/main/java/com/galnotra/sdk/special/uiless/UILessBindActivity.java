/*
 * Binds an email or social account to the current session and sends the user on to registration or
 * user info. onCreate reads ACTION_TYPE and session_id from the intent, sets up the title views,
 * then calls checkBoundUser. The email path checks the input, then asks handler 15 to
 * checkAccount, and checkCallback picks the next screen from the reply. Social items route by
 * their view tag to a strategy's startBind, and bindCallback handles the bind outcome. Both
 * callbacks are registered in onResume and removed in onPause, and an action type of 7 selects the
 * tourist branch wherever it is tested.
 */
package com.galnotra.sdk.special.uiless;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.galnotra.sdk.AccountCheckCallback;
import com.galnotra.sdk.AccountSwitcher;
import com.galnotra.sdk.BindObserver;
import com.galnotra.sdk.CommonUtils;
import com.galnotra.sdk.EmailCodeHandler;
import com.galnotra.sdk.R;
import com.galnotra.sdk.TipDialogBuilder;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.callback.CommonDialogCallback;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.CommonToast;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click, item-click and login-strategy callbacks itself, so the inherited views and
 * strategies report straight back to this activity.
 */
@NotifyLifeCycle
public class UILessBindActivity extends UILessLoginBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, BaseLoginStrategy.LoginCallback2 {
    public static final String TAG = "UILessBindActivity";
    /**
     * Read from the "session_id" extra, with -1 when the extra is missing. If there is no intent
     * at all it stays 0. It is forwarded unchanged to the register and user info activities.
     */
    public int sessionId;
    /**
     * Stays null until a social item is clicked, because only startBindByType assigns it.
     * bindCallback.onSuccess passes whatever value it holds.
     */
    public LoginType loginType;
    /**
     * bindEmailAccount always sets it to 0. It is sent to checkAccount and as the "type" extra.
     */
    public int bindType = 0;
    /**
     * 0 by default. The value 7 selects the tourist branch in bindCallback, switchLoginType and
     * openUserInfo.
     */
    public int actionType = 0;
    public final AccountCheckCallback checkCallback = new AccountCheckCallback() {
        @Override
        public void checkFail(int reqId, int errCode, Map<String, String> loginRequest, JSONObject jsonObject) {
            // Calls updateScale before branching, so it runs on both the 903 path and the error
            // paths.
            dismissProgressOnCheckFail(UILessBindActivity.this);

            try {
                // 903 takes the same path as a "not bound" reply in checkSuccess and opens
                // registration.
                if (errCode == 903) {
                    openUserInfo();

                } else {

                    CommonUtils.showError(UILessBindActivity.this, errCode);
                }

            } catch (Exception e) {
                // Reached if showError or openUserInfo throws. It falls back to the generic
                // connection error string.
                CommonUtils.showErrorWithMessage(UILessBindActivity.this, errCode, getResources().getString(R.string.lilith_sdk_err_connection), null);
                e.printStackTrace();
            }
        }

        @Override
        public void checkSuccess(int reqId, int initCode, Map<String, String> loginRequest, JSONObject allData) {
            dismissProgress(UILessBindActivity.this);
            boolean bindSuccess = false;
            try {
                // A missing key leaves bindSuccess false. A reply without has_app_uid therefore
                // counts as unbound and leads to registration.
                if (allData.has("has_app_uid")) {
                    bindSuccess = allData.getBoolean("has_app_uid");
                }

                if (bindSuccess) {
                    CommonToast.makeCommonText(UILessBindActivity.this, UILessBindActivity.this.getString(R.string.lilith_sdk_new_bind_account_dialog_content_has_bind_tips), 1).showAtCenter();

                } else {
                    openUserInfo();
                }

            } catch (JSONException e) {
                // Formats the connection error string with a fixed code as its argument and shows
                // it as a toast.
                showErrorMessage(UILessBindActivity.this, getResources().getString(R.string.lilith_sdk_err_connection, String.valueOf(10021013)));
                e.printStackTrace();
            }
        }
    };
    /**
     * openUserInfo also unregisters this observer, so bind results that arrive after leaving for
     * registration are not handled here.
     */
    public final BindObserver bindCallback = new BindObserver() {
        @Override
        public void onFail(int i, Map<String, String> map, JSONObject jsonObject) {
            dismissProgressOnBindFail(UILessBindActivity.this);
            // account is already bound
            if (i == 12006) {
                // The dialog cannot be cancelled, so the user must press its default positive
                // button.
                new TipDialogBuilder(UILessBindActivity.this)
                        .setMessage(getString(R.string.lilith_sdk_new_bind_account_dialog_content_has_bind_tips))
                        .setDefaultPositiveButton()
                        .setCancelable(false)
                        .show();

            } else {
                CommonUtils.showError(UILessBindActivity.this, i);
            }


        }

        @Override
        public void onSuccess(int i, Map<String, String> map, JSONObject jsonObject) {
            dismissProgressOnBindSuccess(UILessBindActivity.this);
            // With action type 7, the tourist bind is reported and finishAllActivities closes the
            // stack. Otherwise the bind is reported with loginType and false, then openUserInfo2
            // opens user info and finishes this activity.
            if (getActionType(UILessBindActivity.this) == 7) {
                AccountSwitcher.getInstance().onTouristBindSuccess(UILessBindActivity.this);
                BaseActivity.finishAllActivities();
            } else {
                AccountSwitcher.getInstance().onBindSuccess(UILessBindActivity.this, getLoginType(UILessBindActivity.this), false);
                openUserInfoPage(UILessBindActivity.this);
            }
        }
    };

    @Override
    public boolean isFullscreen() {
        return true;
    }

    @Override
    public boolean isTitleHidden() {
        return true;
    }

    @Override
    public void onNextClick() {
        // onNextClick and bindEmailAccount run the same check, which only needs non-empty input
        // containing '@'. For example, "a@" passes.
        String emailNumber = this.accountInput.getText().toString().trim();
        if (!TextUtils.isEmpty(emailNumber) && emailNumber.contains("@")) {
            bindEmailAccount();
        } else {
            this.showToastResource(R.string.lilith_sdk_input_email_number_error);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            actionType = intent.getIntExtra("ACTION_TYPE", 0);
            sessionId = intent.getIntExtra("session_id", -1);
        }

        // The left title button is hidden and the right one is shown. The right one finishes the
        // activity in onRightTitleClick.
        this.leftTitleButton.setVisibility(View.GONE);
        this.rightTitleButton.setVisibility(View.VISIBLE);
        this.titleText.setText(R.string.lilith_sdk_new_bind_account);
        this.switchButton.setVisibility(View.VISIBLE);
        // Runs after the title views are set, passing the action type read above.
        checkBoundUser(actionType);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFail(int reqId, Map<String, String> loginRequest, BaseLoginStrategy strategy) {
        // Only logs. reqId is written under the label errCode, with the strategy type or an empty
        // string.
        LLog.re(TAG, "errCode==" + reqId + "==" + (strategy != null ? strategy.getType() : ""));
    }

    @Override
    public void switchLoginType() {

        // Confirming opens UILessSwitchActivity with ACTION_TYPE 10 in the tourist flow (7) and 3
        // otherwise. This activity is not finished, so it stays on the back stack.
        new TipDialogBuilder(this).setMessage(getString(R.string.lilith_sdk_new_bind_account_dialog_content_tourist_tips))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.lilith_sdk_new_confirm), new CommonDialogCallback() {
                    @Override
                    public void onResult(AlertDialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        LLog.reportTraceLog(TAG, "switch account clicked in bind");
                        Intent intent = new Intent(UILessBindActivity.this, UILessSwitchActivity.class);
                        if (getActionType(UILessBindActivity.this) == 7) {
                            intent.putExtra("ACTION_TYPE", 10);
                        } else {
                            intent.putExtra("ACTION_TYPE", 3);
                        }
                        UILessBindActivity.this.startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.lilith_sdk_hint_cancel), new CommonDialogCallback() {
                    @Override
                    public void onResult(AlertDialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                })
                .show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


        // The clicked view's tag must be an Integer login type id.
        startBindByType(view.getTag());
    }

    /**
     * This helper and the other dismiss helpers below only call updateScale.
     */
    public static void dismissProgress(UILessBindActivity activityUILessBindActivity) {
        activityUILessBindActivity.updateScale();
    }

    public static void showErrorMessage(UILessBindActivity activityUILessBindActivity, String res) {
        activityUILessBindActivity.showToast(res);
    }

    // the tag holds the login type id of the clicked item
    private void startBindByType(Object tag) {
        // The unboxing cast throws NullPointerException for a null tag and ClassCastException for
        // a tag that is not an Integer.
        int curSocialType = (int) tag;

        // Each case sets loginType before startBind so that bindCallback reports the matching
        // type. If the strategy is null, loginType still changes but no bind starts. For example,
        // tag 9 sets TYPE_GOOGLE_LOGIN and calls loginStrategyType9.startBind.
        switch (curSocialType) {
            case 2:
                this.loginType = LoginType.TYPE_FACEBOOK_LOGIN;
                if (this.loginStrategyType2 != null) {
                    this.loginStrategyType2.startBind();
                }
                break;


            case 9:
                this.loginType = LoginType.TYPE_GOOGLE_LOGIN;
                if (this.loginStrategyType9 != null) {
                    this.loginStrategyType9.startBind();
                }
                break;

            case 10:
                this.loginType = LoginType.TYPE_LINE_LOGIN;
                if (this.loginStrategyType10 != null) {
                    this.loginStrategyType10.startBind();
                }
                break;

            case 11:
                this.loginType = LoginType.TYPE_TWITTER_LOGIN;
                if (this.loginStrategyType11 != null) {
                    this.loginStrategyType11.startBind();
                }
                break;

            case 15:
                this.loginType = LoginType.TYPE_TIKTOK_LOGIN;
                if (this.loginStrategyType15 != null) {
                    this.loginStrategyType15.startBind();
                }
                break;

            case 16:
                this.loginType = LoginType.TYPE_STEAM_LOGIN;
                if (this.loginStrategyType16 != null) {
                    this.loginStrategyType16.startBind();
                }
                break;

            default:
                // Unknown ids are only logged, under another activity's tag, and nothing else
                // happens.
                LLog.d("UILessUserInfoActivity", "type wrong");
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume, so both observers are attached only between resume and pause.
        unregisterObserver(this.checkCallback);
        unregisterObserver(this.bindCallback);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registered again on every resume, which undoes the removal done in onPause and in
        // openUserInfo.
        this.registerObserver(this.checkCallback, 0);
        this.registerObserver(this.bindCallback, 0);
        this.updateScale();
    }

    @Override
    public void onSuccess(int reqId, Map<String, String> loginRequest, BaseLoginStrategy currentStrategy) {
        // Only stores the strategy and request map in inherited fields. No bind or navigation
        // starts here.
        this.lastStrategy = currentStrategy;
        this.loginParams = loginRequest;
    }


    /**
     * Static accessors like this one let the anonymous callbacks read the activity's fields.
     */
    public static int getActionType(UILessBindActivity bindActivity) {
        return bindActivity.actionType;
    }

    public static LoginType getLoginType(UILessBindActivity bindActivity) {
        return bindActivity.loginType;
    }

    public static void openUserInfoPage(UILessBindActivity bindActivity) {
        bindActivity.openUserInfo2();
    }

    public static void dismissProgressOnBindSuccess(UILessBindActivity bindActivity) {
        bindActivity.updateScale();
    }


    public static void dismissProgressOnCheckFail(UILessBindActivity bindActivity) {
        bindActivity.updateScale();
    }

    public static void dismissProgressOnBindFail(UILessBindActivity bindActivity) {
        bindActivity.updateScale();
    }

    private void bindEmailAccount() {
        String email = this.accountInput.getText().toString().trim();
        if (!TextUtils.isEmpty(email) && email.contains("@")) {
            this.bindType = 0;
            // Shows a loading message before the request. The callbacks call updateScale once a
            // reply is handled.
            showLoading(this.getString(R.string.lilith_sdk_abroad_connecting));
            ((EmailCodeHandler) SDKRuntime
                    .getInstance()
                    .getHandler(15))
                    .checkAccount(email, this.bindType);
        } else {
            showToastResource(R.string.lilith_sdk_input_email_number_error);
        }
    }

    @Override
    public void onRightTitleClick() {
        finish();
    }


    private void openUserInfo() {
        LLog.reportTraceLog(TAG, "bind new account " + this.actionType);

        // Opens registration with ACTION_TYPE 7 kept in the tourist flow and 2 otherwise.
        Intent intent = new Intent(this, UILessRegisterActivity.class);
        intent.putExtra("type", this.bindType);
        if (actionType == 7) {
            intent.putExtra("ACTION_TYPE", 7);
        } else {
            intent.putExtra("ACTION_TYPE", 2);
        }

        // The "phone" extra carries the raw, untrimmed input text, even though it holds an email
        // here.
        intent.putExtra("phone", this.accountInput.getText().toString());
        intent.putExtra("need_show_receive_news", true);
        intent.putExtra("session_id", sessionId);

        this.startActivity(intent);
        // Only bindCallback is removed, and this activity is not finished, so back returns here.
        this.unregisterObserver(this.bindCallback);
    }

    private void openUserInfo2() {

        Intent intent = new Intent(this, UILessUserInfoActivity.class);
        intent.putExtra("session_id", sessionId);
        this.startActivity(intent);
        // Finishes after starting user info, so back does not return to the bind screen.
        this.finish();
    }
}
