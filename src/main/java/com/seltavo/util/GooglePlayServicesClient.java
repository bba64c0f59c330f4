/*
 * Fetches the advertising id and a tracking flag by binding straight to the Play Services
 * advertising id service and sending raw Parcel transactions to its binder.
 * getGooglePlayServicesInfo checks the thread and the Play Store package, then binds with a
 * GooglePlayServicesConnection. It blocks on that connection's single-slot queue until either the
 * binder or a placeholder posted after 3 seconds arrives. It then makes two transactions, and once
 * bound it unbinds in finally. GooglePlayServicesInterface wraps the binder calls, and
 * GooglePlayServicesInfo carries the two results to callers.
 */
package com.seltavo.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class GooglePlayServicesClient {

    /**
     * Each call writes the interface token the service checks, transacts with a fixed code and
     * reads the reply, recycling both parcels in finally even when the call throws.
     */
    private static final class GooglePlayServicesInterface implements IInterface {
        private IBinder binder;

        public GooglePlayServicesInterface(IBinder pBinder) {
            binder = pBinder;
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }

        /**
         * @return Google Adid
         * @throws RemoteException
         */
        public String getGpsAdid() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String id;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // Transaction code 1 with flags 0 is a synchronous call. reply.readException
                // rethrows a remote exception before the string is read.
                binder.transact(1, data, reply, 0);
                reply.readException();
                id = reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return id;
        }

        public Boolean getTrackingEnabled(final boolean paramBoolean) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            Boolean limitAdTracking;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // The flag is sent as an int, 1 for true; getGooglePlayServicesInfo always passes
                // true.
                data.writeInt(paramBoolean ? 1 : 0);
                binder.transact(2, data, reply, 0);
                reply.readException();
                // A nonzero reply int sets limitAdTracking, and the method returns its negation: a
                // reply of 1 gives false, and 0 gives true.
                limitAdTracking = 0 != reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return limitAdTracking == null ? null : !limitAdTracking.booleanValue();
        }
    }

    /**
     * Reads the advertising id and tracking state from Google Play Services.
     *
     * @return Gps info, or null if no binder was received in time
     */
    public static GooglePlayServicesInfo getGooglePlayServicesInfo(final Context context) throws Exception {
        // ServiceConnection callbacks arrive on the main thread. Blocking it in getBinder would
        // stop the binder from ever being delivered, so the wait could end only by the timeout.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Google Play Services info can't be accessed from the main thread");
        }
        // Check Google Play Store is installed
        try {
            // A missing Play Store package throws NameNotFoundException, which is passed straight
            // to the caller.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
        } catch (Exception e) {
            throw e;
        }

        GooglePlayServicesConnection connection = new GooglePlayServicesConnection();
        // countDown must run before getBinder so the timeout placeholder is scheduled, and before
        // destroy, which quits its thread.
        connection.countDown();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        try {
            // If bindService returns false, an IOException is thrown; the catch quits the timer
            // thread and rethrows.
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                throw new IOException("Google Play connection failed");
            }
        } catch (Exception e) {
            connection.destroy();
            throw e;
        }
        try {
            // Blocks until the binder or the placeholder fills the queue; the placeholder gives
            // null.
            IBinder binder = connection.getBinder();
            if (binder == null) {
                return null;
            }
            GooglePlayServicesInterface service = new GooglePlayServicesInterface(binder);
            // The two transactions run in order: id first, then the tracking flag.
            return new GooglePlayServicesInfo(service.getGpsAdid(), service.getTrackingEnabled(true));
        } catch (Exception e) {
            throw e;
        } finally {
            // Whether a result or an exception leaves the try, the service is unbound and the
            // timer thread quit.
            context.unbindService(connection);
            connection.destroy();
        }
    }

    /**
     * The capacity-1 queue is shared between the callbacks, the timer and the waiting caller, and
     * the first object put is the one getBinder takes.
     */
    private static final class GooglePlayServicesConnection implements ServiceConnection {

        /**
         * Makes each connection single-use: a second getBinder throws IllegalStateException.
         */
        boolean retrieved = false;
        Handler mHandler;
        private final LinkedBlockingQueue<Object> queue = new LinkedBlockingQueue<Object>(1);

        /**
         * One timer thread per connection; destroy quits it and drops the reference.
         */
        HandlerThread countThread = new HandlerThread("countThread");

        /**
         * 使用HandlerThread主要是添加一个time out
         * 因为GooglePlayServices是通过bindService的方式连接，必须确保当endpoint内没有谷歌服务的时候能够正确返回，return NULL
         */
        public void countDown(){
            countThread.start();
            mHandler = new Handler(countThread.getLooper());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 如果queue一直没有数据put，就会一直阻塞，所以本方法要在3秒后放入一个数据
                    if (queue.size() == 0) {
                        try {
                            queue.put(new Object());
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }, 3000);
        }

        public void destroy(){
            countThread.quit();
            countThread = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                queue.put(service);
                // 此阻塞为了执行本方法后给上游返回整个binder数据
            } catch (InterruptedException localInterruptedException) {
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            try {
                // A disconnect puts a non-binder marker, so a waiting getBinder returns null
                // instead of blocking.
                queue.put(new Object());
            } catch (InterruptedException e) {
            }
        }

        public IBinder getBinder() throws InterruptedException {
            if (retrieved) throw new IllegalStateException();
            retrieved = true;
            Object o = queue.take();
            // Anything other than an IBinder, whether the timeout placeholder or the disconnect
            // marker, is reported as null.
            if(o instanceof IBinder){
                return (IBinder) o;
            }else {
                return null;
            }

        }
    }

    /**
     * An immutable result with a package-private constructor, filled by getGooglePlayServicesInfo
     * from the two binder calls.
     */
    public final static class GooglePlayServicesInfo {
        private final String gpsAdid;
        private final Boolean trackingEnabled;

        GooglePlayServicesInfo(String gpsAdid, Boolean trackingEnabled) {
            this.gpsAdid = gpsAdid;
            this.trackingEnabled = trackingEnabled;
        }

        /**
         * Get Google Play Services advertising ID.
         */
        public String getGpsAdid() {
            return gpsAdid;
        }

        /**
         * Returns whether the user has not opted out from tracking.
         */
        public Boolean isTrackingEnabled() {
            return trackingEnabled;
        }
    }

}
