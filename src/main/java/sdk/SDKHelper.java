/*
 * Exposes the SDK bridge as static methods so callers need no instance. Each method fetches the
 * object from SDKInterface.getInstance() on every call and forwards its arguments and return value
 * unchanged. Only onConsumeGoods checks its input, and the extra-data pair just stores and returns
 * a Bundle without touching the SDK.
 */
package sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.solravik.igame.SDKInterface;

import java.util.Map;

public class SDKHelper {
    private static String TAG = "[igame]";
    /**
     * Static holder for the Bundle given to setExtraData; it starts null, is shared by all callers
     * and keeps the same reference that was passed in.
     */
    protected static Bundle mExtraData = null;
    /**
     * 初始化SDK
     */
    public static void initApp(Application app) {
        SDKInterface.getInstance().initApp(app);
    }

    /**
     * 进行登录操作
     */
    public static void login(Activity activity) {
        // Each call looks the instance up again; nothing is cached in this class.
        SDKInterface.getInstance().login(activity);
    }

    /**
     * 登出
     */
    public static void logout() {
        SDKInterface.getInstance().logout();
    }

    /**
     * 支付操作
     */
    public static void pay(final Activity activity, final String pid, final String orderId) {
        // The product id and order id are passed unchanged; no outcome is returned here.
        SDKInterface.getInstance().pay(activity, pid, orderId);
    }
    /**
     * 显示登录界面
     */
    public static void showLogin(final Activity activity) {
        SDKInterface.getInstance().showLogin(activity);
    }

    /**
     * linkOrSwitch
     */
    public static void switchOrLink(final Activity activity) {
        SDKInterface.getInstance().switchOrLink(activity);
    }

    /**
     * LinkAccount
     */
    public static void link(final Activity activity) {
        SDKInterface.getInstance().link(activity);
    }

    /**
     * SDK 退出界面
     */
    public static void exit(final Activity activity) {
        // Forwarded with the given activity; the ISDKInterface default does nothing.
        SDKInterface.getInstance().exit(activity);
    }

    public static void querySku(String[] skus) {
        SDKInterface.getInstance().querySku(skus);
    }

    public static void refreshUnHandledPurchase() {
        SDKInterface.getInstance().refreshUnHandledPurchase();
    }

    /**
     * Lilith SDK consume goods
     *
     * @param productIds
     * @param goodsIds
     */
    public static void onConsumeGoods(String[] productIds, String[] goodsIds) {
        // Returns without forwarding when either array is null, so the SDK object never receives a
        // null array; arrays of different lengths are passed as they are.
        if(productIds == null || goodsIds == null) {
            return;
        }
        SDKInterface.getInstance().onConsumeGoods(productIds, goodsIds);
    }
     /**
     * Lilith SDK
     *
     */
    public static void onFrontCreate() {
        SDKInterface.getInstance().onFrontCreate();
    }

    /**
     * 设置SDK屏幕方向
     *
     * @param screenOrientation
     */
    public static void setSDKOrientation(int screenOrientation) {
        // The int is passed unchanged; no range is checked here.
        SDKInterface.getInstance().setSDKOrientation(screenOrientation);
    }
    /**
     * onApplicationTerminate
     *
     */
    public static void onApplicationTerminate() {
        SDKInterface.getInstance().onApplicationTerminate();
    }
    /**
     * setLilithSDKInfo
     * @param extraBundle
    */
    public static void setLilithSDKInfo(Bundle extraBundle){
        SDKInterface.getInstance().setLilithSDKInfo(extraBundle);
    }
    /**
     * query third part userinfo
     */
    public static void queryThirdPartUserInfo(){
        SDKInterface.getInstance().queryThirdPartUserInfo();
    }
     /**
     * query current userinfo
     */
    public static String queryCurrentUserInfo(){
        // Returns whatever the SDK object returns; the default in ISDKInterface is an empty
        // string.
        return SDKInterface.getInstance().queryCurrentUserInfo();
    }

    /**
     * Export Application Info
     */
    public static void ExportApplicationInfo(Context ctx){
        SDKInterface.getInstance().ExportApplicationInfo(ctx);
    }

    public static void getOaid(Context ctx){
        SDKInterface.getInstance().getOaid(ctx);
    }

    public static void startProtocolViewV2Confirm(Activity activity){
        SDKInterface.getInstance().startProtocolViewV2Confirm(activity);
    }

    public static boolean getSdkDebugSwitch(){
        // The ISDKInterface default is false.
        return SDKInterface.getInstance().getSdkDebugSwitch();
    }

    public static void setExtraData(final Bundle extraData){
        // Replaces any earlier bundle; passing null clears it.
        mExtraData = extraData;
    }

    public static Bundle getExtraData(){
        // Returns null until setExtraData has been called.
        return mExtraData;
    }

    /**
     * get Device Score
     */
    public static int getDeviceScore(){
        // The ISDKInterface default returns -1.
        return SDKInterface.getInstance().getDeviceScore();
    }

    /**
     * 获取是否为32位设备
     */
    public static boolean is32bitDevice(){
        // Default false in ISDKInterface.
        return SDKInterface.getInstance().is32bitDevice();
    }

    /**
     * 用户点击同意了隐私协议和用户条款
     */
    public static void privacyAgreeCallback(){
        SDKInterface.getInstance().privacyAgreeCallback();
    }

    /**
     * reportOnCreate
     */
    public static void reportOnCreate(Activity activity){
        SDKInterface.getInstance().reportOnCreate(activity);
    }

     /**
     * getDeviceSocInfo
     */
    public static void getDeviceSocInfo(){
        SDKInterface.getInstance().getDeviceSocInfo();
    }

     /**
     * getMobileScoreByDefineCachedTime
     */
    public static void getMobileScoreByDefineCachedTime(int time){
        // The value is passed through unchecked.
        SDKInterface.getInstance().getMobileScoreByDefineCachedTime(time);
    }
     
    /**
     * is white user
     */
    public static boolean isWhiteUser(){
        // Default false in ISDKInterface.
        return SDKInterface.getInstance().isWhiteUser();
    }
    
    public static void setCustomerServiceDebug(boolean isDebug){
        SDKInterface.getInstance().setCustomerServiceDebug(isDebug);
    }
    /**
     * setUpCustomerService
     */
    public static void setUpCustomerService(String serviceName, String serviceLoginId){
        SDKInterface.getInstance().setUpCustomerService(serviceName, serviceLoginId);
    }
    /**
     * showCustomerService
     */
    public static void showCustomerServicePage(String detailId){
        // The argument is named detailId here but becomes the url parameter of the SDK method.
        SDKInterface.getInstance().showCustomerServicePage(detailId);
    }
    /**
     * getAppId
     */
    public static String getAppId(){
        // The default in ISDKInterface is an empty string.
        return SDKInterface.getInstance().getAppId();
    }
    /**
     * Set game language
     */
    public static void setLocale(String language){
        // Forwarded as is; setLocale and switchTolanguage reach separate SDK methods.
        SDKInterface.getInstance().setLocale(language);
    }

    /**
     * switchTolanguage
     */
    public static void switchTolanguage(String change_language){
        SDKInterface.getInstance().switchTolanguage(change_language);
    }

     /**
     * Load custom data
     */
    public static void loadCustomData(){
        SDKInterface.getInstance().loadCustomData();
    }
    
    /**
     * Save custom data
     */
    public static void saveCustomData(Map<String,String> customMap){
        // The map reference is handed on as is, with no copy or null check.
        SDKInterface.getInstance().saveCustomData(customMap);
    }
    /**
     * getLabParams
     */
    public static void getLabParams(String region_name, String app_id, String game_type){
        // The three strings go through in the same order.
        SDKInterface.getInstance().getLabParams(region_name, app_id, game_type);
    }

    /*
     * 上传文件
    **/
    public static void uploadFile(String filePath, long accountId){
        // Path and account id pass through unchecked.
        SDKInterface.getInstance().uploadFile(filePath, accountId);
    }

    
    public static void showSDKWebview(String filePath){
        // The parameter named filePath is passed as the url argument of showSDKWebview.
        SDKInterface.getInstance().showSDKWebview(filePath);
    }
    /**
     * initJPush
     */
    public static void initJPush(Context context){
        // initJPush is protected in ISDKInterface, so outside callers reach it through this public
        // method.
        SDKInterface.getInstance().initJPush(context);
    }
     

    public static void startWeChatMiniProgram(String mini_username, String path, String type, String extra){
        // All four strings are passed in order without checks.
        SDKInterface.getInstance().startWeChatMiniProgram(mini_username, path, type, extra);
    }

    public static void getStoreCountryCode() {
        SDKInterface.getInstance().getStoreCountryCode();
    }

    public static void enableAliLogReport(boolean isEnable) {
        // The flag is passed as is; the ISDKInterface default ignores it.
        SDKInterface.getInstance().enableAliLogReport(isEnable);
    }

    public static void checkEmulator(Context context) {
        // The context is passed on unchanged.
        SDKInterface.getInstance().checkEmulator(context);
    }

    public static void getCashierConfig(){
        SDKInterface.getInstance().getCashierConfig();
    }

    public static void setAchievementSteps(String id, int steps){
        // The step count is passed without a range check.
        SDKInterface.getInstance().setAchievementSteps(id, steps);
    }

    public static void loadAchievements() {
        SDKInterface.getInstance().loadAchievements();
    }

    public static void showAchievements(){
        SDKInterface.getInstance().showAchievements();
    }
}
