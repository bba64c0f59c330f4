package com.solravik.igame;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.solravik.igame.platform.Platform;

import org.json.JSONObject;

import sdk.ISDKInterface;
import sdk.SDKHelper;

/**
 * The game's bridge, loaded by name by IJavaInterface.getInstance. It adds the commands that the
 * base switch leaves to extraCallApp.
 */
public class JavaInterface extends IJavaInterface {

    public JavaInterface() {
    }

    /**
     * "true" when Firebase has been set up for this app (SDKInterface.initApp does it), else
     * "false".
     */
    public static String ISFirebaseEnabled() {
        try {
            Application app = Platform.getInstance().getApplication();
            return String.valueOf(app != null && !FirebaseApp.getApps(app).isEmpty());
        } catch (Exception e) {
            return "false";
        }
    }

    @Override
    protected String extraCallApp(String callName, JSONObject msgObject) {
        switch (callName) {
            case "getAppId":
                return Platform.getInstance().getAppId();
            case "getAppVersion":
                return Platform.getInstance().getAppversion();
            case "isFirstLaunch":
                return String.valueOf(Platform.getInstance().isFirstLaunch(Platform.getInstance().getApplication()));
            case "isProtocolAccepted":
                return String.valueOf(Platform.getInstance().isProtocolAccepted(Platform.getInstance().getApplication()));
            case "getDeviceInfo":
                // The result comes back as code 7.
                ISDKInterface.getInstance().getDeviceInfo();
                return "";
            case "getDeviceScore":
                return String.valueOf(SDKHelper.getDeviceScore());
            case "is32bitDevice":
                return String.valueOf(SDKHelper.is32bitDevice());
            case "getOaid":
                Platform.getInstance().getOaid();
                return "";
            case "exitGame":
                Platform.getInstance().exitGame();
                return "";
            default:
                return super.extraCallApp(callName, msgObject);
        }
    }
}
