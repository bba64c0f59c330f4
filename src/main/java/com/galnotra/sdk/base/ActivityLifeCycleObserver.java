/*
 * Adapts the SDK's internal command notifications into separate lifecycle callbacks for
 * subclasses. onUpdate accepts only command 100 with at least three arguments and can filter on
 * the activity class name given at construction. It then unpacks the activity, the event type and
 * the optional extras array and calls a pair of empty hooks for the event: first the overload
 * without the activity, then the one with it. Subclasses override only the hooks they need, and
 * because onUpdate is final the unpacking stays the same for all of them.
 */
package com.galnotra.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.observer.BaseObserver;

/**
 * Abstract BaseObserver that turns the SDK internal Activity lifecycle notifications into callbacks.
 * 
 *  what       : 100
 *  args[0]    : activity.getClass().getName()
 *  args[1]    : activity
 *  args[2]    : Integer.valueOf(lifeCycleEventType)
 *  args[3]    : Object[] lifeCycleExtras as follows:
 *    BaseActivity.ON_CREATE      : Bundle(savedInstanceState), args[0] could be null.
 *    BaseActivity.ON_DESTROY     : args.length==0.
 *    BaseActivity.ON_STOP        : args.length==0.
 *    BaseActivity.ON_START       : args.length==0.
 *    BaseActivity.ON_RESUME      : args.length==0.
 *    BaseActivity.ON_PAUSE       : args.length==0.
 *    BaseActivity.ON_NEW_INTENT  : Intent(newIntent), args[0] could be null.
 *    BaseActivity.ON_ACTIVITY_RESULT : Integer(requestCode), Integer(resultCode), Intent(data),
 *                                  args[2] could be null. 
 *    BaseActivity.ON_REQUEST_PERMISSIONS_RESULT : Integer(requestCode), String[](permissions), int[](grantResults)
 */
public abstract class ActivityLifeCycleObserver extends BaseObserver {

    private static final String TAG = "LifeCycleObserver";

    /**
     * Class name to listen for; null or empty means events from every activity are delivered,
     * otherwise only those whose args[0] equals it exactly.
     */
    private String mClassName;

    public ActivityLifeCycleObserver(String className) {
    	mClassName = className;
    }

    @Override
    public final void onUpdate(int what, Object[] args) {
        // Anything other than command 100, or anything without the name, the activity and the
        // event type, is ignored; the extras array in args[3] is optional.
        if (what != 100
                || args == null || args.length < 3) {
            return;
        }
        
        String name = (String) args[0];
        // Example: an observer built with "LoginActivity" drops an event whose args[0] is
        // "PayActivity", and also one whose name is null.
        if (!TextUtils.isEmpty(mClassName) && (name == null || !name.equals(mClassName))) {
        	return;
        }
        
        Activity act = (Activity) args[1];
        // Unboxing throws if args[2] is not an Integer; event types with no case below fall
        // through the switch and are ignored.
        int lifeCycleEventType = (Integer) args[2];
        // Without a fourth argument the extras are null, and each case below then passes null or
        // zero in place of its values.
        Object[] lifeCycleExtras = (args.length >= 4 ? (Object[]) args[3] : null);

        switch (lifeCycleEventType) {
        case BaseActivity.ON_CREATE:
            // Element 0 is the Bundle that notifyLifeCycle(ON_CREATE, savedInstanceState) sent,
            // which is null on a first launch.
            Bundle savedInstanceState = (lifeCycleExtras != null && lifeCycleExtras.length > 0 ? (Bundle) lifeCycleExtras[0]
                    : null);
            onCreate(savedInstanceState);
            onCreate(act, savedInstanceState);
            break;
        case BaseActivity.ON_STOP:
            onStop();
            onStop(act);
            break;
        case BaseActivity.ON_START:
            onStart();
            onStart(act);
            break;   
        case BaseActivity.ON_RESUME:
            onResume();
            onResume(act);
            break;
        case BaseActivity.ON_PAUSE:
            onPause();
            onPause(act);
            break;
        case BaseActivity.ON_DESTROY:
            onDestroy();
            onDestroy(act);
            break;
        case BaseActivity.ON_NEW_INTENT:
            Intent newIntent = (lifeCycleExtras != null && lifeCycleExtras.length > 0 ? (Intent) lifeCycleExtras[0]
                    : null);
            onNewIntent(newIntent);
            onNewIntent(act, newIntent);
            break;
        case BaseActivity.ON_ACTIVITY_RESULT: {
            int requestCode = 0;
            int resultCode = 0;
            Intent data = null;
            // All three values are taken only when at least three extras exist; otherwise both
            // hooks still fire, with request and result codes of 0 and null data.
            if (lifeCycleExtras != null && lifeCycleExtras.length > 2) {
                requestCode = (Integer) lifeCycleExtras[0];
                resultCode = (Integer) lifeCycleExtras[1];
                data = (Intent) lifeCycleExtras[2];
            }
            onActivityResult(requestCode, resultCode, data);
            onActivityResult(act, requestCode, resultCode, data);
            break;
        }
        case BaseActivity.ON_REQUEST_PERMISSIONS_RESULT: {
            int requestCode = 0;
            int[] grantResults = null;
            String permissions[] = null;
            
            // Same rule as for activity results: with fewer than three extras the hooks get code 0
            // and null arrays, so overrides must cope with null permissions and grantResults.
            if (lifeCycleExtras != null && lifeCycleExtras.length > 2) {
                requestCode = (Integer) lifeCycleExtras[0];
                permissions = (String[]) lifeCycleExtras[1];
                grantResults = (int[]) lifeCycleExtras[2];
            }
            onRequestPermissionsResult(requestCode, permissions, grantResults);
            onRequestPermissionsResult(act, requestCode, permissions, grantResults);
            break;
        }
        }
    }
    
    /**
     * Every event calls its activity-less overload first and the overload taking the activity
     * second; both do nothing by default.
     */
    protected void onCreate(Bundle savedInstanceState) {
    }
    
    protected void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    protected void onStop() {
    }
    
    protected void onStop(Activity activity) {
    }
    
    protected void onStart() {
    }
    
    protected void onStart(Activity activity) {
    }
    
    protected void onDestroy() {
    }
    
    protected void onDestroy(Activity activity) {
    }
    
    protected void onPause() {
    }

    protected void onPause(Activity activity) {
    }

    protected void onResume() {
    }
    
    protected void onResume(Activity activity) {
    }

    protected void onNewIntent(Intent newIntent) {
    }

    protected void onNewIntent(Activity activity, Intent newIntent) {
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
    
    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
    
    protected void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    }
    
    protected void onRequestPermissionsResult(Activity activity, int requestCode, String permissions[], int[] grantResults) {
    }
}
