/*
 * Creates abuse-prevention managers by loading classes reflectively, choosing the set by whether
 * SDKConfig reports a foreign user, and starts them through initManagers. Component ids map to
 * fixed class names. An id with no matching class, or a class that fails to load or instantiate,
 * produces null and is skipped.
 */
package com.galnotra.sdk.compliance.abuse;

import com.galnotra.sdk.base.ComponentCenter;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.manager.BaseManager;
import com.galnotra.sdk.common.util.LLog;

public class AbuseManagerCenter extends ComponentCenter<BaseManager> {

    private static final String TAG = "MainManagerCenter";

    public static final int ABUSE_PRENVENTION_MANAGER = 1;
    public static final int YN_ABUSE_PRENVENTION_MANAGER = 2;
    public static final int ABUSE_PREVENTION_DIALOG_SHOW_MANAGER = 3;
    public static final int ABUSE_PREVENTION_YN_DIALOG_SHOW_MANAGER = 4;

    private static final int MANAGER_START = 0;
    public static final int MANAGER_END = ABUSE_PREVENTION_YN_DIALOG_SHOW_MANAGER;

    public void initManagers(){
        // Walks ids 0 through MANAGER_END inclusive. Id 0 matches no case in createComponent, and
        // an id added above 4 also needs MANAGER_END moved.
        for( int i = MANAGER_START ; i <= MANAGER_END ; i++ ){
            BaseManager manager = getComponent(i);
            if(  manager != null  ){
                manager.onCreate();
            }
        }
    }

    @Override
    protected BaseManager createComponent(int componentId) {
        try {
            boolean isForeignUser = SDKConfig.INSTANCE.isForeign();
            Class<?> aClass = null;
            // Foreign users get only ids 2 and 4 and domestic users get only id 1, so id 3 is
            // never created in either branch.
            if(isForeignUser){
                switch (componentId) {
                    case YN_ABUSE_PRENVENTION_MANAGER:
                        aClass = Class.forName( "com.galnotra.sdk.abroad.abuse.AbusePreventionManager" );
                        // newInstance needs an accessible no-argument constructor; any failure
                        // lands in the catch below and yields null.
                        return (BaseManager)  aClass.newInstance();
                    case ABUSE_PREVENTION_YN_DIALOG_SHOW_MANAGER:
                        aClass = Class.forName( "com.galnotra.sdk.abroad.abuse.AbusePreventionDialogManager" );
                        return (BaseManager)  aClass.newInstance();
                }
            }else{
                switch (componentId) {
                    case ABUSE_PRENVENTION_MANAGER:
                        if(! SDKConfig.INSTANCE.isForeign() ){
                            aClass = Class.forName( "com.galnotra.sdk.domestic.abuse.AbusePreventionManager" );
                            return (BaseManager)  aClass.newInstance();
                        }
                }
            }
        } catch (Exception e) {
            LLog.d(TAG,"createComponent fail "+e.getMessage());
        }
        return null;
    }
}
