/*
 * Wraps two Task instances with onMain(): one returns a value and one throws. Each runs as a
 * Runnable on its own worker thread, and its callback records the thread it ran on. The workers
 * are joined first, then idling the Robolectric main looper runs the callbacks they left pending,
 * which must both report on the main looper's thread.
 */
package com.seltavo.task;

import static org.junit.Assert.assertSame;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * A task asked to report on the main thread (onMain) runs on a worker and reports its result or
 * its failure on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    @Test
    public void onMainReportsOnTheMainThread() throws Exception {
        // Slot 0 holds the thread onSuccess ran on and slot 1 the thread onFailure ran on; an
        // array lets the anonymous classes write into it.
        final Thread[] reported = new Thread[2];
        Task<String> ok = new Task<String>() {
            @Override
            public String onExecute() {
                return "ok";
            }

            @Override
            public void onSuccess(String r) {
                reported[0] = Thread.currentThread();
            }
        }.onMain();
        Task<String> failing = new Task<String>() {
            @Override
            public String onExecute() {
                // Throwing from onExecute leads to onFailure instead of onSuccess.
                throw new IllegalStateException("no result");
            }

            @Override
            public void onFailure(Throwable e) {
                reported[1] = Thread.currentThread();
            }
        }.onMain();
        for (Task<String> task : new Task[]{ok, failing}) {
            Thread worker = new Thread(task);
            worker.start();
            // Joining makes sure each worker has finished before the main looper is drained.
            worker.join();
        }
        // Robolectric's main looper does not run queued work until it is idled, so the callbacks
        // run at this point, on the main looper's thread.
        ShadowLooper.idleMainLooper();
        assertSame(Looper.getMainLooper().getThread(), reported[0]);
        assertSame(Looper.getMainLooper().getThread(), reported[1]);
    }
}
