/*
 * Passes the Android thermal status to Unity. GetThermalStatus reads the current level, and once
 * registerListener adds this instance, each change is sent to the Unity object
 * "AndroidThermalManager". unregisterListener on the same instance stops that. Below API level Q,
 * status reads as THERMAL_STATUS_NONE and both registration calls return false.
 */
package com.solravik.igame;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.unity3d.player.UnityPlayer;

public class IGameThermalManager implements PowerManager.OnThermalStatusChangedListener {

    @Override
    public void onThermalStatusChanged(int i) {
        // UnitySendMessage carries only strings, so a status of 3 is sent as "3".
        UnityPlayer.UnitySendMessage("AndroidThermalManager", "ThermalStatusChanged", String.valueOf(i));
    }

    public int GetThermalStatus(Context context){
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // getCurrentThermalStatus exists only from Q on, so older devices fall through to NONE.
        if (null != pm && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            return pm.getCurrentThermalStatus();
        } else {
            return PowerManager.THERMAL_STATUS_NONE;
        }
    }

    public boolean registerListener(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            if (pm != null){
                pm.addThermalStatusListener(this);
            }
            // This is true on Q and later even if no PowerManager was found, so true does not
            // prove the listener was added.
            return true;
        } else {
            return false;
        }
    }

    public boolean unregisterListener(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            if (pm != null){
                pm.removeThermalStatusListener(this);
            }
            return true;
        } else {
            return false;
        }
    }
}
