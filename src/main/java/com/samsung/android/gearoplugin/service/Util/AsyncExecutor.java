/*
 * Runs work on a shared pool of five threads and delivers results on the main thread. run executes
 * a Task, and the returned Future posts its return value to the Result attached with then. waitFor
 * holds a pool thread until release is called or the time runs out, then posts whether it timed
 * out. Future.done waits at most 100 ms for then to be called, so a Result attached later than
 * that may never be called.
 */
package com.samsung.android.gearoplugin.service.Util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class AsyncExecutor {
    /**
     * Results are posted through this handler, so Result.onDone runs on the main looper.
     */
    static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Shared by run and waitFor; each waitFor occupies one thread for its whole wait, so five
     * waits in progress delay any further task.
     */
    static ExecutorService mExecutorService = Executors.newFixedThreadPool(5);

    public static Future run(final Task task) {
        final Future future = new Future();
        Runnable wrapperRunnable = new Runnable() {
            @Override
            public void run() {
                Object result = task.run();
                future.done(result);
            }
        };

        mExecutorService.execute(wrapperRunnable);

        return future;
    }

    public static abstract class Task<T> {
        public abstract T run();
    }

    /**
     * Posts true if millis elapsed before release, false if release came first; e.g. waitFor(3000)
     * released after 1 s posts false.
     */
    public static Future waitFor(final long millis) {
        final Future future = new Future();

        Runnable wrapperRunnable = new Runnable() {
            @Override
            public void run() {
                future.waitFor(millis);
                future.done(future.isTimeout());
            }
        };

        mExecutorService.execute(wrapperRunnable);

        return future;
    }

    public static class Future {
        Result mResult;

        private Object mSyncObj = new Object();
        /**
         * mWaitForSema is released by release to end waitFor early; mInitWaitSema is released by
         * then to tell done that a Result is attached.
         */
        private Semaphore mWaitForSema = new Semaphore(0);
        private Semaphore mInitWaitSema = new Semaphore(0);

        boolean mIsRelease = false;

        /**
         * Bounded to 100 ms, so done goes on without a Result rather than blocking a pool thread.
         */
        void waitForResultCallbackIfNecessary() {
            try {
                mInitWaitSema.tryAcquire(1, 100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        public Future then(Result result) {
            mResult = result;
            mInitWaitSema.release();
            return this;
        }

        void done(final Object result) {
            waitForResultCallbackIfNecessary();

            if (mResult != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mResult.onDone(result);
                    }
                });
            }
        }

        void waitFor(long millis) {
            try {
                mWaitForSema.tryAcquire(1, millis, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * The flag is set before the permit is released, so isTimeout reads false once waitFor
         * wakes because of it; a release before the wait starts still counts, as the permit is
         * kept.
         */
        public void release() {
            synchronized (mSyncObj) {
                mIsRelease = true;
            }
            mWaitForSema.release();
        }

        public boolean isTimeout() {
            synchronized (mSyncObj) {
                return !mIsRelease;
            }
        }
    }

    public static abstract class Result<T> {
        public abstract void onDone(T result);
    }
}
