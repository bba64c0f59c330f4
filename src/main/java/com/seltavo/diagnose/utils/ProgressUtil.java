/*
 * Tracks completed versus total work units and reports a 0–100 percentage to an IProgress
 * observer. A root counter can detach child counters, and each detach adds the child's total to
 * the root. Increases on a child without children of its own are also added to its parent, so the
 * root percentage covers all children. A notification at 100 sends onProgress(100) and then
 * onComplete(null).
 */
package com.seltavo.diagnose.utils;

import com.seltavo.base.prots.IProgress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProgressUtil {
    private final static String TAG = ProgressUtil.class.getSimpleName();

    private IProgress mObserver = null;

    private final static int MIN = 0;
    private final static int MAX = 100;

    private int mTotalUnitCount = 0;
    private int mCompletedUnitCount = 0;

    private List<ProgressUtil> _subs = Collections.synchronizedList(new ArrayList<ProgressUtil>());

    private ProgressUtil mParent;

    public ProgressUtil(IProgress observer, int total) {
        this.mObserver = observer;
        this.mTotalUnitCount = total;
    }

    public ProgressUtil(int total) {
        this.mTotalUnitCount = total;
    }

    public ProgressUtil(ProgressUtil parent, int total) {
        this.mParent = parent;
        this.mTotalUnitCount = total;
    }

    /**
     * Example: a root with total 0 that calls detach(10) and detach(30) has total 40; increase(10)
     * on the first child then moves the root to 10 of 40, or 25%.
     */
    public ProgressUtil detach(int total) {
        synchronized (this) {
            ProgressUtil progressUtil = new ProgressUtil(this, total);
            _subs.add(progressUtil);
            this.mTotalUnitCount += total;
            return progressUtil;
        }
    }

    public int totalUnitCount() {
        return mTotalUnitCount;
    }

    public int completedUnitCount() {
        return mCompletedUnitCount;
    }

    public int fractionCompleted() {
        if (mTotalUnitCount == 0)
            return 0;
        // Integer division runs before floor, so 2 of 3 gives 66. The product completed*100 must
        // fit in an int, which holds only while the completed count stays below 21,474,837.
        return new Double(Math.floor(mCompletedUnitCount * 100 / mTotalUnitCount)).intValue();
    }

    public void increase() {
        this.increase(1);
    }

    /**
     * A child that has no children of its own also adds v to its parent. A root, or any counter
     * that has children, counts only itself.
     */
    public void increase(int v) {
        // 子进程
        if (_subs.isEmpty()) {
            if (mParent != null)
                runProgressN(v);
            else
                runProgress1(v);

        } else {
            // 父进程 runProgress1
            runProgress1(v);
        }

    }

    /**
     * Each child is filled to its total without adding to this counter. This counter then
     * completes: a child forwards only its remaining gap to its parent, while a root adds its
     * whole total and the clamp trims the excess. For example, a root at 10 of 40 receives 40, is
     * clamped to 40, and reports 100 and onComplete.
     */
    public void complete() {
        if (!_subs.isEmpty()) {
            for (ProgressUtil p : _subs) {
                p.runProgress1(p.mTotalUnitCount);
            }
        }
        if (mParent != null)
            runProgressN(mTotalUnitCount - mCompletedUnitCount);
        else
            this.runProgress1(mTotalUnitCount);
    }

    private void notifyObservers() {
        if (mObserver == null)
            return;

        // A zero total always reports MIN. Every notification at or above 100 calls onComplete
        // again, so further increases after completion repeat it.
        if (mTotalUnitCount > 0) {
            int rate = fractionCompleted();
            if (rate >= MAX) {
                mObserver.onProgress(100);
                mObserver.onComplete(null);
            }
            else
                mObserver.onProgress(rate);

        } else {
            mObserver.onProgress(MIN);

        }

    }

    /**
     * Stops notifications only; the counts keep changing.
     */
    public void clearobserver() {
        this.mObserver = null;
    }

    /**
     * Caps the completed count at the total, so the percentage never exceeds 100.
     */
    private void unitCountLimitTest() {
        mCompletedUnitCount = mCompletedUnitCount > mTotalUnitCount ? mTotalUnitCount : mCompletedUnitCount;
    }

    private void unitCountZeroify() {
        mCompletedUnitCount = mTotalUnitCount = 0;
    }

    private synchronized void runProgress1(int v) {
        mCompletedUnitCount += v;
        unitCountLimitTest();
        notifyObservers();

    }

    /**
     * Locks the parent before updating it; runProgress1 is synchronized on the same object, and
     * Java locks are reentrant, so the nested lock does not block.
     */
    private void runProgressN(int v) {
        runProgress1(v);
        if (mParent != null) {
            synchronized (mParent) {
                mParent.runProgress1(v);
            }
        }
    }

}
