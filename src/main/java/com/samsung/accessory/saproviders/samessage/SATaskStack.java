package com.samsung.accessory.saproviders.samessage;

import android.util.Log;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One background worker for slow message tasks (image resizing). Tasks run one at a time, the
 * newest first, so the watch gets the latest picture without waiting for older ones.
 */
public class SATaskStack {
    private static final String TAG = "GM/SATaskStack";
    private static SATaskStack sInstance;
    private final LinkedBlockingDeque<Runnable> mStack = new LinkedBlockingDeque<Runnable>() {
        @Override
        public boolean offer(Runnable r) {
            return offerFirst(r);
        }
    };
    private final ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, mStack);

    private SATaskStack() {
        mExecutor.allowCoreThreadTimeOut(true);
    }

    public static synchronized SATaskStack getInstance() {
        if (sInstance == null) {
            sInstance = new SATaskStack();
        }
        return sInstance;
    }

    public void addTask(Runnable task) {
        Log.d(TAG, "addTask, pending = " + mStack.size());
        mExecutor.execute(task);
    }
}
