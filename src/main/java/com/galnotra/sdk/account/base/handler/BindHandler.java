/*
 * Binds login types to the current account and keeps the local session in step with the server.
 * accountBind (command 7) and linkGPSMap/unLinkGPSMap (commands 320/321) build requests from
 * preset account data, the current user's uid and token, and the caller's parameters. onReceive
 * then updates the shared current user held by UserManager, along with the auto-login list, the
 * account database and the last-account preferences, before notifying observers. If no current
 * user exists when a reply arrives, command 7 reports a failure, while commands 320/321 return
 * without notifying.
 */
package com.galnotra.sdk.account.base.handler;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.autologin.AutoLoginUtil;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.database.AccountSQLiteHelper;
import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.base.model.AutoLoginUser;
import com.galnotra.sdk.base.model.ThirdPartyInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserDetail;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.presetdata.LLHLogPresetDataType;
import com.galnotra.sdk.presetdata.PresetDataManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindHandler extends BaseProtoHandler {
	private static final String TAG = "BindHandler";

	public BindHandler() {
		super();
	}

	public void accountBind(Map<String, String> sentParams, Bundle bundle) {
		Map<String, String> presetData = PresetDataManager.INSTANCE.getPresetData(LLHLogPresetDataType.ACCOUNT);
		// Preset account fields form the base and caller entries override them on equal keys. The
		// bundle goes out with the request and comes back in onReceive, where it supplies the user
		// name, third-party ids and extra user data.
		Map reqParams = new HashMap(presetData);
		if (sentParams != null) {
			reqParams.putAll(sentParams);
		}
		sendHttpsRequest(7, reqParams, bundle);
	}

	/**
	 * 将 scene 规范为 auto 或 manual，其余值回退为 manual
	 */
	private String resolveScene(String scene) {
		if (scene == null) return "manual";
		if ("auto".equals(scene) || "manual".equals(scene)) return scene;
		// The compare is case-sensitive, so "Auto" is not matched and becomes "manual".
		LLog.e(TAG, "linkGPSMap invalid scene=" + scene + ", fallback to manual");
		return "manual";
	}

	/**
	 * Keeps only the last four characters behind a fixed mask, so "abc12345" becomes "****2345".
	 * Null, empty or shorter ids yield just "****".
	 */
	private String maskPlayerIdTail4(String playerId) {
		if (TextUtils.isEmpty(playerId) || playerId.length() < 4) {
			return "****";
		}
		return "****" + playerId.substring(playerId.length() - 4);
	}

	public void linkGPSMap(Map<String, String> sentParams, Bundle bundle, String scene) {
		String normalizedScene = resolveScene(scene);
		Map<String, String> presetData = PresetDataManager.INSTANCE.getPresetData(LLHLogPresetDataType.ACCOUNT);
		// The order of the puts sets precedence: preset data, then the current user's uid and
		// token, then caller params, and last the normalized scene, which overrides any "scene"
		// the caller passed.
		Map reqParams = new HashMap(presetData);
		User user = UserManager.getInstance().getCurrentUser();
		if (user != null) {
			reqParams.put("app_uid", user.getAppUid() + "");
			reqParams.put("app_token", user.getAppToken());
		}
		if (sentParams != null) {
			reqParams.putAll(sentParams);
		}
		reqParams.put("scene", normalizedScene);
		sendHttpsRequest(320, reqParams, bundle);
	}


	/**
	 * unbind google play games
	 */
	public void unLinkGPSMap() {
		// Sends only the uid and token, with no bundle. With no current user the request goes out
		// with an empty map.
		Map<String, String> reqParams = new HashMap();
		User user = UserManager.getInstance().getCurrentUser();
		if (user != null) {
			reqParams.put("app_uid", user.getAppUid() + "");
			reqParams.put("app_token", user.getAppToken());
		}
		sendHttpsRequest(321, reqParams, null);
	}

	@Override
	protected void onReceive(int cmdId, Map<String, String> sentParams,
			Bundle bundle, boolean isSuccess, int resultCode,
			JSONObject resultObj) {
		switch (cmdId) {
			case 7: {
				if (isSuccess) {
					if (resultObj != null && sentParams != null) {
						// optLong returns 0 when the key is missing, so a reply without a uid
						// fails the appUid > 0 check and reports 10021010.
						long appUid = resultObj.optLong("app_uid");
						String appToken = resultObj.optString("app_token");
						Map<String, String> extra = new HashMap<>();
						long platformId = 0;
						String platformToken = null;
						String playerId = "";
						if (resultObj.has("lilith_id")) {
							platformId = resultObj.optLong("lilith_id");
						}
						if (resultObj.has("access_token")) {
							platformToken = resultObj.optString("access_token");
						}
						if (resultObj.has("player_id")) {
							playerId = resultObj.optString("player_id");
							extra.put("bound_id", playerId);
						}
						if (!TextUtils.isEmpty(appToken) && appUid > 0) {
							int loginIntType = -1;
							if (sentParams.containsKey("type")) {
								// parseInt throws NumberFormatException if the sent "type" or
								// "auth_type" is not numeric.
								loginIntType = Integer.parseInt(sentParams.get("type"));
							}
							int authType = -1;
							if (sentParams.containsKey("auth_type")) {
								authType = Integer.parseInt(sentParams.get("auth_type"));
							}
							// Type 0 is rewritten to type 1 with auth type 0 before any LoginType
							// is built, so sent type "0" with auth_type "3" becomes (1, 0).
							if (loginIntType == 0) {
								loginIntType = 1;
								authType = 0;
							}
							String userName = null;
							ThirdPartyInfo thirdPartyInfo = null;
							Bundle userExtra = new Bundle();
							if (bundle != null) {
								if (bundle.containsKey("user_name")) {
									userName = bundle.getString("user_name");
								}
								// Third-party info is built only when both the open id and the
								// access token came back in the request bundle.
								if (bundle.containsKey("third_party_open_id")
										&& bundle.containsKey("third_party_access_token")) {
									thirdPartyInfo = new ThirdPartyInfo(appUid,
											LoginType.parseValue(loginIntType,
													authType),
											bundle.getString("third_party_open_id"),
											bundle.getString("third_party_access_token"));
								}
								if (bundle.containsKey("user_extra")) {
									Bundle bundleExtra = bundle.getBundle("user_extra");
									if (bundleExtra != null && !bundleExtra.isEmpty()) {
										userExtra.putAll(bundleExtra);
									}
								}
							}

							UserManager userManager = UserManager.getInstance();
							User user = userManager.getCurrentUser();
							// Nothing is stored without a logged-in user, and the bind is reported
							// as failed with 10021011.
							if (user == null) {
								notifyObservers(cmdId, false, 10021011, sentParams, null);
								return;
							}
							if (loginIntType == 1 && SDKConfig.INSTANCE.isForeign()) {
								user.userInfo.setBindEmail(sentParams.get("player_id"));
							}
							// Runs before the new type is added, so its has-any-bind check sees
							// the account as it was before this bind.
							putGuestUserWhenFirstBind(user, LoginType.parseValue(loginIntType, authType));
							// Overwrites the name even when the bundle carried no user_name, in
							// which case it becomes null.
							user.setName(userName);
							user.userInfo.addBoundLoginType(LoginType.parseValue(loginIntType, authType), extra);
							if (platformId > 0) {
								user.userInfo.setLilithId(String.valueOf(platformId));
							}
							if (!TextUtils.isEmpty(platformToken)) {
								user.userInfo.setLilithToken(platformToken);
							}
							// For type 1, the foreign configuration records the sent player_id as
							// the bind email; otherwise the player_id from the reply becomes the
							// bind phone.
							if (loginIntType == 1) {
								if(SDKConfig.INSTANCE.isForeign()){
									user.userInfo.setBindEmail(sentParams.get("player_id"));
								} else {
									user.userInfo.setBindPhone(playerId);
								}
							}

							// optString yields "" for a missing key, so only nicknames present in
							// the reply refresh their QQ, WeChat or Weibo binding.
							String qq_nickname = resultObj.optString("qq_nickname");
							String wx_nickname = resultObj.optString("wx_nickname");
							String wb_nickname = resultObj.optString("wb_nickname");
							Map<String, String> qq_extra = null, wx_extra = null, wb_extra = null;
							if (!TextUtils.isEmpty(qq_nickname)) {
								qq_extra = new HashMap<>();
								qq_extra.put("bound_id", qq_nickname);
								// 移除之前的绑定信息后重新添加
								user.userInfo.removeBoundLoginType(LoginType.TYPE_QQ_LOGIN);
								user.userInfo.addBoundLoginType(LoginType.TYPE_QQ_LOGIN, qq_extra);
							}
							if (!TextUtils.isEmpty(wx_nickname)) {
								wx_extra = new HashMap<>();
								wx_extra.put("bound_id", wx_nickname);
								// 移除之前的绑定信息后重新添加
								user.userInfo.removeBoundLoginType(LoginType.TYPE_WECHAT_LOGIN);
								user.userInfo.addBoundLoginType(LoginType.TYPE_WECHAT_LOGIN, wx_extra);
							}
							if (!TextUtils.isEmpty(wb_nickname)) {
								wb_extra = new HashMap<>();
								wb_extra.put("bound_id", wb_nickname);
								// 移除之前的绑定信息后重新添加
								user.userInfo.removeBoundLoginType(LoginType.TYPE_WEIBO_LOGIN);
								user.userInfo.addBoundLoginType(LoginType.TYPE_WEIBO_LOGIN, wb_extra);
							}
							user.userInfo.putUserExtra(userExtra);
							// Stores the mutated user back as the current user so the changes
							// above take effect in the session.
							userManager.setCurrentUser(user);
							AccountSQLiteHelper dbHelper = AccountSQLiteHelper.getInstance(SDKConfig.INSTANCE.getContext());
							// A user detail carrying platform id and token is set only when the
							// reply had both a positive id and a non-empty token.
							if (platformId > 0 && !TextUtils.isEmpty(platformToken)) {
								UserDetail userDetail = new UserDetail(user);
								userDetail.setPlatformID(platformId);
								userDetail.setPlatformToken(platformToken);
								userManager.setCurrentUserDetail(userDetail);
							}
							if (thirdPartyInfo != null) {
								dbHelper.insertThirdPartyInfo(thirdPartyInfo, true);
							}
							// Saves appUid as the last login ID in the last-account preferences.
							// This is skipped when no context is configured.
							Context context = SDKConfig.INSTANCE.getContext();
							SharedPreferences sharedPreferences = null;
							if (context != null) {
								sharedPreferences = context.getSharedPreferences(Constants.SPConstants.SP_NAME_LAST_ACCOUNT, Context.MODE_PRIVATE);
							}
							if (sharedPreferences != null) {
								sharedPreferences.edit()
										.putLong("last_login_ID", appUid).apply();
							}
							notifyObservers(cmdId, true, 0, sentParams, resultObj);
						} else {
							//appUid | appToken null
							notifyObservers(cmdId, false, 10021010, sentParams, null);
						}
					} else {
						notifyObservers(cmdId, false, 10021009, sentParams, null);
					}
				} else {
					// A server-side failure passes the server's code and body through to
					// observers.
					LLog.re("BindHandler", "bind failed . errorInfo-->" + resultObj);
					notifyObservers(cmdId, false, resultCode, sentParams, resultObj);
				}
			}
			break;
			case 320: {
				// In debug builds only, a 12003 failure on command 320 is logged with the scene
				// and a masked player id.
				if (!isSuccess && resultCode == 12003 && SDKConfig.INSTANCE.getConfigParams().isSDKDebug()) {
					if (sentParams != null) {
						String scene = sentParams.get("scene");
						String playerIdTail4 = maskPlayerIdTail4(sentParams.get("player_id"));
						LLog.w(TAG, "[pgs_link blocked] scene=" + scene + " code=" + resultCode + " player_id=" + playerIdTail4);
					}
				}
			}
			// Command 320 falls through into this block. Both commands share the success handling
			// and tell the cases apart by cmdId.
			case 321: {
				if (isSuccess) {
					UserManager userManager = UserManager.getInstance();
					User user = userManager.getCurrentUser();
					if(user == null){
						LLog.e(TAG, "user is null");
						return;
					}
					if (cmdId == 320) {
						// The PGS nickname is stored first because putGuestUserWhenFirstBind reads
						// it as the auto-login name for this login type.
						user.userInfo.setBindPGSName(resultObj.optString("pgs_nickname"));
						putGuestUserWhenFirstBind(user, LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN);
						user.userInfo.addBoundLoginType(LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN);
					} else {
						user.userInfo.removeBoundLoginType(LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN);
						user.userInfo.setBindPGSName("");
					}
					// A fresh app token in the reply replaces the stored one and the auto-login
					// entry for this uid, so later auto-logins use it.
					if (!TextUtils.isEmpty(resultObj.optString("app_token"))) {
						String appToken = resultObj.optString("app_token");
						user.setAppToken(appToken);
						AutoLoginUtil.INSTANCE.refreshAutoLoginUserToken(user.getAppUid(), appToken);
					}
					userManager.setCurrentUser(user);
					notifyObservers(cmdId, true, 0, sentParams, resultObj);
				} else {
					notifyObservers(cmdId, false, resultCode, sentParams, resultObj);
				}
				break;
			}
			default:
		}
	}

	/**
	 * Acts only under foreign configuration and only when the account has no bind yet. It saves
	 * the current uid and token as an auto-login entry, named by the bound email for email-style
	 * logins, by the PGS nickname for Play Games, and otherwise left empty.
	 */
	private void putGuestUserWhenFirstBind(User user, LoginType loginType) {
		if(SDKConfig.INSTANCE.isForeign()){
			if (user == null) {
				return;
			}
			if (user.userInfo.aboradHasBindAnyOne()) {
				return;
			}
			LLog.d(TAG, "putGuestUserWhenFirstBind: loginType = " + loginType.getLoginType() + ", " + loginType.getAuthType());
			String userName = "";
			if (loginType == LoginType.TYPE_EMAIL_LOGIN || loginType == LoginType.TYPE_LILITH_LOGIN) {
				LLog.d(TAG, "putGuestUserWhenFirstBind: set name");
				userName = user.userInfo.getBindEmail();
			} else if (loginType == LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN) {
				userName = user.userInfo.getBindPGSName();
			}
			AutoLoginUser autoLoginUser = new AutoLoginUser(user.getAppUid(), user.getAppToken(), loginType, userName, user.getLastLoginTime());
			AutoLoginUtil.INSTANCE.putAutoLoginUser(autoLoginUser);
		}
	}
}
