/*
 * Turns Android messages into calls on the platform and SDK layers. Each message has its command
 * code in what and its string arguments under "msg1", "msg2" and "msg3" in a Bundle set as obj.
 * handleMessage picks a branch by code, turns any JSON text argument into an array, a number or a
 * map, and then calls Platform.getInstance() or SDKInterface.getInstance(). Codes with no case
 * below pass through the switch with no action.
 */
package com.solravik.igame;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solravik.igame.platform.Platform;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.SDKHelper;

/**
 * As a Handler subclass, it runs each message on the looper thread it is bound to, one at a time
 * in queue order, so branches never overlap.
 */
public class MessageHandler extends Handler {

	/**
	 * Tag used by every Log.d call here.
	 */
	private static final String TAG = "[igame]";

	/**
	 * Command codes compared with Message.what, so they must match the values the sender uses.
	 * They are neither dense nor sorted: 20 comes after 26, and 43 after 60. Only some of them
	 * have a case in handleMessage.
	 */
	public static final int MSG_CODE_LOGIN = 1;
	public static final int MSG_CODE_PAY = 2;
	public static final int MSG_CODE_SDKINIT_SUCCEED = 3;
	public static final int MSG_CODE_CONVERSATION = 4;
	public static final int MSG_CODE_TERMS_Of_SERVICE = 5;
	public static final int MSG_CODE_SWITCH_OR_LINK = 6;
	public static final int MSG_CODE_GET_DEVICE_INFO = 7;
	public static final int MSG_CODE_UA_REPROT_REVENUE = 8;
	public static final int MSG_CODE_UA_REPROT = 9;
	public static final int MSG_CODE_REPROT = 10;
	public static final int MSG_CODE_PROTOCOL = 11;
	public static final int MSG_CODE_SET_LANGUAGE = 12;
	public static final int MSG_CODE_CONVERSATION_EXTRA_INFO = 14;
	public static final int MSG_CODE_QUERY_SKU = 15;
	public static final int MSG_CODE_QUERY_MYCARD_CASH = 21;
	public static final int MSG_CODE_THIRD_PARTY_CHARGE = 22;
	public static final int MSG_CODE_THIRD_PARTY_PAY = 23;
	public static final int MSG_CODE_SHARE_TO_WECHAT = 26;
	public static final int MSG_CODE_SHARE_TO_FRIEND = 20;
	public static final int MSG_CODE_LINK = 25;
	public static final int MSG_CODE_SHARE_MEDIA_MSG = 27;
	public static final int MSG_CODE_CONSUME_GOODS = 28;
	public static final int MSG_CODE_GEN_SHARE_QRCODE = 29;
	public static final int MSG_CODE_SHOW_IDCER = 30;
	public static final int MSG_CODE_REPORT_TO_ALICLOUD = 31;
	public static final int MSG_CODE_LILITH_VIP_INFO = 32;
	public static final int MSG_CODE_DEVICE_SOC = 33;
	public static final int MSG_CODE_DEVICE_SOC_CACHE_TIME = 34;
	public static final int MSG_CODE_LOGOUT = 37;
	public static final int MSG_CODE_APPLICATIONINFO = 38;
	public static final int MSG_CODE_FORBID_LOGIN_VIEW = 39;
	public static final int MSG_CODE_NETWORK_CHANGED = 40;
	public static final int MSG_CODE_NETWORK_DIAGNOSIS = 41;
	public static final int MSG_CODE_EMU_SCORE = 45;
	public static final int MSG_CODE_LAB_DATA = 47;
	public static final int MSG_CODE_REQ_PERMISSION = 48;
	public static final int MSG_CODE_CAPTURE_IMAGE = 49;
	public static final int MSG_CODE_YIDUN_TOKEN = 50;
	public static final int MSG_CODE_YIDUN_INIT_CALLBACK = 51;
    public static final int MSG_CODE_FAU_UPLOAD_FILE = 52;
    public static final int MSG_CODE_FORUMSET_CALLBACK = 53;
	public static final int MSG_CODE_BROWSER_OPENED = 54;
	public static final int MSG_CODE_BROWSER_CLOSED = 55;
	public static final int MSG_CODE_SET_CUSTOM_DATA = 58;
	public static final int MSG_CODE_SET_GRAPHIC_RESOLUTION = 59;
	public static final int MSG_CODE_APP_UPDATE_MSG = 60;
	public static final int MSG_CODE_GET_CUSTOM_DATA = 43;
	public static final int MSG_CODE_REFRESH_UNHANDLED_PURCHASE = 61;

	public static final int MSG_CODE_SEND_CLIENT_LOG = 62;
    public static final int MSG_CODE_GET_SLS_TAG_PARAM = 63;
    public static final int MSG_CODE_GET_SLS_COMMON_PARAM = 64;

	public static final int MSG_CODE_GET_GM_COMMAND_PARAM = 65;

	public static final int MSG_CODE_GET_STORE_COUNTRY_CODE = 66;

	public static final int MSG_CODE_EXIT = 67;
	public static final int MSG_CODE_REPORT_GAME_INFO = 68;

	public static final int MSG_CODE_GET_CASHIER_CONFIG = 72;

	public static final int MSG_CODE_SET_ACHIEVEMENT_STEPS = 74;
	public static final int MSG_CODE_LOAD_ACHIEVEMENTS = 75;
	public static final int MSG_CODE_SHOW_ACHIEVEMENTS = 76;
	public static final int MSG_CODE_GET_OAID = 77;

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// obj must be a Bundle or null, or this cast throws ClassCastException. A null Bundle only
		// skips the log line, so branches that read arguments need a non-null Bundle.
		Bundle data = (Bundle)msg.obj;
		if(data != null) {
			Log.d(TAG, "handle message data:"+data.toString());
		}
		switch (msg.what) {
			case MSG_CODE_LOGIN:
				Platform.getInstance().login();
				break;
			case MSG_CODE_PAY:
				//msg1 productId msg2 cpOrderInfo
				String productId = data.getString("msg1");
				String cpOrderInfo = data.getString("msg2");
				Bundle ext = new Bundle();
				ext.putString("extra", data.getString("msg3"));
				SDKHelper.setExtraData(ext);
				Platform.getInstance().pay(productId, cpOrderInfo);
				break;
			case MSG_CODE_QUERY_SKU:
				String skuData = data.getString("msg1");
				try{
					// msg1 must be a JSON array of strings, e.g. ["gem_1","gem_2"] becomes a
					// two-element String[]. If parsing fails, the stack trace is printed and
					// querySku is not called.
					JSONArray skuListArray = new JSONArray(skuData);
					String[] skuList = new String[skuListArray.length()];
					for (int i = 0; i < skuListArray.length(); i++) {
						skuList[i] =  skuListArray.getString(i);
					}
					Platform.getInstance().querySku(skuList);
				}catch(JSONException e){
					e.printStackTrace();
				}
				
				break;
			case MSG_CODE_UA_REPROT_REVENUE:
				JSONObject revenuInfo = null;
				String array = data.getString("msg1");
				Log.d(TAG, "MSG_CODE_UA_REPROT_REVENUE info:" + array);
				try {
					int i = 1;
					// Any of the keys name, token, currency, orderID, revenue or args that is
					// missing makes getString, getDouble or getJSONArray throw JSONException, so
					// the whole report is dropped.
					revenuInfo = new JSONObject(array);
					String  event_name = revenuInfo.getString("name");
					String  platform_token = revenuInfo.getString("token");
					String  currency = revenuInfo.getString("currency");
					String  order_id = revenuInfo.getString("orderID");
					final double  revenue = revenuInfo.getDouble("revenue");

					JSONArray argsJsonArray = revenuInfo.getJSONArray("args");
					int length = argsJsonArray.length();
					// The number of args picks the reportWithRevenue overload. With 0 to 3 args
					// the strings are passed one by one. With 4 or more, e.g. ["a","b","c","d"],
					// they are copied into a String[] of length 4 and passed as one array.
					switch (length) {
						case 0:
							SDKInterface.getInstance().reportWithRevenue(event_name, platform_token, order_id, currency, revenue);
							break;
						case 1:
							SDKInterface.getInstance().reportWithRevenue(event_name, platform_token, order_id, currency, revenue, argsJsonArray.getString(0));
							break;
						case 2:
							SDKInterface.getInstance().reportWithRevenue(event_name, platform_token, order_id, currency, revenue, argsJsonArray.getString(0), argsJsonArray.getString(1));
							break;
						case 3:
							SDKInterface.getInstance().reportWithRevenue(event_name, platform_token, order_id, currency, revenue, argsJsonArray.getString(0), argsJsonArray.getString(1), argsJsonArray.getString(2));
							break;
						default:
							String[] args = new String[length];
							for (i = 0; i < length; i++) {
								args[i] = argsJsonArray.getString(i);
							}
							SDKInterface.getInstance().reportWithRevenue(event_name, platform_token, order_id, currency, revenue, args);
							break;
					}

				}catch(JSONException e){
					e.printStackTrace();
				}
				break;
			case MSG_CODE_UA_REPROT:
				// revenuInfo and array were declared in the previous case and share the switch's
				// scope, but their initialisers only run on that path, so they are assigned again
				// here.
				revenuInfo = null;
				array = data.getString("msg1");
				try {
					int i = 1;
					revenuInfo = new JSONObject(array);
					String eventName = revenuInfo.getString("name");
					JSONArray argsJsonArray = revenuInfo.getJSONArray("args");
					int length = argsJsonArray.length();
					// With an empty args array the two-argument report is called, and no empty
					// String[] is built.
					if (length == 0) {
						SDKInterface.getInstance().report(eventName, null);
					} else {
						String[] args = new String[length];
						for (i = 0; i < length; i++) {
							args[i] =  argsJsonArray.getString(i);
						}
						SDKInterface.getInstance().report(eventName, null, args);
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
				break;
			case MSG_CODE_REPROT:
				// Both JSON strings are passed on as text without parsing here.
				String lilithSdkEventJson = data.getString("msg1");
				String imdeEventJson = data.getString("msg2");
				SDKInterface.getInstance().reportJsonToLilithImmediate(lilithSdkEventJson, imdeEventJson);
				break;
			case MSG_CODE_GET_CUSTOM_DATA:
				Platform.getInstance().loadCustomData();
				break;
			case MSG_CODE_GET_STORE_COUNTRY_CODE:
				Platform.getInstance().getStoreCountryCode();
				break;
			case MSG_CODE_LAB_DATA:
				String key = data.getString("msg1");
				String labCallbackObj = data.getString("msg2");
				String labCallbackFun = data.getString("msg3");
				// The arguments are reordered: msg2 (callback object) comes first, msg1 (key)
				// second and msg3 (callback function) last.
				Platform.getInstance().getLabParams(labCallbackObj, key, labCallbackFun);
				break;
			case MSG_CODE_FAU_UPLOAD_FILE:
				String taskId = data.getString("msg1");
				// msg2 must hold a decimal long. Long.parseLong throws NumberFormatException for
				// other text or null, and nothing here catches it.
				long connId = Long.parseLong(data.getString("msg2"));
				Platform.getInstance().uploadFile(taskId, connId);
				break;
			case MSG_CODE_LINK:
				Platform.getInstance().link();
				break;
			case MSG_CODE_CONSUME_GOODS:
				String goodsJson = data.getString("msg1");
				String storeJson = data.getString("msg2");

				Log.d(TAG, "itemList1:" +goodsJson + " itemList2:" + storeJson);

				try {
					// Both arrays are fully parsed before onConsumeGoods, so a parse failure in
					// either one skips the call completely.
					JSONArray consumeArray1 = new JSONArray(goodsJson);
					String[] itemList1 = new String[consumeArray1.length()];
					for (int i = 0; i < consumeArray1.length(); i++) {
						itemList1[i] =  consumeArray1.getString(i);
					}
					JSONArray consumeArray2 = new JSONArray(storeJson);
					String[] itemList2 = new String[consumeArray2.length()];
					for (int i = 0; i < consumeArray2.length(); i++) {
						itemList2[i] =  consumeArray2.getString(i);
					}
					Platform.getInstance().onConsumeGoods(itemList1, itemList2);
				}catch(JSONException e){
					e.printStackTrace();
				}
				break;
			case MSG_CODE_APPLICATIONINFO:
			{
				Platform.getInstance().getExportApplicationInfo();
			}
			break;
			case MSG_CODE_LOGOUT:
				Platform.getInstance().logout();
				break;
			case MSG_CODE_DEVICE_SOC_CACHE_TIME:
				String socCacheJson = data.getString("msg1");
				try {
					// msg1 must be an object with an integer "time", e.g. {"time":30} passes 30 to
					// getMobileScoreByDefineCachedTime.
					JSONObject socCacheTimeJson = new JSONObject(socCacheJson);
					int socCacheTime = socCacheTimeJson.getInt("time");
					Platform.getInstance().getMobileScoreByDefineCachedTime(socCacheTime);
				}catch(JSONException e){
					e.printStackTrace();
				}
				break;
			case MSG_CODE_DEVICE_SOC:
				Platform.getInstance().getDeviceSocInfo();
				break;
			case MSG_CODE_GET_CASHIER_CONFIG:
				Platform.getInstance().getCashierConfig();
				break;
            case MSG_CODE_SEND_CLIENT_LOG:
                // The catch covers Exception, not only JSONException, so any failure while parsing
                // or sending skips the "success" callback below.
                try {
                    String eventType = data.getString("msg1");
                    HashMap<String, String> logParams = new HashMap<>();
                    JSONObject logJson = new JSONObject(data.getString("msg2"));
                    // Each key's value is read with getString, which coerces non-string values to
                    // text, e.g. {"level":5} becomes "level" → "5" in logParams.
                    Iterator<String> its = logJson.keys();
                    while (its.hasNext()) {
                        String clientLogKey = its.next();
                        logParams.put(clientLogKey, logJson.getString(clientLogKey));
                    }
                    SDKInterface.getInstance().SendClientLog(eventType, logParams);
                    // Native code is told "success" only after SendClientLog has returned
                    // normally.
                    IJavaInterface.nativeMsgCallback(MSG_CODE_SEND_CLIENT_LOG, "success");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MSG_CODE_GET_SLS_TAG_PARAM:
                // The SLS tag parameters need the application Context, which is taken from
                // Platform's Application.
                SDKInterface.getInstance().GetSLSTagParams(Platform.getInstance().getApplication().getApplicationContext());
                break;
            case MSG_CODE_GET_SLS_COMMON_PARAM:
                SDKInterface.getInstance().GetSLSCommonParams();
                break;

			case MSG_CODE_EXIT:
				Platform.getInstance().exit();
				break;

			case MSG_CODE_REPORT_GAME_INFO:
				String msg1 = data.getString("msg1");
				// msg1 is passed as text together with Platform's mActivity field.
				SDKInterface.getInstance().reportGameInfo(Platform.getInstance().mActivity, msg1);
				break;
			case MSG_CODE_SET_ACHIEVEMENT_STEPS:
				// msg2 must be a decimal int, e.g. "5" becomes 5. Integer.parseInt is not inside a
				// try, so bad text throws NumberFormatException out of handleMessage.
				Platform.getInstance().setAchievementSteps(data.getString("msg1"), Integer.parseInt(data.getString("msg2")));
				break;
			case MSG_CODE_LOAD_ACHIEVEMENTS:
				Platform.getInstance().loadAchievements();
				break;
			case MSG_CODE_SHOW_ACHIEVEMENTS:
				Platform.getInstance().showAchievements();
				break;
			case MSG_CODE_GET_OAID:
				Platform.getInstance().getOaid();
				break;
		}
	}
}
