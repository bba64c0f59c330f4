/*
 * Connects the game's platform hooks to the SDK. Nearly every override hands its arguments
 * straight to a static SDKHelper call, and adds the current activity mActivity where the SDK needs
 * one. The state comes from IPlatform's fields. mApp must be set before getParameters,
 * setTabletMode or showPrivacyFirstLaunch run, and mActivity must be set before onFrontCreate or
 * any call that passes the activity. getParameters fills the package, version, environment and
 * debug fields. onFrontCreate ties notch detection and the download syncer to the activity.
 */
package com.solravik.igame.platform;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;

import com.solravik.igame.DownloadingNotificationActivity;
import com.solravik.igame.DownloadingProgressSyncer;
import com.solravik.igame.IJavaInterface;
import com.solravik.igame.IPlatform;
import com.solravik.igame.MessageHandler;
import com.solravik.igame.NotchScreenHandler;
import com.solravik.igame.R;
import com.solravik.igame.tools.SharePreferenceUtil;

import java.util.Map;

import sdk.SDKHelper;

/**
 * The platform layer of this game: IPlatform's hooks go to the SDK through SDKHelper, with the
 * current game activity where the SDK needs one.
 */
public class Platform extends IPlatform {

    /**
     * Fills the static configuration: package and version from the package manager, the env ids
     * from the app's resources, and the debug switch from the marker file. Needs initApp first.
     */
    @Override
    public void getParameters() {
        // Everything here reads from mApp's application context, not from mActivity, so this can
        // run before any game activity exists.
        Context context = mApp.getApplicationContext();
        mPackageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(mPackageName, 0);
            // A null versionName becomes an empty string, so the stored name is never null.
            mVersionName = info.versionName == null ? "" : info.versionName;
            // If the package info lookup throws, this line and the one above are skipped, and both
            // version fields keep the values they held before.
            mVersionCode = info.versionCode;
        } catch (Exception e) {
            // The failure is only logged; the env ids and the debug switch below are still read.
            Log.e(TAG, "getParameters: no package info " + e);
        }
        // Both env ids come from string resources, so each build's resources decide them, not this
        // code.
        mFormalEnvID = context.getString(R.string.igame_formal_env_id);
        mForumEnvID = context.getString(R.string.igame_forum_env_id);
        mDebugSwitch = IJavaInterface.getDebugSwitch();
        Log.d(TAG, "getParameters: " + mPackageName + " " + getAppversion() + " env:" + mFormalEnvID
                + " forum env:" + mForumEnvID + " " + mDebugSwitch);
    }

    /**
     * Runs in the game activity's onCreate: notch detection for getDeviceInfo, and the download
     * notification syncer gets the activity it updates.
     */
    @Override
    public void onFrontCreate() {
        // mActivity must already be set, with its window created, when this runs.
        NotchScreenHandler.initNotchScreenParam(mActivity, mActivity.getWindow());
        // Only an activity that is a DownloadingNotificationActivity is handed to the syncer; any
        // other activity leaves the syncer as it was.
        if (mActivity instanceof DownloadingNotificationActivity) {
            DownloadingProgressSyncer.setActivity((DownloadingNotificationActivity) mActivity);
        }
        // The SDK's own front hook runs last, after the local setup.
        SDKHelper.onFrontCreate();
    }

    @Override
    public void reportOnCreate(Activity activity) {
        SDKHelper.reportOnCreate(activity);
    }

    /**
     * Tells the game that the SDK is ready; until then isSDKInited answers "false".
     */
    @Override
    public void notifySdkInitComplete() {
        // The result goes out through the native message callback with the SDK-init success code;
        // the payload string is fixed.
        IJavaInterface.nativeMsgCallback(MessageHandler.MSG_CODE_SDKINIT_SUCCEED, "success");
    }

    @Override
    public void unregisterNetworkCallback() {
        // mNetworkUtil may never have been created. NetworkUtil.unregisterNetworkCallback also
        // returns early when nothing is registered, so repeated calls do nothing.
        if (mNetworkUtil != null) {
            mNetworkUtil.unregisterNetworkCallback();
        }
    }

    /**
     * Stores the wide-screen choice and turns the SDK's screens the same way.
     */
    @Override
    public void setTabletMode(boolean isWideScreen) {
        // The choice is saved first, so the orientation below follows isTabletMode's answer after
        // the save: landscape when it reports true, portrait when false.
        SharePreferenceUtil.saveBoolean(mApp.getApplicationContext(), "is_wide_screen", isWideScreen);
        SDKHelper.setSDKOrientation(isTabletMode() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void login() {
        // The base class's login runs before the SDK's login; pay below keeps the same order with
        // its two arguments.
        super.login();
        SDKHelper.login(mActivity);
    }

    @Override
    public void pay(String productID, String devPayload) {
        super.pay(productID, devPayload);
        SDKHelper.pay(mActivity, productID, devPayload);
    }

    @Override
    public void link() {
        SDKHelper.link(mActivity);
    }

    @Override
    public void logout() {
        SDKHelper.logout();
    }

    @Override
    public void showLogin() {
        SDKHelper.showLogin(mActivity);
    }

    @Override
    public void switchOrLink() {
        SDKHelper.switchOrLink(mActivity);
    }

    @Override
    public void exit() {
        // exit goes to the inherited exitGame, not to the SDK.
        exitGame();
    }

    @Override
    public void querySku(String[] Skus) {
        SDKHelper.querySku(Skus);
    }

    @Override
    public void onConsumeGoods(String[] orderIds, String[] sdkType) {
        SDKHelper.onConsumeGoods(orderIds, sdkType);
    }

    @Override
    public void refreshUnHandledPurchase() {
        SDKHelper.refreshUnHandledPurchase();
    }

    @Override
    public void getCashierConfig() {
        SDKHelper.getCashierConfig();
    }

    @Override
    public void getStoreCountryCode() {
        SDKHelper.getStoreCountryCode();
    }

    @Override
    public void getExportApplicationInfo() {
        // This getter maps to SDKHelper.ExportApplicationInfo, which takes the activity; nothing
        // is returned here.
        SDKHelper.ExportApplicationInfo(mActivity);
    }

    @Override
    public void getLabParams(String expName, String defVal, String valType) {
        SDKHelper.getLabParams(expName, defVal, valType);
    }

    @Override
    public void getDeviceSocInfo() {
        SDKHelper.getDeviceSocInfo();
    }

    @Override
    public void getMobileScoreByDefineCachedTime(int cachedTime) {
        SDKHelper.getMobileScoreByDefineCachedTime(cachedTime);
    }

    @Override
    public void uploadFile(String filePath, long package_diff_size) {
        SDKHelper.uploadFile(filePath, package_diff_size);
    }

    @Override
    public void loadCustomData() {
        SDKHelper.loadCustomData();
    }

    @Override
    public void saveCustomData(Map<String, String> customData) {
        SDKHelper.saveCustomData(customData);
    }

    @Override
    public void setLilithSDKInfo(Bundle bundle) {
        SDKHelper.setLilithSDKInfo(bundle);
    }

    @Override
    public void setUpCustomerService(String gameID, String zoneID) {
        SDKHelper.setUpCustomerService(gameID, zoneID);
    }

    @Override
    public void showCustomerServicePage(String extrainfo) {
        SDKHelper.showCustomerServicePage(extrainfo);
    }

    @Override
    public void setCustomerServiceDebug(boolean isdebug) {
        SDKHelper.setCustomerServiceDebug(isdebug);
    }

    @Override
    public void queryThirdPartUserInfo() {
        SDKHelper.queryThirdPartUserInfo();
    }

    @Override
    public String queryCurrentUserInfo() {
        // One of the few wrappers that return a value: the SDK's string is passed back as it is.
        return SDKHelper.queryCurrentUserInfo();
    }

    @Override
    public void setLocale(String language) {
        SDKHelper.setLocale(language);
    }

    @Override
    public void switchTolanguage(String language) {
        SDKHelper.switchTolanguage(language);
    }

    @Override
    public void enableAliLogReport(boolean isEnable) {
        SDKHelper.enableAliLogReport(isEnable);
    }

    @Override
    public void checkEmulator() {
        // Unlike most wrappers around it, checkEmulator needs the activity.
        SDKHelper.checkEmulator(mActivity);
    }

    @Override
    public boolean isWhiteUser() {
        return SDKHelper.isWhiteUser();
    }

    @Override
    public String getAppId() {
        return SDKHelper.getAppId();
    }

    @Override
    public void startWeChatMiniProgram(String userName, String path, String miniWxAppId, String version) {
        SDKHelper.startWeChatMiniProgram(userName, path, miniWxAppId, version);
    }

    @Override
    public void showSDKWebview(String extrainfo) {
        SDKHelper.showSDKWebview(extrainfo);
    }

    @Override
    public void startProtocolViewV2Confirm() {
        SDKHelper.startProtocolViewV2Confirm(mActivity);
    }

    /**
     * The protocol page is shown only on the first launch; the player's answer comes back as
     * code 5.
     */
    @Override
    public void showPrivacyFirstLaunch() {
        // isFirstLaunch is given the application object, not the activity.
        if (isFirstLaunch(mApp)) {
            // This goes through the class's own startProtocolViewV2Confirm, so mActivity must
            // already be set.
            startProtocolViewV2Confirm();
        }
    }

    @Override
    public void setAchievementSteps(String id, int step) {
        SDKHelper.setAchievementSteps(id, step);
    }

    @Override
    public void loadAchievements() {
        SDKHelper.loadAchievements();
    }

    @Override
    public void showAchievements() {
        SDKHelper.showAchievements();
    }

    @Override
    public void getOaid() {
        // Nothing is returned here; the SDK is only given the activity.
        SDKHelper.getOaid(mActivity);
    }
}
