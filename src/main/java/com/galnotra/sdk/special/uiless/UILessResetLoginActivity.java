/*
 * Runs a screen for resetting the current account's login with an email code. On create it picks a
 * landscape or portrait layout from f(), loads the current user from UserManager, shows the bound
 * email and requests a code at once. The next button opens a confirm dialog, and only its confirm
 * button calls submitReset, which passes the login map to LoginHandler. Two observers are
 * registered in onResume and removed in onPause; they receive the code and login results. The
 * countdown label redraws itself every second through mainHandler until time runs out or onDestroy
 * clears it.
 */
package com.galnotra.sdk.special.uiless;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnotra.sdk.AccountSwitcher;
import com.galnotra.sdk.CaptchaCallback;
import com.galnotra.sdk.CaptchaFailTip;
import com.galnotra.sdk.CaptchaTimer;
import com.galnotra.sdk.CommonUtils;
import com.galnotra.sdk.ConnectionErrorDialogListeners;
import com.galnotra.sdk.base.database.AccountSQLiteHelper;
import com.galnotra.sdk.EmailCodeHandler2;
import com.galnotra.sdk.LoginFailMessage;
import com.galnotra.sdk.LoginHandler;
import com.galnotra.sdk.LoginObserver;
import com.galnotra.sdk.LoginSnapshot;
import com.galnotra.sdk.R;
import com.galnotra.sdk.TipDialogBuilder;
import com.galnotra.sdk.AbroadLoginManager;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.callback.CommonDialogCallback;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@NotifyLifeCycle
public class UILessResetLoginActivity extends BaseDialogActivity
		implements View.OnClickListener, BaseLoginStrategy.LoginCallback2, TextWatcher {
	public static final String LOG_TAG = "UILessResetLoginActivity";

	/**
	 * Main-looper handler that carries resetToastLock's one-second repeats; onDestroy clears it,
	 * so no tick runs after the activity is gone.
	 */
	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	public TextView accountText;
	public EditText emailInput;
	public Button nextButton;
	public TextView countDownText;
	/**
	 * Set in onCreate; submitReset reads its app token and app uid for the request.
	 */
	public User user;

	/**
	 * Code-request observer, registered with a(..., 0) in onResume and removed in onPause, so
	 * results that arrive while paused are not delivered here.
	 */
	public final CaptchaCallback captchaCallback = new CaptchaCallback() {

		// Picks the failure text by request type: send, verify, or a connection error for any
		// other type. Only the first two pass a listener object. After every failure,
		// CaptchaTimer.e().d() runs before the label is redrawn.
		@Override
		public void sendFail(int captchaType, int reason, Map<String, String> params, JSONObject err) {
			hideLoadingAfterSendFail(UILessResetLoginActivity.this);
			if (captchaType == EmailCodeHandler2.CMD_SEND_CODE) {
				CommonUtils.a(UILessResetLoginActivity.this,
						reason,
						getResources().getString(R.string.lilith_sdk_send_captcha_fail),
						null,
						CaptchaFailTip.a);
			} else if (captchaType == EmailCodeHandler2.CMD_VERIFY_CODE) {
				CommonUtils.a(UILessResetLoginActivity.this,
						reason,
						getResources().getString(R.string.lilith_sdk_verify_fail),
						null,
						ConnectionErrorDialogListeners.a);
			} else {
				CommonUtils.a(UILessResetLoginActivity.this,
						reason,
						getResources().getString(R.string.lilith_sdk_abroad_err_connection),
						null);
			}
			CaptchaTimer.e().d();
			refreshCountDown(UILessResetLoginActivity.this);
		}

		// Only CMD_SEND_CODE calls CaptchaTimer.e().c(); other types just redraw the label. An
		// exception in these steps is reported with reason 0 and the send-fail text.
		@Override
		public void sendSuccess(int captchaType, int reason, Map<String, String> params, JSONObject res) {
			try {
				hideLoading(UILessResetLoginActivity.this);
				if (captchaType == EmailCodeHandler2.CMD_SEND_CODE) {
					CaptchaTimer.e().c();
				}
				refreshCountDown(UILessResetLoginActivity.this);
			} catch (Exception e) {
				CommonUtils.a(UILessResetLoginActivity.this,
						0,
						getResources().getString(R.string.lilith_sdk_send_captcha_fail),
						null);
				e.printStackTrace();
			}
		}
	};

	/**
	 * Observer for the request sent by submitReset; it is registered and removed together with
	 * captchaCallback.
	 */
	public final LoginObserver loginCallback = new LoginObserver() {

		@Override
		public void onResLoginFail(int failReason, Map<String, String> params, JSONObject err) {
			hideLoadingAfterLoginFail(UILessResetLoginActivity.this);
			LLog.reportTraceLog(LOG_TAG, "=== onResLoginFail === " + failReason);
			CommonUtils.a(UILessResetLoginActivity.this,
					failReason,
					LoginFailMessage.a);
		}

		// Re-reads the current user from UserManager (this local hides the field) and stores
		// app_token from the response on it. It then builds a new LoginSnapshot that carries over
		// both values of any earlier snapshot. If res lacks app_token, getString throws and the
		// catch skips the storage steps, but the toast, the AccountSwitcher call and
		// BaseActivity.j() still run.
		@Override
		public void onResLoginSuccess(int loginType, Map<String, String> params, JSONObject res) {
			hideLoadingAfterLoginSuccess(UILessResetLoginActivity.this);
			LLog.reportTraceLog(LOG_TAG, "=== onResLoginSuccess ===");
			AccountSQLiteHelper dbHelper = (AccountSQLiteHelper) SDKRuntime.getInstance().getDBHelper(0);
			UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(0);
			User user = userManager.a();
			try {

				String appToken = res.getString("app_token");
				user.setAppToken(appToken);
				//用户状态管理器刷新用户信息
				userManager.a(user);
				LoginSnapshot snapshot = userManager.b();
				LoginSnapshot ss = new LoginSnapshot(user);
				if (null != snapshot) {
					ss.a(snapshot.a());
					ss.a(snapshot.b());
				}
				userManager.a(ss);
				AbroadLoginManager.a
						.a(user.getAppUid(), appToken);
			} catch (Exception e) {
				e.printStackTrace();
				LLog.re(LOG_TAG, "=== " + e);
			}

			showMessageRes(UILessResetLoginActivity.this, R.string.lilith_sdk_new_reset_account_success);
			AccountSwitcher.a().e(UILessResetLoginActivity.this);
			BaseActivity.j();
		}
	};

	/**
	 * These static helpers let the anonymous observers reach instance methods; all four hide
	 * helpers call updateScale.
	 */
	public static void hideLoading(UILessResetLoginActivity activity) {
		activity.updateScale();
	}

	public static void showMessageRes(UILessResetLoginActivity activity, int restRes) {
		activity.showToastResource(restRes);
	}

	/**
	 * Redraws the countdown label, which keeps rescheduling itself while time remains.
	 */
	public static void refreshCountDown(UILessResetLoginActivity activity) {
		activity.resetToastLock();
	}

	public static void hideLoadingAfterSendFail(UILessResetLoginActivity activity) {
		activity.updateScale();
	}

	public static void hideLoadingAfterLoginSuccess(UILessResetLoginActivity activity) {
		activity.updateScale();
	}

	public static void hideLoadingAfterLoginFail(UILessResetLoginActivity activity) {
		activity.updateScale();
	}

	/**
	 * Called only from the confirm button of the dialog built in dismissLoadingDialog.
	 */
	public static void submitResetFromDialog(UILessResetLoginActivity activity) {
		activity.submitReset();
	}

	// 提交重置前弹窗确认
	private void dismissLoadingDialog() {
		// Builds and shows a tip dialog: confirm dismisses it and submits, cancel only dismisses.
		// Each button checks the dialog for null before dismissing it.
		new TipDialogBuilder(UILessResetLoginActivity.this).a(getString(R.string
						.lilith_sdk_new_reset_pass_for_other_mobile))
				.c(getString(R.string.lilith_sdk_new_confirm), new CommonDialogCallback() {

					@Override
					public void onResult(AlertDialog dialog) {
						if (null != dialog) {
							dialog.dismiss();
						}
						UILessResetLoginActivity.submitResetFromDialog(UILessResetLoginActivity.this);
					}
				}).b(getString(R.string.lilith_sdk_hint_cancel), new CommonDialogCallback() {

			@Override
			public void onResult(AlertDialog dialog) {
				if (null != dialog) {
					dialog.dismiss();
				}
			}
		}).d();

	}

	//重置邮箱验证码倒计时
	private void resetToastLock() {
		// Integer division drops the remainder: 2999 from a() gives 2, shown as 2" with the label
		// disabled. Any value below 1000 gives 0, which re-enables the label with the resend text.
		long leftTime = CaptchaTimer.e().a() / 1000;
		if (leftTime <= 0) {
			countDownText.setEnabled(true);
			countDownText.setText(R.string.lilith_sdk_new_resend_verification_code);
		} else {
			countDownText.setEnabled(false);
			countDownText.setText(leftTime + "\"");
			// Each tick posts the next one a second later, and the chain ends only when leftTime
			// reaches 0 or onDestroy clears the handler.
			mainHandler.postDelayed(() ->
					this.resetToastLock(), 1000);
		}
	}

	//发送验证码
	private void sendEmailCode() {
		// The address is checked before the resend label is disabled and the timer started with
		// b(), so an invalid address leaves the label usable.
		String email = accountText.getText().toString().trim();
		// Passes only a non-empty string containing '@'; "a@" passes, "abc" gets a toast. The
		// address is read from accountText, the label showing the bound email, not from the input
		// field.
		if (TextUtils.isEmpty(email) || !email.contains("@")) {
			showToastResource(R.string.lilith_sdk_input_email_number_error);
			return;
		}
		countDownText.setEnabled(false);
		CaptchaTimer.e().b();
		// The handler from getHandler(16) sends the request; its result returns through
		// captchaCallback, whose paths hide the loading state.
		showLoading(getString(R.string.lilith_sdk_abroad_connecting));
		//请求发送验证码
		((EmailCodeHandler2) SDKRuntime.getInstance().getHandler(16)).a(email,
				0);
	}

	private void submitReset() {
		try {
			// Same check as sendEmailCode. The label's address becomes player_id, and the text
			// typed into emailInput is sent as pass.
			String email = accountText.getText().toString().trim();
			Map<String, String> p = new HashMap<>();
			if (TextUtils.isEmpty(email) || !email.contains("@")) {
				showToastResource(R.string.lilith_sdk_input_email_number_error);
				return;
			}
			String pass = emailInput.getText().toString().trim();
			// login_type comes from TYPE_EMAIL_LOGIN, auth_type is fixed at 0 and app_id comes
			// from the SDK config.
			p.put("login_type", String.valueOf(LoginType.TYPE_EMAIL_LOGIN.getLoginType()));
			p.put("player_id", email);
			p.put("pass", pass.trim());
			p.put("auth_type", String.valueOf(0));
			p.put("app_id",
					SDKRuntime.getInstance().getConfigParmsInfo().getAppId());
			// Any exception while building the map is caught and only printed; because showLoading
			// comes after this, no loading state is left open in that case.
			p.put("app_token", user.getAppToken());
			p.put("app_uid", String.valueOf(user.getAppUid()));
			showLoading(getString(R.string.lilith_sdk_abroad_connecting));
			((LoginHandler) SDKRuntime.getInstance().getHandler(0)).a(p);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both m() and k() return true unconditionally.
	 */
	public boolean m() {
		return true;
	}

	public boolean k() {
		return true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_lilith_park_abroad_reset_next) {
			// 点击提交重置
			dismissLoadingDialog();
		} else if (id == R.id.iv_common_title_left_btn) {
			finish();
		} else if (id == R.id.tv_lilith_park_abroad_reset_count_down) {
			// 点击发送验证码
			sendEmailCode();
		} else if (id == R.id.tv_code_cannot_receive) {
			// 收不到邮箱提示
			String tips = getString(R.string.lilith_park_sdk_email_not_receive_step_0) + "\n"
					+ getString(R.string.lilith_park_sdk_email_not_receive_step_1) + "\n"
					+ getString(R.string.lilith_park_sdk_email_not_receive_step_2) + "\n"
					+ getString(R.string.lilith_park_sdk_email_not_receive_step_3) + "\n"
					+ getString(R.string.lilith_park_sdk_email_not_receive_step_4) + "\n";
			new TipDialogBuilder(UILessResetLoginActivity.this).a(tips).c().d();

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int screenOrientation;
		// The orientation constant matching the chosen layout is passed to queryNotchHeight.
		if (f()) {
			setContentView(R.layout.lilith_park_sdk_uiless_reset_landscape);
			screenOrientation = Configuration.ORIENTATION_LANDSCAPE;
		} else {
			setContentView(R.layout.lilith_park_sdk_uiless_reset_portrait);
			screenOrientation = Configuration.ORIENTATION_PORTRAIT;
		}
		queryNotchHeight(screenOrientation);
		//获取用户
		user = ((UserManager) SDKRuntime.getInstance().getManager(0)).a();
		// With no current user it returns before any view lookup, listener or code request, so the
		// view fields stay null.
		if (null == user) {
			return;
		}

		//title栏
		TextView title = (TextView) findViewById(R.id.tv_common_title_context);
		ImageView backButton = (ImageView) findViewById(R.id.iv_common_title_left_btn);
		title.setText(getString(R.string.lilith_sdk_new_reset_account));
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new SingleClickListener(UILessResetLoginActivity.this));
		//正文
		TextView resend = (TextView) findViewById(R.id.tv_code_cannot_receive);
		accountText = (TextView) findViewById(R.id.tv_lilith_park_abroad_reset_account);
		countDownText = (TextView) findViewById(R.id.tv_lilith_park_abroad_reset_count_down);
		emailInput = (EditText) findViewById(R.id.et_lilith_park_abroad_reset_email);
		nextButton = (Button) findViewById(R.id.btn_lilith_park_abroad_reset_next);

		resend.setOnClickListener(new SingleClickListener(UILessResetLoginActivity.this));
		countDownText.setOnClickListener(new SingleClickListener(UILessResetLoginActivity.this));
		nextButton.setOnClickListener(new SingleClickListener(UILessResetLoginActivity.this));

		// The label is set only when a bound email exists; otherwise it keeps its layout text, and
		// sendEmailCode rejects that text unless it contains '@'.
		if (!TextUtils.isEmpty(user.userInfo.getBindEmail())) {
			accountText.setText(user.userInfo.getBindEmail());
		}
		// The watcher keeps the next button enabled only while the field is non-empty.
		emailInput.addTextChangedListener(this);
		// A code request goes out as soon as the screen is built, without any tap.
		sendEmailCode();
	}

	@Override
	public void onDestroy() {
		// Passing null removes every pending countdown tick.
		mainHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Calls updateScale and removes both observers; onResume adds them back.
		updateScale();
		b(loginCallback);
		b(captchaCallback);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both observers are registered with 0 on every resume.
		a(loginCallback, 0);
		a(captchaCallback, 0);
	}

	public void onBackAction(View view) {
		finish();
	}

	/**
	 * Both LoginCallback2 methods have empty bodies; the reset result is handled by loginCallback.
	 */
	@Override
	public void onSuccess(int loginType, Map<String, String> p, BaseLoginStrategy strategy) {
	}

	@Override
	public void onFail(int loginType, Map<String, String> p, BaseLoginStrategy strategy) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {

	}

	/**
	 * This is only an emptiness check; the code's content is not checked here.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// 输入邮箱验证码后才生效
		nextButton.setEnabled(!TextUtils.isEmpty(s));
	}

}
