/*
 * Keeps a list of observers and fans events out to them. notifyCmd packs an int command and
 * optional arguments into one Object array whose first slot holds the command, and notifyObservers
 * passes that array to each observer's update. The observer list is copied under the instance lock
 * and the observers are called outside it, so callbacks can add or remove observers without
 * disturbing the loop. Registration sets the observer's delivery thread, by type or Handler,
 * before adding it, and an observer already present by equals is not added twice.
 */
package com.galnotra.sdk.base.observer;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * 观察者的发布者
 * 当有事件需要分发出去时，通知所有的观察者，并传递一个int类型的标识和可选的参数
 *
 */
public class BaseObservable<T extends BaseObserver> {

    /*所有的观察者集合*/
    List<T> observers = new ArrayList<T>();

    /**
     * 加一个观察者，默认在主线程异步回调
     * @param observer
     */
    public void addObserver(T observer) {
        // An observer added this way gets its callbacks posted to the main thread.
        addObserver(observer, BaseObserver.TYPE_MAIN_THREAD_ASYNC);
    }

    /**
     * 添加某个观察者
     * @param observer 观察者类
     * @param type     观察者接收到通知后的回调方法所运行的线程
     */
    public void addObserver(T observer, int type) {
        /*ensure the observer is not null*/
        if(observer == null){
            return;
        }

        // setType runs even when the observer is already registered, so registering it again only
        // changes how an existing entry is called back.
        synchronized (this) {
            /* 通知的方式如何？ */
            observer.setType(type);
            /* 如果当前的订阅总表里面没有，那么加到集合中去，不然的话我们不需要操作 */
            if (!containsObserver(observer)) {
                observers.add(observer);
            }
        }
    }

    public void addObserver(T observer, Handler handler) {
        /*ensure the observer is not null*/
        if(observer == null){
            return;
        }

        // As with the type overload, the Handler is replaced even for an observer that is already
        // in the list; a null Handler makes its callbacks synchronous on the notifying thread.
        synchronized (this) {
            /* 如果当前的订阅总表里面没有，那么加到集合中去，不然的话我们不需要操作 */
            observer.setHandler(handler);
            if (!containsObserver(observer)) {
                observers.add(observer);
            }

        }
    }

    /**
     * 删除某个观察者
     * @param observer
     */
    public synchronized void deleteObserver(T observer) {
        if(observer == null){
            return;
        }

        try{
            observers.remove(observer);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public synchronized void deleteObserverByClass(T observer){
        if(observer == null){
            return;
        }

        // Walks backwards so that removing index i does not shift the entries still to be visited.
        for(int i = observers.size()-1; i>=0; i--){
            T item = observers.get(i);
            // Matches only the exact runtime class, so subclasses of the given observer's class
            // are kept.
            if(item.getClass().equals(observer.getClass())){
                deleteObserver(item);
            }
        }
    }

    /**
     * 删除所有的观察者
     */
    public synchronized void deleteObservers() {
        observers.clear();
    }

    public void notifyCmd(int cmd, Object... argv) {

        // argv is null when the caller passes an explicit null array, and it then counts as no
        // arguments. Example: notifyCmd(101, 0, activity) sends {101, 0, activity}, and
        // notifyCmd(5) sends {5}.
        final int ARGV_LENGTH = (argv != null) ? argv.length : 0;

        Object[] args = new Object[ARGV_LENGTH + 1];

        args[0] = cmd;

        if (argv != null) {
            System.arraycopy(argv, 0, args, 1, ARGV_LENGTH);
        }

        notifyObservers(args);
    }

    public void notifyObservers(Object data) {

        // Taking a snapshot lets update run without holding the lock and keeps the loop safe if
        // the list changes during callbacks.
        List<T> copy = new ArrayList<T>();

        synchronized (this) {
            addAllObservers(copy, observers);

        }
        for (T observer : copy) {
            observer.update(this, data);
        }
    }

    public synchronized boolean containsObserver(T observer) {
        /*ensure the observer is not null*/
        if(observer == null){
            return false;
        }

        return observers.contains(observer);
    }

    private void addAllObservers(List<T> to, List<T> from){
        if(to == null || from == null){
            return ;
        }

        for(T item : from){
            // Null entries are skipped so that the loop never calls update on null.
            if(item != null){
                to.add(item);
            }
        }
    }


}
