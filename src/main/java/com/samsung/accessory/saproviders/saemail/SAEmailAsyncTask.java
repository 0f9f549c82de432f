package com.samsung.accessory.saproviders.saemail;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * A background task of the email settings: doInBackground runs off the main thread, onSuccess
 * gets its result on the main thread unless the task was cancelled. Tasks started with a Tracker
 * can all be cancelled at once.
 */
public abstract class SAEmailAsyncTask<Params, Progress, Result> {

    /** Keeps the running tasks of one screen. */
    public static class Tracker {
        private final List<SAEmailAsyncTask<?, ?, ?>> mTasks = new ArrayList<>();

        synchronized void add(SAEmailAsyncTask<?, ?, ?> task) {
            mTasks.add(task);
        }

        synchronized void remove(SAEmailAsyncTask<?, ?, ?> task) {
            mTasks.remove(task);
        }

        /** Cancels every tracked task, interrupting the ones running. */
        public synchronized void cancellAllInterrupt() {
            for (SAEmailAsyncTask<?, ?, ?> task : mTasks) {
                task.mInnerTask.cancel(true);
            }
            mTasks.clear();
        }
    }

    private final Tracker mTracker;
    private final InnerTask mInnerTask = new InnerTask();

    private class InnerTask extends AsyncTask<Params, Progress, Result> {
        @SafeVarargs
        @Override
        protected final Result doInBackground(Params... params) {
            return SAEmailAsyncTask.this.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            unregister();
            if (!isCancelled()) {
                onSuccess(result);
            }
        }

        @Override
        protected void onCancelled(Result result) {
            unregister();
        }
    }

    public SAEmailAsyncTask(Tracker tracker) {
        mTracker = tracker;
        if (mTracker != null) {
            mTracker.add(this);
        }
    }

    private void unregister() {
        if (mTracker != null) {
            mTracker.remove(this);
        }
    }

    @SafeVarargs
    public final SAEmailAsyncTask<Params, Progress, Result> executeParallel(Params... params) {
        mInnerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        return this;
    }

    public final boolean isCancelled() {
        return mInnerTask.isCancelled();
    }

    protected abstract Result doInBackground(Params... params);

    protected void onSuccess(Result result) {
    }
}
