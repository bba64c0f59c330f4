/*
 * Base class for observers that receive BaseObservable events on a chosen thread. The delivery
 * target is kept in mHandler. When it holds a Handler, update posts the work to that Handler's
 * looper. When it is null, the work runs at once on the notifying thread. updateInternal then
 * unpacks the payload built by notifyCmd, taking the first element as the Integer command and the
 * rest as parameters, and hands them to onUpdate, which subclasses implement.
 */
package com.galnotra.sdk.base.observer;

import android.os.Handler;
import android.os.Looper;

import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.common.util.LLog;

/**
 * 观察者的父类，可以在指定线程回调通知
 * 所有希望被通知并且在指定线程回调执行的观察者都需要继承这个类
 */
public abstract class BaseObserver {

    /** 异步在主线程通知 {@link android.os.Handler#post(Runnable)} */
    public static final int TYPE_MAIN_THREAD_ASYNC = 0;
    /** 同步当前线程通知 */
    public static final int TYPE_CURRENT_THREAD_SYNC = 1;
    /** 异步在当前线程发送 */
    public static final int TYPE_CURRENT_THREAD_ASYNC = 2;
    /** 异步在子线程通知 */
    public static final int TYPE_SUB_THREAD_ASYNC = 3;

    /**
     * The main looper is the default, so an observer whose type is never set still gets
     * main-thread asynchronous delivery.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     *  设置新的发送类型，使观察者收到通知并在对应的线程回调方法
     * @param type
     */
    public void setType(int type){
        switch (type){
            case BaseObserver.TYPE_MAIN_THREAD_ASYNC:
                mHandler = new Handler(Looper.getMainLooper());
                break;

            case BaseObserver.TYPE_SUB_THREAD_ASYNC:
                // Uses the Handler supplied by ThreadManager for its sub thread.
                mHandler = ThreadManager.getInstance().getSubThreadHandler();
                break;

            case BaseObserver.TYPE_CURRENT_THREAD_SYNC:
                // Null selects synchronous delivery in update.
                mHandler = null;
                break;

            case BaseObserver.TYPE_CURRENT_THREAD_ASYNC:
                // The looper is taken from the thread that calls setType, which is the thread
                // calling addObserver, not the thread that later notifies.
                mHandler = new Handler(Looper.myLooper());
                break;

            // An unknown type leaves the previous Handler unchanged.
            default:
                break;
        }
    }

    public void setHandler(Handler handler){
        mHandler = handler;
    }

    /**
     * 所有观察者需要去实现的方法，在这里你需要判断接收到的这个cmd是否是某一个你想接收到的type
     * @param cmd 接收到的类型
     * @param params 当前发过来的数据
     */
    public abstract void onUpdate(int cmd, Object[] params);

    /**
     * 外界观察者准备接收通知，在handler中执行并解析参数得到cmd
     * @param observable    observer实现的类可以去调用这个observerble的公开方法，可以拿到数据及其他
     * @param observed      外界传递过来的对象  (Integer, Object[])
     */
    public final void update(final BaseObservable observable, final Object observed) {

        // Only failures from posting are caught here; failures in onUpdate are handled inside
        // updateInternal.
        try {
            if(mHandler == null) {
                updateInternal(observable, observed);
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateInternal(observable, observed);

                    }
                });
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void updateInternal(BaseObservable observable, Object observed){
        try {

            if (observable != null) {

                // A payload that is not an Object array, or is empty, is dropped silently, and so
                // is one whose first element is not an Integer.
                if (observed instanceof Object[] && ((Object[]) observed).length > 0) {
                    Object[] data = (Object[]) observed;
                    /*拿出通知的第一个参数，为Integer类型的变量，就是你需要关心的事件类型*/
                    if (data[0] instanceof Integer) {
                        int cmd = (Integer) data[0];

                        /*剩下的就是传递过来的数据*/
                        Object[] params = new Object[data.length - 1];

                        // Example: {40, true, map, bundle, json} gives cmd 40 and a params array
                        // of length 4 starting with true.
                        System.arraycopy(data, 1, params, 0, data.length - 1);

                        onUpdate(cmd, params);
                    }
                }
            }
        }catch(Exception e){
            // A failing onUpdate is logged and not rethrown, so it cannot break the notify loop of
            // the caller or the Handler's looper.
            LLog.w("BaseObserver", "updateInternal error: ", e);
        }
    }


}
