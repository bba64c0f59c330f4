/*
 * Requests Twitter credentials in two steps. Command 303 fetches a token, and command 304
 * exchanges the verifier, token and token secret for a user id. Each request carries the current
 * user's uid when one is logged in. Both sends run on the short-task executor rather than the
 * caller's thread, and replies reach observers through onReceive.
 */
package com.galnotra.sdk.account.base.handler;

import android.os.Bundle;

import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.model.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ThirdAuthHandler extends BaseProtoHandler {

	public void getTwittwerToken() {
		// Final so the anonymous Runnable can read it. The map is filled before the task is
		// queued, so the background send sees every entry.
		final Map<String, String> params = new HashMap<>();
		User user = UserManager.getInstance().getCurrentUser();
		if (user != null) {
			params.put("app_uid", String.valueOf(user.getAppUid()));
		}
		ThreadManager.getInstance().getShortTaskExecutor().execute(new Runnable() {

			@Override
			public void run() {
				sendHttpsRequest(303, params, null);
			}

		});
	}

	public void getTwitterUserId(String verify, String oauthToken, String oauthTokenSecret) {
		final Map<String, String> params = new HashMap<>();
		// Null arguments are put as-is. No check is made before sending.
		params.put("verifier", verify);
		params.put("token", oauthToken);
		params.put("token_secret", oauthTokenSecret);
		User user = UserManager.getInstance().getCurrentUser();
		if (user != null) {
			params.put("app_uid", String.valueOf(user.getAppUid()));
		}
		ThreadManager.getInstance().getShortTaskExecutor().execute(new Runnable() {

			@Override
			public void run() {
				sendHttpsRequest(304, params, null);
			}

		});
	}

	@Override
	protected void onReceive(int cmdID, Map<String, String> sentParams, Bundle bundle, boolean isSuccess, int resultCode, JSONObject resultObj) {
		switch (cmdID) {
			case 303:
			case 304:
				if (isSuccess) {
					// Success and failure use different notifyObservers overloads: success passes
					// the reply body, while failure passes only the result code.
					notifyObservers(cmdID, true, sentParams, resultObj);
				} else {
					notifyObservers(cmdID, false, sentParams, resultCode);
				}
				break;
		}
	}
}
