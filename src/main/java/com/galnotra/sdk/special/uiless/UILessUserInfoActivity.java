/*
 * Shows the signed-in user's account screen: the bound email, an optional VIP entry with a red
 * dot, an optional real-name row, scan login, and lists for binding third-party platforms.
 * onCreate picks a layout by orientation, reads the current user and session id, wires click
 * listeners, creates one login strategy per platform and fills the lists. Tapping a platform
 * records loginType and calls startBind on that platform's strategy. Strategy results come back
 * through onSuccess, and server outcomes arrive at unbindCallback and loginCallback, which are
 * registered only between onResume and onPause. Switching accounts goes through a dialog that
 * stores pendingAccount and runs autoLogin. A login failure that needs a captcha can come back to
 * captchaCallback, which retries autoLogin with the ticket fields added to a copy of loginParams.
 */
package com.galnotra.sdk.special.uiless;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.AccountSwitcher;
import com.galnotra.sdk.AccountBindHandler;
import com.galnotra.sdk.LoginErrorHandler;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.listener.SingleItemClickListener;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.base.vip.LilithVipActivity;
import com.galnotra.sdk.common.constant.AreaCodeType;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.AppBaseUtils;
import com.galnotra.sdk.common.util.CommonReportUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.CommonToast;
import com.galnotra.sdk.ThirdPartyRegistry;
import com.galnotra.sdk.BindObserver;
import com.galnotra.sdk.CaptchaManager;
import com.galnotra.sdk.FeatureFlag;
import com.galnotra.sdk.LoginObserver;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.AccountInfo;
import com.galnotra.sdk.AbroadLoginManager;
import com.galnotra.sdk.TipDialogBuilder;
import com.galnotra.sdk.CommonUtils;
import com.galnotra.sdk.AbroadLoginConnection;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.ThirdPartyAdapter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@NotifyLifeCycle
public class UILessUserInfoActivity extends BaseDialogActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener, BaseLoginStrategy.LoginCallback2
{
	public static final String TAG = "UILessUserInfoActivity";
	/**
	 * Request code for the real-name screen. onActivityResult does not check it and forwards every
	 * result to CaptchaManager.
	 */
	public static final int REQUEST_REAL_NAME = 10000001;
	public ListView thirdPartyListView;
	public ListView googlePlayListView;
	/**
	 * Read in onCreate. When it is null, onCreate returns right after wiring scan login, so the
	 * other listeners and both lists are never set up.
	 */
	public User user;
	/**
	 * Set in onSuccess from each strategy success, together with loginParams.
	 */
	public BaseLoginStrategy currentStrategy;
	/**
	 * The platform strategies below are created in resetToastLock. Any of them may be null, and
	 * onItemClick then only logs instead of binding.
	 */
	public BaseLoginStrategy facebookStrategy;
	public BaseLoginStrategy googleStrategy;
	public BaseLoginStrategy twitterStrategy;
	public BaseLoginStrategy lineStrategy;
	public BaseLoginStrategy tiktokStrategy;
	public BaseLoginStrategy steamStrategy;
	public BaseLoginStrategy reAuthStrategy;
	/**
	 * Platform of the bind in progress. onItemClick sets it before startBind, and
	 * unbindCallback.onSuccess passes it to AccountSwitcher.onBindSuccess.
	 */
	public LoginType loginType;
	/**
	 * Taken from the launching intent, or -1 when the extra is missing. It is forwarded to child
	 * screens, autoLogin and the session-end logs.
	 */
	public int sessionId;
	public ImageView vipRedPoint;
	/**
	 * Kept so that showSwitchAccountDialog does not open a second dialog while this one is
	 * showing.
	 */
	public AbroadLoginConnection switchDialog;
	/**
	 * Account chosen in the switch dialog. autoLogin dereferences it, so it must be set before any
	 * autoLogin call, including the captcha retry.
	 */
	public AccountInfo pendingAccount;
	public UILessUserInfoActivity.ActionReceiver actionReceiver;
	/**
	 * Replaced as a whole in onSuccess. The captcha retry copies it before adding ticket fields,
	 * and codes 12006 and 11027 pass it to thirdLoginNeedWrapWithIdAndToken.
	 */
	public Map<String, String> loginParams = new HashMap<>();

	/**
	 * Handles captcha results for the pending account switch. A failure shows the error for its
	 * code and the user stays on this screen; an empty ticket shows the captcha again.
	 */
	public final CaptchaManager.CaptchaCallback captchaCallback = new CaptchaManager.CaptchaCallback()
	{
		@Override
		public void onFail(String msg, int errorCode)
		{
			LLog.d(TAG, "captcha onFail");
			CommonUtils.showError(UILessUserInfoActivity.this, errorCode);
		}

		@Override
		public void onSucc(String vipEntryType, String ticket, String randStr)
		{
			LLog.d(TAG, "captcha onSuccess: ticket = " + ticket + ", randStr = " + randStr);
			if (!TextUtils.isEmpty(ticket) && !TextUtils.isEmpty(randStr))
			{
				// Copying keeps the captcha keys out of loginParams itself. For example,
				// loginParams {a=1} becomes a new map {a=1, captcha_ticket=...,
				// captcha_randstr=...}, and only that map goes to autoLogin.
				HashMap<String, String> map = new HashMap<>(loginParams);
				map.put("captcha_ticket", ticket);
				map.put("captcha_randstr", randStr);
				autoLogin(map);
			}
			else
			{
				CaptchaManager.getInstance().showCaptcha(
						UILessUserInfoActivity.this,
						"qq", "", "", "", false,
						captchaCallback);
			}
		}

	};

	/**
	 * Receives results of bind and unbind requests sent while this screen is resumed. Each path
	 * except onUnBindSuccess calls updateScale first.
	 */
	public final BindObserver unbindCallback = new BindObserver()
	{
		@Override
		public void onUnBindSuccess(int type, Map<String, String> params)
		{
			LLog.d(TAG, "onUnBindSuccess");
			// A successful unbind closes activities through BaseActivity.finishAll rather than
			// refreshing this screen.
			BaseActivity.finishAll();
		}

		@Override
		public void onUnBindFail(int errCode, Map<String, String> params)
		{
			updateScale();
			showToast(getResources().getString(R.string.lilith_sdk_err_connection, String.valueOf(errCode)));
		}

		@Override
		public void onSuccess(int type, Map<String, String> params, JSONObject content)
		{
			updateScale();
			AccountSwitcher.getInstance().onBindSuccess(UILessUserInfoActivity.this, loginType, false);
			// Posting to the main looper queues recreate until the current callback returns. The
			// rebuilt screen then redraws its lists for the new binding.
			new Handler(Looper.getMainLooper()).post(() -> {
				recreateActivity();
			});
		}

		private void recreateActivity()
		{
			recreate();
		}

		@Override
		public void onFail(int errCode, Map<String, String> params, JSONObject content)
		{
			updateScale();
			// Codes 12006 and 12106 both show the already-bound tip, but only 12006 first hands
			// params, content and loginParams to thirdLoginNeedWrapWithIdAndToken. Any other code
			// shows the connection message with the code, plus the login type parsed from params.
			if (errCode == 12006)
			{
				thirdLoginNeedWrapWithIdAndToken(params, content, loginParams);
				showAlreadyBoundTips();
			}
			else if (errCode == 12106)
			{
				showAlreadyBoundTips();
			}
			else
			{
				CommonUtils.showLoginError(UILessUserInfoActivity.this, errCode,
						getResources().getString(R.string.lilith_sdk_err_connection, String.valueOf(errCode)),
						Constants.HttpsConstants.parseLoginTypeFromAttrs(params));
			}
		}
	};

	private void showAlreadyBoundTips()
	{
		new TipDialogBuilder(this)
				.setMessage(R.string.lilith_sdk_new_bind_account_dialog_content_has_bind_tips)
				.build().show();
	}

	/**
	 * Receives login results, such as the one autoLogin starts after an account switch.
	 */
	public final LoginObserver loginCallback = new LoginObserver()
	{
		@Override
		public void onSuccess(int type, Map<String, String> params, JSONObject content)
		{
			updateScale();
			AccountSwitcher.getInstance().onLoginSuccess(UILessUserInfoActivity.this);
			// A success ends the session log with 0. The failure path below sends the error code
			// instead.
			CommonReportUtils.sendSessionEndLog(sessionId, 0);
		}

		@Override
		public void onFail(int errCode, Map<String, String> params, JSONObject content)
		{
			updateScale();
			// The two checks are independent. Code 11027 is wrapped first, then, since it is not
			// 11025, it also reaches handleLoginError. Code 11025 shows a centered failure toast
			// and reopens the switch dialog, and it sends no session-end log.
			if (errCode == 11027)
			{
				thirdLoginNeedWrapWithIdAndToken(params, content, loginParams);
			}
			if (errCode == 11025)
			{
				CommonToast.makeCommonText(UILessUserInfoActivity.this,
						UILessUserInfoActivity.this.getString(R.string.lilith_sdk_login_fail), Toast.LENGTH_SHORT).showAtCenter();
				showSwitchAccountDialog();
			}
			else
			{
				// Passing captchaCallback lets a failure that needs a captcha come back through
				// onSucc and retry autoLogin.
				LoginErrorHandler.handleLoginError(UILessUserInfoActivity.this, errCode, params, captchaCallback);
				CommonReportUtils.sendSessionEndLog(sessionId, errCode);
			}
		}
	};

	/**
	 * Only the section title is hidden when the registry is empty; the adapter is still set. The
	 * Play Games section appears only when its login type is both supported and enabled, and
	 * otherwise its whole container is hidden.
	 */
	private void initThirdPartyLists()
	{
		//init third party list
		TextView displayType = findViewById(R.id.tv_lilith_park_abroad_userinfo_third_title);
		if (ThirdPartyRegistry.getThirdPartyItems().size() == 0)
		{
			displayType.setVisibility(View.GONE);
		}
		ThirdPartyAdapter adapter = new ThirdPartyAdapter(this, ThirdPartyRegistry.getThirdPartyItems());
		thirdPartyListView.setAdapter(adapter);
		fitListViewHeight(thirdPartyListView);
		// The third-party list passes this through SingleItemClickListener, while the Play Games
		// list registers this directly.
		thirdPartyListView.setOnItemClickListener(new SingleItemClickListener(this));

		//init google play games
		LinearLayout linearLayout = findViewById(R.id.ll_lilith_park_abroad_userinfo_pgs);
		if (LoginStrategyFactory.getInstance().isLoginTypeSupported(LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN) &&
				LoginStrategyFactory.getInstance().isLoginTypeEnabled(LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN))
		{
			ThirdPartyAdapter adapter1 = new ThirdPartyAdapter(this, ThirdPartyRegistry.getPlayGamesItems());

			googlePlayListView.setAdapter(adapter1);
			fitListViewHeight(googlePlayListView);
			googlePlayListView.setOnItemClickListener(this);
		}
		else
		{
			linearLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the list height to the sum of its row heights plus the dividers between rows, so every
	 * row is laid out at full height. For example, 3 rows of 48px with 1px dividers give 144 + 2 =
	 * 146px. A list without an adapter is left unchanged.
	 */
	private void fitListViewHeight(ListView listView)
	{
		//计算所有item的高度总合
		final ListAdapter listAdapter = listView.getAdapter();
		if (null == listAdapter)
		{
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++)
		{
			//获取listview的每一个item
			final View listItem = listAdapter.getView(i, null, listView);
			//获取item的高度和
			listItem.measure(0, 0);
			// measure(0, 0) passes an UNSPECIFIED spec for both dimensions, so each row reports
			// its natural height.
			totalHeight += listItem.getMeasuredHeight();
		}
		//获取listview的布局参数
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		//设置高度
		params.height = totalHeight + (listView.getDividerHeight()) * Math.max(0, listAdapter.getCount() - 1);
		//最后将参数设置给listview
		listView.setLayoutParams(params);
	}

	@Override
	public boolean isFullscreen()
	{
		return true;
	}

	@Override
	public boolean isTitleHidden()
	{
		return true;
	}

	/**
	 * Every result is forwarded to CaptchaManager after super, whatever the request code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		LLog.w(TAG, "onActivityResult:11==" + requestCode);
		super.onActivityResult(requestCode, resultCode, data);
		CaptchaManager.getInstance().handleActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// Back closes activities through finishAll rather than only this one.
		BaseActivity.finishAll();
	}

	/**
	 * Branches that build an intent fall through to a single startActivity at the end. Branches
	 * that act on their own return early, and so does any unknown id.
	 */
	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		Intent intent = null;
		if (id == R.id.tv_lilith_park_userinfo_account)
		{
			intent = new Intent(UILessUserInfoActivity.this, UILessBindEmailActivity.class);
			intent.putExtra("session_id", sessionId);
		}
		else if (id == R.id.ll_lilith_park_userinfo_more)
		{
			intent = new Intent(UILessUserInfoActivity.this, UILessMoreFunctionActivity.class);
		}
		else if (id == R.id.btn_lilith_park_abroad_login_switch)
		{
			LLog.reportTraceLog(TAG, "switch account clicked in userinfo");
			showSwitchAccountDialog();
			return;
		}
		else if (id == R.id.ll_lilith_park_userinfo_vip)
		{
			// The VIP screen opens only when the user has login type parseValue(1, 0). Otherwise
			// the bind-email screen opens with ACTION_TYPE 2, type 0 and has_pass false.
			if (user != null && user.userInfo.containsLoginType(LoginType.parseValue(1, 0)))
			{
				intent = new Intent(UILessUserInfoActivity.this, LilithVipActivity.class);
			}
			else
			{
				intent = new Intent(UILessUserInfoActivity.this, UILessBindEmailActivity.class);
				intent.putExtra("ACTION_TYPE", 2);
				intent.putExtra("type", 0);
				intent.putExtra("has_pass", false);
			}
		}
		else if (id == R.id.iv_common_title_right_btn)
		{
			BaseActivity.finishAll();
			return;
		}
		else if (id == R.id.tv_lilith_park_userinfo_go_rn)
		{
			startActivityForResult(new Intent(UILessUserInfoActivity.this, UILessRealNameActivity.class),
					REQUEST_REAL_NAME);
			return;
		}
		else if (id == R.id.ll_lilith_park_userinfo_scan_login)
		{
			LilithSDK.getInstance().checkScanPermission(this);
			return;
		}
		else
		{
			return;
		}
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		int orientation;
		final boolean isLandscape = isLandscape();
		if (isLandscape)
		{
			setContentView(R.layout.lilith_park_sdk_uiless_userinfo_landscape);
			// The orientation value is 2 for landscape and 1 for portrait, and it is passed to
			// queryNotchHeight.
			orientation = 2;
		}
		else
		{
			setContentView(R.layout.lilith_park_sdk_uiless_userinfo_portrait);
			orientation = 1;
		}
		queryNotchHeight(orientation);
		Intent intent = getIntent();
		if (intent != null)
		{
			sessionId = intent.getIntExtra("session_id", -1);
		}
		TextView context = findViewById(R.id.tv_common_title_context);
		ImageView closeButton = findViewById(R.id.iv_common_title_right_btn);
		TextView accountText = findViewById(R.id.tv_lilith_park_userinfo_account);
		LinearLayout realNameLayout = findViewById(R.id.ll_lilith_park_userinfo_real_name);
		TextView goRealNameText = findViewById(R.id.tv_lilith_park_userinfo_go_rn);
		LinearLayout uiLessMoreLayout = findViewById(R.id.ll_lilith_park_userinfo_more);
		LinearLayout vipLayout = findViewById(R.id.ll_lilith_park_userinfo_vip);
		vipRedPoint = findViewById(R.id.iv_lilith_park_userinfo_vip_red_point);
		Button switchButton = findViewById(R.id.btn_lilith_park_abroad_login_switch);
		LinearLayout scanLoginLayout = findViewById(R.id.ll_lilith_park_userinfo_scan_login);
		thirdPartyListView = findViewById(R.id.list_lilith_park_abroad_userinfo_third);
		googlePlayListView = findViewById(R.id.lv_abroad_google_play_games);

		// Set before the null-user check, so scan login is wired even when the rest of setup is
		// skipped.
		scanLoginLayout.setOnClickListener(this);
		UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(0);
		user = userManager.getCurrentUser();
		if (user == null)
		{
			return;
		}
		context.setText(getString(R.string.lilith_sdk_new_lilith_account_no_lilith));
		closeButton.setVisibility(View.VISIBLE);
		// With no bound email, the account text becomes a clickable bind prompt. With an email, it
		// shows the email in black and has no click listener.
		if (TextUtils.isEmpty(user.userInfo.getBindEmail()))
		{
			accountText.setText(R.string.lilith_park_sdk_uiless_bind_context);
			accountText.setOnClickListener(this);
		}
		else
		{
			accountText.setText(user.userInfo.getBindEmail());
			accountText.setTextColor(getResources().getColor(R.color.lilith_sdk_font_content_black));
		}
		if (SDKRuntime.getInstance().getConfigParmsInfo().isShowVipEntrance())
		{
			vipLayout.setVisibility(View.VISIBLE);
			vipLayout.setOnClickListener(this);
			// The receiver is registered only on this branch. This is why onDestroy checks
			// actionReceiver for null before unregistering.
			registerActionReceiver();
		}
		else
		{
			vipLayout.setVisibility(View.GONE);
		}
		// The real-name row needs both the Vietnam feature flag and the Vietnam area code.
		// Identified users get black status text with no click listener.
		if (LoginStrategyFactory.getInstance().isFeatureEnabled(FeatureFlag.TYPE_IS_VIETNAM)
				&& AreaCodeType.TYPE_VIETNAM == LilithSDK.getInstance().getAreaCodeType())
		{
			boolean isIdentified = user.userInfo.isIdentified();
			realNameLayout.setVisibility(View.VISIBLE);
			if (isIdentified)
			{
				goRealNameText.setText(R.string.lilith_sdk_new_real_name_status);
				goRealNameText.setTextColor(Color.BLACK);
			}
			else
			{
				goRealNameText.setText(R.string.lilith_sdk_new_real_name_go_rn);
				goRealNameText.setOnClickListener(this);
			}
		}
		if (LoginStrategyFactory.getInstance().isFeatureEnabled(FeatureFlag.TYPE_SHOW_SCAN))
		{
			scanLoginLayout.setVisibility(View.VISIBLE);
		}
		if (LoginStrategyFactory.getInstance().isFeatureEnabled(FeatureFlag.TYPE_HIDE_CANCEL_ACCOUNT))
		{
			// Even with the flag set, More is hidden only when the user has neither a bound email
			// nor a password.
			if (TextUtils.isEmpty(user.userInfo.getBindEmail()) && !user.userInfo.isHasPass())
			{
				uiLessMoreLayout.setVisibility(View.GONE);
			}
		}
		closeButton.setOnClickListener(this);
		switchButton.setOnClickListener(this);
		uiLessMoreLayout.setOnClickListener(this);
		// Creates every platform strategy with this as its callback, so their results reach
		// onSuccess and onFail.
		resetToastLock();
		initThirdPartyLists();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (actionReceiver != null)
		{
			// Unregisters only when registerActionReceiver ran, which happens only when the VIP
			// entrance was shown.
			unregisterReceiver(actionReceiver);
		}
	}

	/**
	 * Strategy-level failures are ignored here. Server failures arrive through the observers
	 * instead.
	 */
	@Override
	public void onFail(int errCode, Map<String, String> params, BaseLoginStrategy strategy)
	{

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
	{
		// The row tag must be an Integer, or the cast throws. Disabled rows are ignored except
		// type 14, whose disabled state counts as already linked.
		int type = (int) view.getTag();
		if (!view.isEnabled() && type != 14)
		{
			return;
		}
		switch (type)
		{
			case 2:
				if (facebookStrategy != null)
				{
					loginType = LoginType.TYPE_FACEBOOK_LOGIN;
					facebookStrategy.startBind();
				}
				else
				{
					LLog.e(TAG, "fb_loginStrategy is null");
				}
				break;
			case 9:
				if (googleStrategy != null)
				{
					loginType = LoginType.TYPE_GOOGLE_LOGIN;
					googleStrategy.startBind();
				}
				else
				{
					LLog.e(TAG, "google_loginStrategy is null");
				}
				break;
			case 11:
				if (twitterStrategy != null)
				{
					loginType = LoginType.TYPE_TWITTER_LOGIN;
					twitterStrategy.startBind();
				}
				else
				{
					LLog.e(TAG, "twitter_loginStrategy is null");
				}

				break;
			case 10:
				if (lineStrategy != null)
				{
					loginType = LoginType.TYPE_LINE_LOGIN;
					lineStrategy.startBind();
				}
				else
				{
					LLog.e(TAG, "line_loginStrategy is null");
				}
				break;
			case 14:
				loginType = LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN;
				// Play Games does not call startBind. A disabled row passes isLinked true and gets
				// the unlink prompt, and an enabled row gets the link prompt.
				showLinkDialog(!view.isEnabled());
				break;
			case 15:
				if (tiktokStrategy != null)
				{
					loginType = LoginType.TYPE_TIKTOK_LOGIN;
					tiktokStrategy.startBind();
				}
				else
				{
					LLog.e(TAG, "tiktok_loginStrategy is null");
				}
				break;
			case 16:
				if (steamStrategy != null)
				{
					loginType = LoginType.TYPE_STEAM_LOGIN;
					steamStrategy.startBind();
				}
				else
				{
					LLog.e(TAG, "steamLoginStrategy is null");
				}
				break;
			default:
				LLog.d(TAG, "type wrong");
				break;
		}
	}

	/**
	 * Cancel only dismisses. Confirm hands isLinked to onReAuthChoice, and a touch outside cancels
	 * the dialog.
	 */
	private void showLinkDialog(boolean isLinked)
	{
		String message = getString(isLinked ? R.string.lilith_sdk_sp_uiless_pgs_unlink : R.string.lilith_sdk_sp_uiless_sdk_pgs_link);
		AlertDialog unlinkDialog = CommonUtils.createDialogBuilder(UILessUserInfoActivity.this)
				.setCancelable(false)
				.setMessage(message)
				.setNegativeButton(R.string.lilith_sdk_abroad_common_cancel, (d, which) -> {
					if (d != null)
					{
						d.dismiss();
					}
				})
				.setPositiveButton(R.string.lilith_sdk_abroad_common_confirm, ((dialogInterface, which) -> onReAuthChoice(isLinked, dialogInterface, which)))
				.create();
		unlinkDialog.setCanceledOnTouchOutside(true);
		unlinkDialog.show();
	}

	private void onReAuthChoice(boolean isLinked, DialogInterface dialog, int which)
	{
		// When linked, calls unbindPlayGames on handler 1. Otherwise it starts re-auth, whose
		// success reaches onSuccess and binds Play Games there. The loading view is shown in both
		// cases, even when reAuthStrategy is null.
		if (isLinked)
		{
			AccountBindHandler loginHandler = (AccountBindHandler) SDKRuntime.getInstance().getHandler(1);
			loginHandler.unbindPlayGames();
		}
		else
		{
			if (reAuthStrategy != null)
			{
				reAuthStrategy.startActionReAuth(0, null);
			}
			else
			{
				LLog.e(TAG, "line_loginStrategy is null");
			}
		}
		showLoading(getString(R.string.lilith_sdk_abroad_connecting));
		if (dialog != null)
		{
			dialog.dismiss();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Paired with the additions in onResume, so the callbacks stay registered only while the
		// screen is in the foreground.
		removeObserver(unbindCallback);
		removeObserver(loginCallback);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		addObserver(unbindCallback, 0);
		addObserver(loginCallback, 0);
		// Refreshes the VIP red dot on every resume, for example after returning from the VIP
		// screen.
		updateVipEntrance();
	}

	@Override
	public void onSuccess(int loginType, Map<String, String> params, BaseLoginStrategy strategy)
	{
		// Only a Play Games strategy triggers a bind call with params from here. For other types
		// the method just stores the strategy and params.
		currentStrategy = strategy;
		loginParams = params;
		if (strategy.getType() == LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN)
		{
			AccountBindHandler loginHandler = (AccountBindHandler) SDKRuntime.getInstance().getHandler(1);
			loginHandler.bindPlayGames(params, null);
		}
	}

	private void resetToastLock()
	{
		// Type codes 2, 9, 11, 10, 15 and 16 match the onItemClick cases. Code 14 goes to
		// reAuthStrategy, which showLinkDialog uses.
		LoginType facebooktype = LoginType.parseValue(2, -1);
		facebookStrategy = LoginStrategyFactory.getInstance().createStrategy(this, facebooktype, this);
		LoginType googleType = LoginType.parseValue(9, -1);
		googleStrategy = LoginStrategyFactory.getInstance().createStrategy(this, googleType, this);
		LoginType twitterType = LoginType.parseValue(11, -1);
		twitterStrategy = LoginStrategyFactory.getInstance().createStrategy(this, twitterType, this);
		LoginType lineType = LoginType.parseValue(10, -1);
		lineStrategy = LoginStrategyFactory.getInstance().createStrategy(this, lineType, this);
		LoginType tiktokType = LoginType.parseValue(15, -1);
		tiktokStrategy = LoginStrategyFactory.getInstance().createStrategy(this, tiktokType, this);
		LoginType steamType = LoginType.parseValue(16, -1);
		steamStrategy = LoginStrategyFactory.getInstance().createStrategy(this, steamType, this);
		LoginType reAuthType = LoginType.parseValue(14, -1);
		reAuthStrategy = LoginStrategyFactory.getInstance().createStrategy(this, reAuthType, this);
	}

	private void registerActionReceiver()
	{
		actionReceiver = new UILessUserInfoActivity.ActionReceiver();
		IntentFilter filter = new IntentFilter();
		// ActionReceiver compares incoming intents against this same action from Constants.
		filter.addAction(Constants.BroadcastConstants.getRequiredAction(this));
		AppBaseUtils.registerBroadcastReceiver(this, actionReceiver, filter);
	}

	/**
	 * Reads the current user fresh rather than using the field. The dot changes only for users
	 * with the Lilith login type: it is shown when unclaimed gift bags exceed 0, hidden otherwise,
	 * and left untouched for other users.
	 */
	private void updateVipEntrance()
	{
		if (!SDKRuntime.getInstance().getConfigParmsInfo().isShowVipEntrance())
		{
			return;
		}
		UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(0);
		User user = userManager.getCurrentUser();
		if (user == null)
		{
			return;
		}
		if (user.userInfo.containsLoginType(LoginType.TYPE_LILITH_LOGIN) && vipRedPoint != null)
		{
			if (userManager.getVipInfo() != null && userManager.getVipInfo().getUnReceiveGiftBag() > 0)
			{
				vipRedPoint.setVisibility(View.VISIBLE);
			}
			else
			{
				vipRedPoint.setVisibility(View.GONE);
			}
		}
	}

	private void autoLogin(HashMap<String, String> params)
	{
		// Builds the login user from pendingAccount. params is null from the switch dialog and the
		// merged captcha map on retry.
		User user = new User(pendingAccount.getUserId(), pendingAccount.getToken(), pendingAccount.getLoginType());
		user.setName(pendingAccount.getName());
		BaseLoginStrategy loginStrategy = LoginStrategyFactory.getInstance().createStrategy(this, LoginType.TYPE_AUTO_LOGIN, null);
		int code = AbroadLoginManager.Companion.loginWithUser(user, loginStrategy, sessionId, params);
		// A nonzero code is shown as an error right away. With code 0, the outcome arrives later
		// at loginCallback.
		if (code != 0)
		{
			CommonUtils.showErrorCode(this, code);
			updateScale();
		}
	}

	public void showSwitchAccountDialog()
	{
		// A new dialog is built only when none exists or the previous one is no longer showing.
		if (switchDialog == null || !switchDialog.isShowing())
		{
			switchDialog = AbroadLoginManager.Companion.showSwitchDialog(this, getString(R.string.lilith_sdk_new_switch_account), true,
					new AbroadLoginManager.AbroadLoginCallback()
					{
						@Override
						public void onOtherAccount()
						{
							// Both this and onMoreAccounts open the same switch screen with
							// ACTION_TYPE 3 and the session id.
							openSwitchActivity();
						}

						@Override
						public void onMoreAccounts()
						{
							openSwitchActivity();
						}

						@Override
						public void onAccountSelected(AccountInfo info)
						{
							// Stores the choice before autoLogin, which reads pendingAccount
							// immediately, and the loading view stays up until a callback ends it.
							pendingAccount = info;
							showLoading(getString(R.string.lilith_sdk_abroad_connecting));
							autoLogin(null);
						}
					});
		}
	}

	private void openSwitchActivity()
	{
		Intent intent = new Intent(this, UILessSwitchActivity.class);
		intent.putExtra("ACTION_TYPE", 3);
		intent.putExtra("session_id", sessionId);
		startActivity(intent);
	}


	public final class ActionReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = Constants.BroadcastConstants.getRequiredAction(context);
			if (action != null && action.equals(intent.getAction()))
			{
				// Only type 37 is acted on, by refreshing the VIP dot. Any other type, including a
				// missing extra read as -1, is only logged.
				int type = intent.getIntExtra("type", -1);
				LLog.i(TAG, "onReceive" + type);
				switch (type)
				{
					case 37:
						updateVipEntrance();
						break;
				}
			}
		}
	}
}
