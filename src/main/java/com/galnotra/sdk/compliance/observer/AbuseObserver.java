package com.galnotra.sdk.compliance.observer;

import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.common.util.LLog;

/**
 * This observer is used to receive risk control broadcast notifications, provided for external business layer to receive processing
 **/
public class AbuseObserver extends BaseObserver{
    private static final String TAG = "AbuseObserver";

    /**
     * Registers on the internal observable; pair with stopObserve so the observer is not left
     * registered.
     */
    public void startObserve(){
        Observables.getInternal().addObserver(this);
    }

    public void stopObserve(){
        Observables.getInternal().deleteObserver(this);
    }

    /**
     * Arguments travel in the order type, then ageLimitType, which onUpdate reads back as args[0]
     * and args[1].
     */
    public static void notifyObserver(int type, int ageLimitType){
        Observables.getInternal().notifyCmd(612, type, ageLimitType);
    }

    @Override
    public void onUpdate(int cmd, Object[] args) {
        if (cmd == 612) {
            // Catches malformed arguments and anything thrown by an overriding onNotify; both are
            // printed and swallowed.
            try {
                int type = (int) args[0];
                int tipsType = (int) args[1];
                LLog.d(TAG, "broadcast type = " + type + ", ageLimit = " + tipsType);
                onNotify(type, tipsType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callback for a received risk control broadcast
     * @param type the broadcast type
     * @param ageLimitType the age limit type
     */
    protected void onNotify(int type, int ageLimitType){

    }
}
