/*
 * Lazily creates one crash-reporter object by reflection and routes static reporting calls to it.
 * getInstance loads com.solravik.igame.CrashReporter through its public no-argument constructor
 * and calls initReport once when that succeeds. Each static helper then forwards to a protected
 * hook, and every hook here is empty unless a subclass overrides it. If creation fails, every
 * helper does nothing.
 */
package sdk;

import java.lang.reflect.Constructor;

public abstract class ICrashReporter {
    protected static ICrashReporter sInstance = null;

    protected String CrashSightAppID = "";
    protected String CrashSightUploadUrl = "";
    protected String errorAttachPath = "";

    public static ICrashReporter getInstance() {
        if (sInstance == null) {
            try {
                // On any failure sInstance stays null, so the next call tries the lookup again.
                Class<?> instanceClass = Class.forName("com.solravik.igame.CrashReporter");
                Constructor constructor = instanceClass.getConstructor();  
                sInstance = (ICrashReporter)constructor.newInstance();
                if (sInstance != null) {
                    sInstance.initReport();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return sInstance;
    }

    public static void setReportUid(String uid) {
        if (getInstance() != null) getInstance().setUid(uid);
    }

    public static void setReportVersion(String appVersion) {
        if (getInstance() != null) getInstance().setAppVersion(appVersion);
    }

    public static void reportLog(String message) {
        if (getInstance() != null) getInstance().report(message);
    }
    
    public static void reportException(String title, String message, String stack) {
        if (getInstance() != null) getInstance().reportExc(title, message, stack);
    }

    public static void setErrorAttachPath(String path) {
        // Stores the path straight into the instance field; no hook is called.
        if (getInstance() != null) getInstance().errorAttachPath = path;
    }

    protected void initReport() {

    }

    protected void setUid(String uid) {

    }

    protected void setAppVersion(String appVersion) {

    }

    protected void report(String message) {

    }

    protected void reportExc(String title, String message, String stack) {

    }
}
