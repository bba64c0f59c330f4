/*
 * Singleton registry that turns integer ids into SDK manager objects through the ComponentCenter
 * base class. createComponent builds each manager by looking its class up by name and hands it the
 * stored SDKContext. initManagers stores that context first, then calls onCreate on each non-null
 * manager for ids MANAGER_START through MANAGER_END. getPayManagers collects the managers whose
 * ids are listed as payment managers.
 */
package com.galnotra.sdk.base.manager;

import com.galnotra.sdk.base.ComponentCenter;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.context.SDKContext;

import java.util.ArrayList;
import java.util.List;

public class ManagerCenter extends ComponentCenter<BaseManager> {

    //启动各种Manager的Id 区间
    private static final int MANAGER_START = 0;
    /**
     * The init loop includes this bound, so ids 0 to 3 are tried; createComponent has no case for
     * 3 and returns null for it.
     */
    public static final int MANAGER_END = 3;

    public static final int GOOGLE_PAY_MANAGER = 0;
    public static final int FACEBOOK_LOGIN_MANAGER = 1;
    public static final int GOOGLE_PLAY_GAMES_MANAGER = 2;

    private static final String TAG = "ManagerCenter";
    private SDKContext mSDKContext;

    //支付相关的Manager Id
    private static final int[] PAY_MANAGER_TYPES = new int[] {
            GOOGLE_PAY_MANAGER
    };

    private static final ManagerCenter INSTANCE = new ManagerCenter();
    public static ManagerCenter getInstance() {
        return INSTANCE;
    }

    public void initManagers(SDKContext sdkContext) {
       // Must be set before managers are built: createComponent passes this field to each new
       // manager, so a manager created earlier receives null.
       mSDKContext = sdkContext;
       for (int i = MANAGER_START; i <= MANAGER_END; i++) {
           BaseManager manager = getComponent(i);
           if (manager != null) {
               manager.onCreate();
           }
       }
    }

    /**
     * Returns a new list on each call, holding the managers for the ids in PAY_MANAGER_TYPES in
     * array order and leaving out nulls; with only GOOGLE_PAY_MANAGER listed, the result has zero
     * or one element.
     */
    public List<BaseManager> getPayManagers() {
        List<BaseManager> payManagerList = new ArrayList<>();

        if (PAY_MANAGER_TYPES != null) {
            for (int componentId: PAY_MANAGER_TYPES) {
                BaseManager manager = getComponent(componentId);
                if (manager != null) {
                    payManagerList.add(manager);
                }
            }
        }

        return payManagerList;
    }

    @Override
    protected BaseManager createComponent(int componentId) {
        BaseManager manager = null;
        try{
            switch (componentId){
                case GOOGLE_PAY_MANAGER:
                    // Lookup by name means a class absent at run time throws
                    // ClassNotFoundException, and a wrong type throws ClassCastException; the
                    // catch below logs either one and the method returns null.
                    manager = (BaseManager) Class.forName("com.galnotra.sdk.base.strategy.pay.google.GooglePayManager").newInstance();
                    break;
                case FACEBOOK_LOGIN_MANAGER:
                    manager = (BaseManager) Class.forName("com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginManager").newInstance();
                    break;
                case GOOGLE_PLAY_GAMES_MANAGER:
                    manager = (BaseManager) Class.forName("com.galnotra.sdk.base.strategy.login.gps.GooglePlayGamesLoginManager").newInstance();
                    break;
            }

            if (manager != null) {
                manager.setSDKContext(mSDKContext);
            }
        }catch (Exception e){
            LLog.w(TAG, "createComponent fail " + e.getMessage());
        }

        return manager;
    }
}
