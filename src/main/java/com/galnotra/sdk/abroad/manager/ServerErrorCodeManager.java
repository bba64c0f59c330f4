/*
 * Exposes a server-message translator through the generic string-dispatched invoke entry point.
 * onCreate must run before invoke. It picks DEBUG or RELEASE mode from the debug feature flag and
 * keeps the ParkSvrI18nMananger instance. invoke then handles "switchLanguage" and
 * "getMessageForMsg" and hands every other name, and any call that throws, to the base class.
 */
package com.galnotra.sdk.abroad.manager;

import android.app.Application;

import com.galnotra.sdk.base.i18n.ParkSvrI18nMananger;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.base.manager.BaseManager;
import com.galnotra.sdk.FeatureFlag;
import com.galnotra.sdk.LoginStrategyFactory;

import java.util.Locale;

public class ServerErrorCodeManager extends BaseManager {
	public ParkSvrI18nMananger i18nManager = null;
	public Application application = null;

	@Override
	public void onCreate() {
		ParkSvrI18nMananger.AppMode appMode = null;
		if (LoginStrategyFactory.getInstance().isEnabled(FeatureFlag.TYPE_DEBUG)) {
			appMode = ParkSvrI18nMananger.AppMode.DEBUG;
		} else {
			appMode = ParkSvrI18nMananger.AppMode.RELEASE;
		}

		i18nManager = ParkSvrI18nMananger.getInstance(null, appMode);
	}

	@Override
	public Object invoke(String methodName, Object... args) {
		try {
			if ("switchLanguage".equals(methodName)) {
				// args[0] must be an Application and args[1] a Locale. A wrong type or too few
				// arguments throws, and the catch below sends the call on to super.invoke.
				application = (Application) args[0];
				Locale locale = (Locale) args[1];
				boolean isFarlight = AppUtils.getConfigValue(application, "lilith_sdk_is_far_light",
						false);
				i18nManager.switchLanguage(application, locale, isFarlight);

				LLog.d("ServerErrorCodeManager", methodName + ", locale = " + locale + ", isFarlight = " + isFarlight);
			} else if ("getMessageForMsg".equals(methodName)) {
				String msgCode = (String) args[0];
				LLog.d("ServerErrorCodeManager", methodName + ", msgCode = " + msgCode);
				// Only this branch returns directly. A completed switchLanguage still falls
				// through and returns whatever super.invoke gives.
				return i18nManager.getMessageForMsg(msgCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return super.invoke(methodName, args);
	}

	@Override
	public void onDestroy() {

	}

}
