/*
 * Overrides ISDKInterface to connect the game's native layer to the LilithUILess SDK instance and
 * related helpers for login, payment, reporting, customer service, forum, sharing, device info and
 * achievements. Arguments arrive as plain values or Bundles and are turned into SDK parameter
 * objects. Most results come back through asynchronous SDK callbacks and are flattened into
 * strings or JSON text. That text is pushed to native code through
 * IJavaInterface.nativeMsgCallback or JavaInterface.nativeMsgCallback, keyed by an integer message
 * code. Shared state lives in the Platform singleton, which supplies the current activity, the
 * tablet-mode check and the launchPupAuth flag.
 */
package com.solravik.igame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.solravik.igame.platform.Platform;
import com.google.firebase.FirebaseApp;
import com.galnotra.sdk.CustomerServiceInterface;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SDKRemoteCallback;
import com.galnotra.sdk.achievement.AchievementInfo;
import com.galnotra.sdk.achievement.AchievementLoadCallback;
import com.galnotra.sdk.achievement.AchievementSubmitCallback;
import com.galnotra.sdk.achievement.AchievementUICallback;
import com.galnotra.sdk.achievement.LLHAchievement;
import com.galnotra.sdk.base.model.ExportApplicationInfo;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.base.pupauth.PupAuthManager;
import com.galnotra.sdk.base.pupauth.PupAuthNotifyCallback;
import com.galnotra.sdk.base.strategy.pay.google.model.DisposableGoods;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;
import com.galnotra.sdk.common.callback.DeviceCheckCallback;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.ReportUtil;
import com.galnotra.sdk.core.async.SimpleResultCallback;
import com.galnotra.sdk.gamekit.devicescore.DeviceScoreManager;
import com.galnotra.sdk.gamekit.fau.FauKitServiceFactory;
import com.galnotra.sdk.gamekit.fau.FauResultCallback;
import com.galnotra.sdk.logalihelper.AliLogApplication;
import com.galnotra.sdk.logalihelper.contant.LogType;
import com.galnotra.sdk.payment.LLHProductPayParams;
import com.galnotra.sdk.payment.cashier.CashierOptionParams;
import com.galnotra.sdk.payment.cashier.LLHStoreKitCashierConfig;
import com.galnotra.sdk.payment.cashier.LLHStoreKitPaymentPreference;
import com.galnotra.sdk.payment.iap.IapProductType;
import com.galnotra.sdk.payment.iap.IapServiceFactory;
import com.galnotra.sdk.report.LLHReport;
import com.galnotra.sdk.report.dap.DAPEvent;
import com.galnotra.sdk.report.dap.DAPPurchaseEvent;
import com.galnotra.sdk.special.uiless.LilithUILess;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.ISDKInterface;
import sdk.SDKHelper;

import sh.lilith.lilithforum.ForumLoginParam;
import sh.lilith.lilithforum.LLFCallback;
import sh.lilith.lilithforum.LilithForum;
import sh.lilith.lilithforum.OrientationMode;

public class SDKInterface extends ISDKInterface
{

    /**
     * Log tag shared by most methods here; some log calls use literal tags instead.
     */
    private static String TAG = "[igame]";

    /**
     * Start-up entry point. It initializes Firebase, then calls init on the LilithUILess instance
     * that most other methods fetch, and then applies the default locale and an orientation before
     * registering the pup-auth callback.
     */
    @Override
    public void initApp(Application application)
    {
        FirebaseApp.initializeApp(application.getApplicationContext());
        LilithSDK.getInstance(LilithUILess.class).init(application);
        LilithSDK.getInstance(LilithUILess.class).setLocale(Locale.getDefault());
        // Tablet mode picks landscape and anything else picks portrait. showSDKWebview uses the
        // same rule with the no-argument isTabletMode overload.
        setSDKOrientation(Platform.getInstance().isTabletMode(application) ?
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :    //横屏
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Log.i(TAG, Platform.getInstance().mPackageName);
        Platform.getInstance().getParameters();

        // Registered once at init, so it fires whenever the SDK is ready to show the pup-auth
        // screen, including before any user has logged in.
        PupAuthManager.INSTANCE.registerPupAuthCallback(new PupAuthNotifyCallback() {
            @SuppressLint("LongLogTag")
            @Override
            public void onReadyShow(@NonNull String pupAuthInfo)
            {
                // The flag is set before the login check, so it stays true even when no screen is
                // launched here. In that case only the flag records the event.
                Platform.getInstance().launchPupAuth = true;
                // The activity is started immediately only while queryCurrentUser returns a user.
                if (LilithSDK.getInstance().queryCurrentUser() != null) // 用户已登录
                {
                    PupAuthManager.INSTANCE.startPupAuthActivity(Platform.getInstance().getActivity());
                }
                Log.d(TAG, "onReadyShow: " + pupAuthInfo);
            }
        });
    }

    @Override
    public void setSDKOrientation(int orientation)
    {
        LilithSDK.getInstance(LilithUILess.class).setOrientation(orientation);
    }

    @Override
    public void login(Activity activity)
    {
        LilithSDK.getInstance(LilithUILess.class).startLogin(activity);
    }

    @Override
    public void showLogin(Activity activity)
    {
        LilithSDK.getInstance(LilithUILess.class).showSwitchAccount(activity);
    }

    @Override
    public void switchOrLink(Activity activity)
    {
        LilithSDK.getInstance(LilithUILess.class).switchOrLinkAccount(activity);
    }

    @Override
    public void link(Activity activity)
    {
        LilithSDK.getInstance(LilithUILess.class).startBindEmailUseSDK(activity);
    }

    @Override
    public void logout()
    {
        LilithSDK.getInstance(LilithUILess.class).logout();
    }

    /**
     * Splits the requested IDs into in-app and subscription groups and queries each group
     * separately, skipping a group that is empty. Only the in-app query reports back to native
     * code. productIDs and each element must be non-null, because length and indexOf are called on
     * them.
     */
    @SuppressLint("LongLogTag")
    @Override
    public void querySku(String[] productIDs)
    {
        Log.d("igame", "querySku start");
        List<String> inapp = new ArrayList<String>();
        List<String> Sub = new ArrayList<String>();
        for (int i = 0; i < productIDs.length; i++)
        {
            String pName = productIDs[i];
            // The test matches "sub" anywhere in the ID and is case-sensitive. For example,
            // ["gem_100", "vip_sub_m", "subway"] sends "gem_100" to the in-app list and the other
            // two to the subscription list.
            if (pName.indexOf("sub") >= 0)
            {
                Sub.add(productIDs[i]);
            }
            else
            {
                inapp.add(productIDs[i]);
            }
        }
        // Copies each list into an array because both SDK query methods take String[].
        String[] _productIDsInapp = new String[inapp.size()];
        for (int i = 0; i < inapp.size(); i++)
        {
            _productIDsInapp[i] = inapp.get(i);
        }

        String[] _productIDsSub = new String[Sub.size()];

        for (int i = 0; i < Sub.size(); i++)
        {
            _productIDsSub[i] = Sub.get(i);
        }

        // With no in-app IDs, no query is made and message code 15 is never sent.
        if (_productIDsInapp.length > 0)
            LilithSDK.getInstance(LilithUILess.class).querySkuItemDetails(_productIDsInapp, new SDKRemoteCallback()
            {
                @SuppressLint("LongLogTag")
                @Override
                public void onCallback(boolean result, int errCode, Bundle data)
                {
                    Log.d("igame", "querySku result: " + result + " errCode:" + errCode);
                    // A failed query, a null bundle or a bundle without "google_orders" produces
                    // no callback at all, so native code gets no reply in those cases.
                    if (result && data != null)
                    {
                        if (data.containsKey("google_orders"))
                        {
                        List<GoogleOrder> googleOrders = (List<GoogleOrder>)data.getSerializable("google_orders");//gets data from bundle
                        JSONObject o = new JSONObject();

                        // Builds one JSON object keyed by product ID. A repeated product ID
                        // overwrites the earlier entry.
                        for (GoogleOrder googleOrder1 : googleOrders)
                        {
                            try
                            {
                                JSONObject obj = new JSONObject();
                                DisposableGoods disposableGoods = googleOrder1.getDisposableGoods();
                                obj.put("productId", disposableGoods.getProductId());
                                obj.put("formattedPrice", disposableGoods.getFormattedPrice());
                                obj.put("priceAmountMicros", disposableGoods.getPriceAmountMicros());
                                obj.put("priceCurrencyCode", disposableGoods.getPriceCurrencyCode());
                                obj.put("sdkConvertSymbol", disposableGoods.getSdkConvertSymbol());
                                obj.put("sdkConvertCurrencyCodeWithSymbol", disposableGoods.getSdkConvertCurrencyCodeWithSymbol());
                                obj.put("quantity", disposableGoods.getQuantity());
                                obj.put("state", disposableGoods.getState());
                                obj.put("price", disposableGoods.getPrice());
                                // Each value is stored as JSON text (obj.toString()), not as a
                                // nested object, so the receiver must parse each entry a second
                                // time. loadAchievements nests real objects instead.
                                o.put(disposableGoods.getProductId(), obj.toString());
                            }
                            catch (JSONException e)
                            {
                                // A JSON error drops only that product; the loop continues with
                                // the remaining orders.
                                e.printStackTrace();
                            }
                        }
                        // Sent once, after all orders are processed. It can be "{}" if every entry
                        // failed.
                        IJavaInterface.nativeMsgCallback(15, o.toString());
                        }
                    }
                }
            });

        if (_productIDsSub.length > 0)
            LilithSDK.getInstance(LilithUILess.class).querySkuItemDetailsSub(_productIDsSub, new SDKRemoteCallback()
            {
                @SuppressLint("LongLogTag")
                @Override
                public void onCallback(boolean result, int errCode, Bundle data)
                {
                    Log.d("igame", "querySku sub result: " + result);
                    if (result && data != null)
                    {
                        data.containsKey("skus");
                    }
                }
            });
    }

    /**
     * Builds payment parameters for a one-time in-app product. Cashier options are read from the
     * JSON under the "extra" key of SDKHelper's shared extra-data Bundle, while the extraData
     * argument is passed through unchanged as order data.
     */
    @SuppressLint("LongLogTag")
    @Override
    public void pay(Activity activity, String productID, String extraData)
    {

        Bundle _extra_rif = SDKHelper.getExtraData();
        Boolean forceIAP = false;
        Integer productQuantity = null;
        String bonusName = null;
        String paymentTraceId = null;
            // Any failure falls back to the defaults above and the payment still starts. That
            // includes a null Bundle, which throws NullPointerException when getString is called
            // on it, and malformed JSON.
            try 
            {
                String test = _extra_rif.getString("extra", null);
                if (test != null)
                        {
                            JSONObject json = new JSONObject(test);
                            forceIAP = json.optBoolean("forceIAP", false);
                            bonusName = json.optString("bonusName", null);
                            // optInt returns 0 when the key is absent, so productQuantity is null
                            // only when there is no "extra" JSON at all. For example,
                            // {"forceIAP":true,"bonusQuantity":3} gives forceIAP=true,
                            // bonusName=null, quantity=3 and paymentTraceId=null.
                            productQuantity = json.optInt("bonusQuantity", 0);
                            paymentTraceId = json.optString("paymentTraceId", null);
                        }
            } 
            catch (Exception e) 
            {
                e.printStackTrace();
            }

        // The product type is fixed; subscriptions are never bought through this path.
        IapProductType iapProductType = IapProductType.INAPP;
        Log.d("SDKInterface", "pay: " + "with type startPay" + ", productType=" + iapProductType + ", forceIAP=" + forceIAP
                + ", bonusName=" + bonusName + ", bonusQuantity=" + productQuantity + ", paymentTraceId=" + paymentTraceId);
        LLHProductPayParams llhProductPayParams = new LLHProductPayParams(productID, iapProductType, extraData, null);
        // The payment preference is always CASHIER; only forceIAP, bonus and trace ID vary per
        // call.
        llhProductPayParams.setCashierOptionParams(new CashierOptionParams(forceIAP, bonusName, productQuantity, LLHStoreKitPaymentPreference.CASHIER, paymentTraceId));
        LilithSDK.getInstance().startPay(activity, llhProductPayParams);
    }

    @Override
    public void refreshUnHandledPurchase()
    {
        LilithSDK.getInstance().refreshUnHandledPurchase();
    }

    @Override
    public void onConsumeGoods(String[] productIDs, String[] productTokens)
    {
        // If either array is null the call is silently skipped. The two arrays' lengths are not
        // compared here.
        if (productIDs != null && productTokens !=null) //  两个数组都不能为空
        {
            LilithSDK.getInstance(LilithUILess.class).consumeGoods(productIDs, productTokens);
        }
    }

    @Override
    public void onApplicationTerminate()
    {
        LilithSDK.getInstance(LilithUILess.class).unInit();
    }

    @Override
    public boolean getSdkDebugSwitch()
    {
        return LilithSDK.getInstance(LilithUILess.class).isDebugMode();
    }

    /**
     * Asynchronous. The result always comes back on message code 33: JSON text on success, or an
     * empty string plus the error code and message on failure.
     */
    @Override
    public void getDeviceSocInfo()
    {
        DeviceScoreManager.INSTANCE.getDeviceScoreAsync(true, new SimpleResultCallback<JSONObject, Unit>() {
            @Override
            public void onSuccess(JSONObject data) {
                String stringData = data.toString();
                IJavaInterface.nativeMsgCallback(33, stringData);
                Log.d(TAG, "[QM]DeviceScore getDeviceSocInfo success, data:" + stringData);
            }

            @Override
            public void onError(int errCode, String errMessage, Unit data) {
                String strErrCode = Integer.toString(errCode);
                // The error code is sent as a decimal string, so native code receives four string
                // fields here against two on success.
                IJavaInterface.nativeMsgCallback(33, "", strErrCode, errMessage);
                Log.d(TAG, "[QM]DeviceScore getDeviceSocInfo error, data: errCode:" + strErrCode + " errMsg:" + errMessage);
            }
        });
    }

    @Override
    public void getMobileScoreByDefineCachedTime(int expireTime)
    {
        LilithSDK.getInstance(LilithUILess.class).getMobileScoreByDefineCachedTime(expireTime);
    }

    @Override
    public void startProtocolViewV2Confirm(Activity activity)
    {
        LilithSDK.getInstance(LilithUILess.class).startProtocolViewV2Confirm(activity);
    }

    /**
     * Sends a DAP event whose parameters come from the varargs via ReportUtil, and returns true
     * regardless of what the send does.
     */
    @Override
    public boolean report(String event_name, String event_value, String... eventKeyAndValue)
    {
        Map<String, String> paras = ReportUtil.createParameterMapFromArray(eventKeyAndValue);
        DAPEvent event = new DAPEvent(event_name);
        event.setParams(paras);
        LLHReport.INSTANCE.sendDAPEvent(event);
        return true;
    }

    /**
     * Same as report, but builds a purchase event carrying product ID, price and currency. The
     * event name is not passed to DAPPurchaseEvent.
     */
    @Override
    public boolean reportWithRevenue(String event_name, String event_value, String iap_product_id, String price_currency_code, double price, String... eventKeyAndValue)
    {
        Map<String, String> paras = ReportUtil.createParameterMapFromArray(eventKeyAndValue);
        DAPPurchaseEvent dapPurchaseEvent = new DAPPurchaseEvent(iap_product_id, price, price_currency_code);
        dapPurchaseEvent.setParams(paras);
        LLHReport.INSTANCE.sendDAPEvent(dapPurchaseEvent);
        return true;
    }

    @Override
    public boolean reportJsonToLilithImmediate(String type, String message)
    {
        LilithSDK.getInstance().reportJsonToLilithImmediate(type, message);
        return true;
    }

    @Override
    public void setLilithSDKInfo(Bundle params)
    {
        setLilithSDKInfoFormaL(params);
    }

    /**
     * Copies the SLS tag map into JSON and sends it on code 63. The status is "success" only when
     * the map is non-empty, so an empty map still sends "{}" with "fail".
     */
    @Override
    public void GetSLSTagParams(Context context)
    {
        Map<String, String> slsTagParams = LLHReport.INSTANCE.getSLSTagParam(context);
        JSONObject o = new JSONObject();
        try
        {
            for (Map.Entry<String, String> pair : slsTagParams.entrySet())
            {
                o.put(pair.getKey(), pair.getValue());
            }
            IJavaInterface.nativeMsgCallback(63, slsTagParams.size() > 0 ? "success" : "fail", o.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as GetSLSTagParams, but for the common parameters and on code 64.
     */
    @Override
    public void GetSLSCommonParams()
    {
        Map<String, String> slsTagParams = LLHReport.INSTANCE.getSLSCommonParam();
        JSONObject o = new JSONObject();
        try
        {
            for (Map.Entry<String, String> pair : slsTagParams.entrySet())
            {
                o.put(pair.getKey(), pair.getValue());
            }
            IJavaInterface.nativeMsgCallback(64, slsTagParams.size() > 0 ? "success" : "fail", o.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void SendClientLog(String eventName, HashMap<String, String> eventMap)
    {
        LLHReport.INSTANCE.sendClientLog(eventName, eventMap);
    }

    @Override
    public void queryThirdPartUserInfo()
    {
        LilithSDK.getInstance(LilithUILess.class).queryThirdPartUserInfo();
    }

    /**
     * Synchronous. Returns "" when no user is logged in. Otherwise it returns JSON text containing
     * only the flags that apply, with string values such as "true", so a user with nothing bound
     * still yields "{}".
     */
    @Override
    public String queryCurrentUserInfo()
    {
        JSONObject o = new JSONObject();
        User user = LilithSDK.getInstance().queryCurrentUser();
        if (user == null)
        {
            return "";
        }
        try
        {
            UserInfo userInfo = user.userInfo;
            // Parses login type values 2 and 9 through LoginType.parseValue and checks each
            // against the user's bound types. The JSON key names are the only labels the code
            // gives them.
            LoginType _FBtype = LoginType.parseValue(2, -1);
            if (userInfo.getBoundLoginTypes().contains(_FBtype))
            {
                o.put("TYPE_VALUE_FACEBOOK_LOGIN", "true");
            }
            LoginType _GGtype = LoginType.parseValue(9, -1);
            if (userInfo.getBoundLoginTypes().contains(_GGtype))
            {
                o.put("TYPE_VALUE_GOOGLE_LOGIN", "true");
            }
            if (userInfo.isNewReg())
            {
                o.put("NEW_REG", "true");
            }
            String _phone = userInfo.getBindPhone();
            // Only an exact empty string is filtered out. A null phone passes this check, but
            // org.json's put with a null value removes the key, so the key is still absent.
            if (!"".equals(_phone))
            {
                o.put("SDK_BIND_PHONE_NUM", _phone);
            }
            String _bindEmail = userInfo.getBindEmail();
            if (!"".equals(_bindEmail))
            {
                o.put("SDK_BIND_EMAIL", _bindEmail);
            }
            String _lilithId = LilithSDK.getInstance().queryLilithId();
            if (!"".equals(_lilithId))
            {
                o.put("LILITH_ID", _lilithId);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // On a JSON error, whatever was added before the failure is still returned.
        return o.toString();
    }

    @Override
    public void setCustomerServiceDebug(boolean debug)
    {
        LilithSDK.getInstance(LilithUILess.class).setCustomerServiceDebug(debug);
    }

    /**
     * Registers a listener that forwards notification states to native message code 4.
     */
    @SuppressLint("LongLogTag")
    @Override
    public void setUpCustomerService(String serviceId, String serviceKey)
    {
        LilithSDK.getInstance(LilithUILess.class).setUpCustomerService(serviceId, serviceKey, new CustomerServiceInterface.CustomerServiceListener() {
            @Override
            public void onReceiveNotification(int receiveNotification)
            {
                Log.e("setUpCustomerService", "=== onReceiveNotification === " + receiveNotification);
                // 2 is sent as "0" and 1 as "1". Any other value is logged and not forwarded.
                switch (receiveNotification)
                {
                    case 2:
                        JavaInterface.nativeMsgCallback(4, Integer.toString(0));
                        break;
                    case 1:
                        JavaInterface.nativeMsgCallback(4, Integer.toString(1));
                        break;
                }
            }
        });
    }

    @Override
    public void showCustomerServicePage(String customerId)
    {
        JSONObject cus_unit = new JSONObject();
        try
        {
            cus_unit.put("key", "value");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        LilithSDK.getInstance(LilithUILess.class).showCustomerServicePage(customerId);
    }

    @Override
    public String getAppId()
    {
        String appId = LilithSDK.getInstance(LilithUILess.class).getAppId();
        Log.d(TAG, "getAppId:" + appId);
        return appId;
    }

    /**
     * Splits a tag such as "zh_CN" into Locale("zh", "CN"). "en" becomes Locale("en", ""), and
     * parts after the second, as in "a_b_c", are dropped. A null lang throws NullPointerException
     * at split.
     */
    @Override
    public void setLocale(String lang)
    {
        Log.d(TAG, "setLocale: " + lang);
        String[] langs = lang.split("_");
        String _lang = "";
        String _var = "";
        for (int i = 0; i < langs.length; i++)
        {
            if (i == 0)
            {
                // 第一个是语言
                _lang = langs[i];
            }
            else if (i == 1)
            {
                // 第二个是地区
                _var = langs[i];
            }
        }
        LilithSDK.getInstance(LilithUILess.class).setLocale(new Locale(_lang, _var));
    }

    /**
     * Collects device and app identifiers from the SDK export info and DeviceUtils into one JSON
     * object, sent on code 38. Nothing is sent if a JSON error occurs.
     */
    @Override
    public void ExportApplicationInfo(Context context)
    {
        ExportApplicationInfo eai = LilithSDK.getInstance().getExportApplicationInfo();
        JSONObject application_info = new JSONObject();
        try
        {
            application_info.put("device_id", DeviceUtils.getDeviceId(context));
            application_info.put("android_id", eai.getAndroidId());
            application_info.put("google_aid", eai.getGoogleAid());
            application_info.put("os_system", eai.getOs());
            application_info.put("os_version", eai.getOsVersion());
            application_info.put("device_model", eai.getDeviceModel());
            application_info.put("is_emu", DeviceUtils.isEmulator());
            application_info.put("is_harmony_os", DeviceUtils.isHarmonyOS());
            application_info.put("app_id", eai.getAppID());
            application_info.put("package_name", eai.getPackageName());
            application_info.put("game_id", eai.getGameID());
            application_info.put("channel_id", eai.getChannel());
            application_info.put("sdk_version", AppUtils.getSDKVersionName(context));
            JavaInterface.nativeMsgCallback(38, application_info.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public boolean is32bitDevice()
    {
        String abi = DeviceUtils.getDeviceAbi();
        // True for the 32-bit ABIs: x86 and ARM (armeabi, armeabi-v7a).
        if (abi.equals("x86") || abi.startsWith("armeabi"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    //设置游戏中的角色基本信息。
    private void setLilithSDKInfoFormaL(Bundle params)
    {
        Log.d(TAG, "setLilithSDKInfo");
        RoleInfo roleInfo = new RoleInfo();

        String roleId = params.getString("roleId", "0");
        String roleName = params.getString("roleName", "0");
        String serverId = params.getString("serverId", "0");
        String serverName = params.getString("serverName", "0");
        String guildId = params.getString("guildId", "0");
        String guildName = params.getString("guildName", "0");
        String roleLevel = params.getString("level", "0");
        String vipLevel = params.getString("vipLevel", "0");
        String balance = params.getString("balance", "0");
        String roleCTime = params.getString("createRoleTime", "0");
        String eventType = params.getString("eventType", "0");

        roleInfo.setRoleId(roleId);
        roleInfo.setRoleName(roleName);
        roleInfo.setServerId(Long.parseLong(serverId));
        roleInfo.setServerName(serverName);
        roleInfo.setGuidId(Long.parseLong(guildId));
        roleInfo.setGuidName(guildName);
        roleInfo.setLevel(Integer.parseInt(roleLevel));
        roleInfo.setVipLevel(Integer.parseInt(vipLevel));
        // Balance is parsed as an int, so values above 2147483647 throw, whereas server ID, guild
        // ID and creation time are parsed as long.
        roleInfo.setBalance(Integer.parseInt(balance));
        roleInfo.setCreateRoleTime(Long.parseLong(roleCTime));
        Activity activity = Platform.getInstance().getActivity();
        // eventType is parsed to an int and passed as the report type, together with the
        // platform's current activity.
        LilithSDK.getInstance(LilithUILess.class).reportRoleInfo(activity, Integer.parseInt(eventType), roleInfo);
    }

    @Override
    public void reportOnCreate(Activity activity)
    {
        LilithSDK.getInstance(LilithUILess.class).reportOnCreate(activity);
    }

    @Override
    public void loadCustomData()
    {
        LilithSDK.getInstance(LilithUILess.class).loadCustomData();
    }

    @Override
    public void saveCustomData(Map<String, String> params)
    {
        LilithSDK.getInstance(LilithUILess.class).saveCustomData(params);
    }

    @Override
    public void getLabParams(String section, String key, String defaultValue)
    {
        LilithSDK.getInstance(LilithUILess.class).getLABParams(section, key, defaultValue);
    }

    /**
     * Asynchronous upload. Code 52 carries "success" plus the SDK message, or only "fail" with the
     * message logged.
     */
    @Override
    public void uploadFile(String filePath, long fileSize)
    {
        FauKitServiceFactory.getInstance().uploadFile(filePath, fileSize, new FauResultCallback()
        {
            @Override
            public void onResult(boolean result, int errCode, String msg)
            {
                if (result)
                {
                    IJavaInterface.nativeMsgCallback(52, "success", msg);
                }
                else
                {
                    Log.e(TAG, msg);
                    IJavaInterface.nativeMsgCallback(52, "fail");
                }
            }

            // Progress updates are not forwarded to native code.
            @Override
            public void onProgress(float v)
            {

            }
        });
    }

    /**
     * Passes the login details straight into ForumLoginParam. The language argument is not part of
     * that object.
     */
    @Override
    public void forumLogin(String forumId, String encyrptedUserId, String displayedUserName, String avatarURL, long level, String loginToken, String lang, boolean timezoneWithGMT8)
    {
        ForumLoginParam fp = new ForumLoginParam(forumId, encyrptedUserId, displayedUserName, avatarURL, level, loginToken, timezoneWithGMT8);
        LilithForum.INSTANCE.login(fp);
    }

    /**
     * Chooses the show overload from the nulls, always with ROTATABLE orientation. forumId is only
     * looked at when userId is non-null, so (null, "f1") opens the plain forum view.
     */
    @Override
    public void forumShow(String userId, String forumId, boolean isFullscreen)
    {
        if (null == userId)
        {
            LilithForum.show(OrientationMode.ROTATABLE);
        }
        else
        {
            if (null == forumId)
            {
                LilithForum.show(userId, OrientationMode.ROTATABLE);
            }
            else
            {
                LilithForum.show(userId, forumId, OrientationMode.ROTATABLE);
            }
        }
    }

    @Override
    public void forumHide()
    {
        LilithForum.hide();
    }

    @Override
    public void forumSetCallback()
    {
        // Statuses 1 and 2 are forwarded on code 53 as the same digit. Other statuses and the
        // message text are dropped.
        LilithForum.setCallback(new LLFCallback() {
            @Override
            public void callback(int status, String msg)
            {
                switch (status)
                {
                    case 1:
                        JavaInterface.nativeMsgCallback(53, "1");
                        break;
                    case 2:
                        JavaInterface.nativeMsgCallback(53, "2");
                        break;
                }
            }
        });
    }

    @Override
    public void showSDKWebview(String url)
    {
        // Opens the URL in the SDK's full-screen browser on the platform's current activity. The
        // log line is diagnostic only.
        Activity activity = Platform.getInstance().getActivity();
        LilithSDK.getInstance(LilithUILess.class).startFullScreenBrowserActivity(activity, url,
                Platform.getInstance().isTabletMode() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Log.d(TAG, "showBrowser: " + isMIUI() + " " + Build.VERSION.SDK_INT + " " + url);

    }

    /**
     * param must be JSON with "url" (a local file path) and "title". A missing key throws
     * JSONException, which is caught, so nothing is shared or sent.
     */
    @SuppressLint("LongLogTag")
    @Override
    public void shareMedia(String type, String param)
    {
        try
        {
            JSONObject obj = new JSONObject(param);
            String pathStr = obj.getString("url");
            String content = obj.getString("title");
            Activity activity = Platform.getInstance().getActivity();
            File shareFile = new File(pathStr);
            // A missing file only prints to stdout and sends no code 27 message, so native code
            // gets no reply.
            if (!shareFile.exists())
            {
                System.out.println(pathStr + "not exist!");
            }
            else
            {
                String absPath = shareFile.getAbsolutePath();

                // "system" and "wechat" report code 27 with the absolute path right after starting
                // the share, without waiting for a result.
                if (type.equals("system"))
                {
                    LilithSDK.getInstance().share(activity, 10, content, shareFile.getAbsolutePath());
                    JavaInterface.nativeMsgCallback(27, absPath);
                    return;
                }

                if (type.equals("wechat"))
                {
                    // The "wechat" branch additionally needs an integer "wechat_type" in param.
                    int wechat_type = obj.getInt("wechat_type");
                    LilithSDK.getInstance().wechatSharePhoto(activity, wechat_type, shareFile.getAbsolutePath());
                    JavaInterface.nativeMsgCallback(27, absPath);
                    return;
                }

                if (type.equals("qq"))
                {
                    // The remaining branches report from the SDK callback as " <flag> <code>". For
                    // example, (false, 0) arrives as " false 0".
                    LilithSDK.getInstance().qqSharePhoto(activity, shareFile.getAbsolutePath(), "剑与远征：启程", 2, new SDKRemoteCallback() {
                        @Override
                        public void onCallback(boolean isCanceled, int failCode, Bundle bundle) {
                            String msg = " " + isCanceled + " " + failCode;
                            Log.e(TAG, "onCallback: " + msg);
                            JavaInterface.nativeMsgCallback(27, msg);
                        }
                    });

                    return;
                }

                if (type.equals("instagram"))
                {
                    // The "instagram" branch additionally needs "bg_url". The background path is
                    // not checked for existence the way the main file is.
                    String bgPath = obj.getString("bg_url");
                    File bgFile = new File(bgPath);
                    LilithSDK.getInstance().instagramShareToStories(activity, shareFile.getAbsolutePath(), bgFile.getAbsolutePath(), new SDKRemoteCallback() {
                        @Override
                        public void onCallback(boolean isCanceled, int failCode, Bundle bundle) {
                            String msg = " " + isCanceled + " " + failCode;
                            Log.e(TAG, "onCallback: " + msg);
                            JavaInterface.nativeMsgCallback(27, msg);
                        }
                    });
                    return;
                }

                if (type.equals("facebook"))
                {
                    LilithSDK.getInstance().facebookSharePhoto(activity, content, shareFile.getAbsolutePath(), new SDKRemoteCallback() {
                        @Override
                        public void onCallback(boolean isCanceled, int failCode, Bundle bundle) {
                            String msg = " " + isCanceled + " " + failCode;
                            Log.e(TAG, "onCallback: " + msg);
                            JavaInterface.nativeMsgCallback(27, msg);
                        }
                    });
                    return;
                }

                if (type.equals("twitter"))
                {
                    LilithSDK.getInstance().twitterSharePhoto(activity, content, shareFile.getAbsolutePath(), new SDKRemoteCallback() {
                        @Override
                        public void onCallback(boolean isCanceled, int failCode, Bundle bundle) {
                            String msg = " " + isCanceled + " " + failCode;
                            Log.e(TAG, "onCallback: " + msg);
                            JavaInterface.nativeMsgCallback(27, msg);
                        }
                    });
                    return;
                }

                // An unrecognized type matches no branch and returns without any callback.
                if (type.equals("discord"))
                {
                    LilithSDK.getInstance().discordShare(activity, 10, content, shareFile.getAbsolutePath(), new SDKRemoteCallback() {
                        @Override
                        public void onCallback(boolean isCanceled, int failCode, Bundle bundle) {
                            String msg = " " + isCanceled + " " + failCode;
                            Log.e(TAG, "onCallback: " + msg);
                            JavaInterface.nativeMsgCallback(27, msg);
                        }
                    });
                    return;
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Applies the same flag to both the SDK and game debug log types.
     */
    @Override
    public void enableAliLogReport(boolean enable)
    {
        AliLogApplication.getInstance().enableLogReport(LogType.LOGGER_SDK_DEBUG, enable);
        AliLogApplication.getInstance().enableLogReport(LogType.LOGGER_GAME_DEBUG, enable);
    }

    @Override
    public void checkEmulator(Context context)
    {
        // The score is forwarded on code 45 as a decimal string.
        DeviceUtils.deviceCheck(context, new DeviceCheckCallback() {
            @Override
            public void checkScore(int score) {
                IJavaInterface.nativeMsgCallback(45, String.valueOf(score));
            }
        });
    }

    @Override
    public void getStoreCountryCode()
    {
        // Exactly one code 66 message is sent per callback. Null, empty and error cases all send
        // "", so native code cannot tell them apart.
        IapServiceFactory.getInstance().getStoreCountryCode(new SimpleResultCallback<String, String>() {
            @Override
            public void onSuccess(String countryCode) {
                if(countryCode != null && !countryCode.isEmpty())
                {
                    IJavaInterface.nativeMsgCallback(66, countryCode);
                }
                else
                {
                    IJavaInterface.nativeMsgCallback(66, "");
                }
            }

            @Override
            public void onError(int errCode, String errMsg, String o) {
                IJavaInterface.nativeMsgCallback(66, "");
            }
        });
    }

    /**
     * Reports on code 72 as two strings, enabled flag then last payment type. Any failure, whether
     * in the call, the callback body or the SDK error path, sends "false" and "error".
     */
    @Override
    public void getCashierConfig()
    {
        try
        {
            LilithSDK.getInstance().getCashierConfig(new SimpleResultCallback<LLHStoreKitCashierConfig, Unit>() {
                @Override
                public void onSuccess(LLHStoreKitCashierConfig llhStoreKitCashierConfig) {
                    try
                    {
                        Boolean cashierEnabled = llhStoreKitCashierConfig.getCashierEnabled();
                        // A null Boolean counts as disabled, and a null last platform sends ""
                        // rather than "error".
                        String enabledStr = (cashierEnabled != null && cashierEnabled) ? "true" : "false";
                        LLHStoreKitPaymentPreference lastPaymentPlatform = llhStoreKitCashierConfig.getLastPaymentPlatform();
                        String lastPayment = lastPaymentPlatform != null ? lastPaymentPlatform.getType() : "";
                        IJavaInterface.nativeMsgCallback(72, enabledStr, lastPayment);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                        IJavaInterface.nativeMsgCallback(72, "false", "error");
                    }
                }

                @Override
                public void onError(int errCode, String errMsg, Unit ext) {
                    IJavaInterface.nativeMsgCallback(72, "false", "error");
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            IJavaInterface.nativeMsgCallback(72, "false", "error");
        }
    }

    @Override
    public void setAchievementSteps(String achievementId, int steps)
    {
        // Result goes to code 74 as "success" or "fail", paired with the achievement ID so
        // concurrent submissions can be matched.
        LLHAchievement.setAchievementSteps(achievementId, steps, new AchievementSubmitCallback() {
            @Override
            public void onResult(boolean result, int errCode, String errString)
            {
                Log.d(TAG, "setAchievementSteps result: " + result + ", code: " + errCode + ", msg: " + errString);
                if (result)
                {
                    IJavaInterface.nativeMsgCallback(74, "success", achievementId);
                }
                else
                {
                    IJavaInterface.nativeMsgCallback(74, "fail", achievementId);
                }
            }
        });
    }

    @Override
    public void loadAchievements()
    {
        // Always sends code 75, even when the load failed. A null list gives "{}", and entries are
        // nested objects keyed by ID, where a duplicate ID overwrites the earlier one.
        LLHAchievement.loadAchievements(new AchievementLoadCallback()
        {
            @Override
            public void onResult(boolean result, int errCode, String errString, List<AchievementInfo> loadedList)
            {
                Log.d(TAG, "loadAchievements result: " + result + ", code: " + errCode + ", msg: " + errString);
                JSONObject o = new JSONObject();
                if(loadedList != null)
                {
                    for (AchievementInfo info : loadedList)
                    {
                        try
                        {
                            JSONObject obj = new JSONObject();
                            obj.put("id", info.getId());
                            obj.put("name", info.getName());
                            obj.put("percent", info.getPercentComplete());
                            obj.put("currentSteps", info.getCurrentSteps());
                            obj.put("totalSteps", info.getTotalSteps());
                            obj.put("state", info.getState().toString());
                            o.put(info.getId(), obj);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                IJavaInterface.nativeMsgCallback(75, o.toString());
            }
        });
    }

    @Override
    public void showAchievements()
    {
        // Only success or failure reaches native code, on code 76; the error details are logged
        // only.
        LLHAchievement.showAchievementsUI(new AchievementUICallback()
        {
            @Override
            public void onResult(boolean result, int errCode, String errString)
            {
                Log.d(TAG, "showAchievements result: " + result + ", code: " + errCode + ", msg: " + errString);
                IJavaInterface.nativeMsgCallback(76, result ? "success" : "fail");
            }
        });
    }

    /**
     * Returns a fixed -1 without querying anything. The asynchronous device score is reported
     * through getDeviceSocInfo.
     */
    @Override
    public int getDeviceScore()
    {
        return -1;
    }

    /**
     * Always returns false; no SDK lookup is made.
     */
    @Override
    public boolean isWhiteUser()
    {
        return false;
    }
}
