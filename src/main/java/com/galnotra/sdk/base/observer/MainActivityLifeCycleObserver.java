/*
 * Turns command 101 events into main-activity lifecycle callbacks. params[0] is an Integer stage
 * code from 0 to 4, mapped to create, start, resume, pause and stop, and create also takes an
 * Activity from params[1]. onUpdate is final, so subclasses override only the empty hooks they
 * need.
 */
package com.galnotra.sdk.base.observer;

import android.app.Activity;

/**
 * 主Activity的生命周期监听
 */
public abstract class MainActivityLifeCycleObserver extends BaseObserver {

    @Override
    public final void onUpdate(int cmd, Object[] params) {
        switch (cmd){
            // 生命周期消息
            case 101:{
                if(params == null || params.length < 1){
                    return ;
                }

                // If params[0] is not an Integer, this cast throws and BaseObserver's
                // updateInternal logs the error.
                int lifeMsgId = (Integer) params[0];
                // Stage codes outside 0 to 4 are ignored.
                switch (lifeMsgId){
                    case 0:{
                        // Create needs the Activity as the second parameter, as in notifyCmd(101,
                        // 0, activity); without it the event is dropped.
                        if(params.length < 2){
                            return ;
                        }
                        Activity activity = (Activity)params[1];
                        onMainActivityCreate(activity);
                    }break;
                    case 1:{
                        onMainActivityStart();
                    }break;
                    case 2:{
                        onMainActivityResume();
                    }break;
                    case 3:{
                        onMainActivityPause();
                    }break;
                    case 4:{
                        onMainActivityStop();
                    }break;
                }
            }break;
        }
    }

    /**
     *  当主Activity执行到OnCreate
     * @param activity
     */
    protected void onMainActivityCreate(Activity activity){

    }
    /**
     * 主Activity执行到OnStart
     */
    protected void onMainActivityStart(){

    }

    /**
     * 主Activity执行到OnResume
     */
    protected void onMainActivityResume(){

    }
    /**
     * 主Activity执行到OnPause
     */
    protected void onMainActivityPause(){

    }
    /**
     * 主Activity执行到OnStop
     */
    protected void onMainActivityStop(){

    }
}
